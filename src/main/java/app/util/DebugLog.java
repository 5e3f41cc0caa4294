/*
 * Writes debug, error and info messages to the Android log. Each is tagged with the simple class
 * name of the calling code and prefixed with the caller's method name and a level tag. Logging
 * happens only while logLevel is 0, which is its default value.
 */
package app.util;

import android.util.Log;

/**
 * 日志打印工具类
 */
public class DebugLog {
    private static final String DEBUG_TAG = "MMDEBUG";
    private static final String ERROR_TAG = "MMERROR";
    private static final String INFO_TAG = "MMINFO";
    private static int logLevel;

    public static void debug(String message) {
        log(DEBUG_TAG, message);
    }

    public static void error(String message) {
        log(ERROR_TAG, message);
    }

    /**
     * Produces "method_TAG : message", or "method_TAG" when message is null.
     */
    private static String buildMessage(StackTraceElement element, String tag, String message) {
        return message == null
                ? StringUtils.format("%s_%s", element.getMethodName(), tag)
                : StringUtils.format("%s_%s : %s",
                element.getMethodName(), tag, message);
    }

    private static String getClassSimpleName(StackTraceElement element) {
        String name = element.getClassName();
        int pos = name.lastIndexOf('.');
        return pos == -1 ? name : name.substring(pos + 1);
    }

    private static StackTraceElement getCallerElement() {
        // Index 5 counts down from the stack-trace calls themselves, through getCallerElement, log
        // and the public debug, error or info method, to their caller. Adding or removing a
        // wrapper in this chain shifts which frame is reported.
        return Thread.currentThread().getStackTrace()[5];
    }

    public static void info(String message) {
        log(INFO_TAG, message);
    }

    private static void log(String tag, String message) {
        // Any nonzero logLevel silences all three levels.
        if (logLevel != 0) {
            return;
        }
        StackTraceElement element = getCallerElement();
        // All levels go through Log.d; the level shows only in the message text.
        Log.d(getClassSimpleName(element), buildMessage(element, tag, message));
    }
}
