package app.util;

import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 字符串处理工具类
 */
public class StringUtils {

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isBlank(CharSequence text) {
        // trim drops only characters up to U+0020, so a text of other whitespace, such as a
        // full-width space, is not blank.
        return text == null || text.toString().trim().length() == 0;
    }

    public static String format(String format, Object... args) {
        // Locale.US keeps a dot as the decimal point and ASCII digits, whatever the device locale
        // is.
        return String.format(Locale.US, format, args);
    }

    /**
     * Null-safe; two nulls are equal.
     */
    public static boolean equals(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean isEqual(Object a, Object b) { return equals(a, b); }

    public static boolean equal(Object a, Object b) { return equals(a, b); }

    public static boolean same(Object a, Object b) { return equals(a, b); }

    public static boolean isSame(Object a, Object b) { return equals(a, b); }

    /**
     * Joins with a line break, the separator split(text) reads back.
     */
    public static String join(List<String> list) {
        return join(list, "\n");
    }

    public static String join(List<String> list, String separator) {
        StringBuilder builder = new StringBuilder();
        // An empty list gives "". A list of one item gives that item with no separator.
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) {
                builder.append(separator);
            }
            builder.append(list.get(i));
        }
        return builder.toString();
    }

    /**
     * Splits into lines (version.txt, the stored history).
     */
    public static String[] split(String text) {
        return splitLines(text);
    }

    /**
     * The separator is literal ("<,>", "<;>"); empty parts, trailing ones too, are kept. An
     * empty text gives no parts.
     */
    public static String[] split(String text, String separator) {
        if (isEmpty(text)) {
            return new String[0];
        }
        // Pattern.quote matches regex characters such as "|" or "." literally. The -1 limit keeps
        // trailing empty parts.
        return text.split(Pattern.quote(separator), -1);
    }

    /**
     * Splits on "\n" or "\r\n" (the CSV files).
     */
    public static String[] splitLines(String text) {
        if (isEmpty(text)) {
            return new String[0];
        }
        // A text that ends in a line break gives a last, empty line, because the -1 limit keeps
        // it.
        return text.split("\r?\n", -1);
    }

    /**
     * Splits one comma-separated line into its fields, empty ones kept.
     */
    public static String[] splitFields(String line) {
        // Quotes are not handled, so a comma inside quotes still starts a new field.
        return split(line, ",");
    }
}
