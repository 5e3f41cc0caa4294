/*
 * Holds one process-wide Android Context, set by init and dropped by clear, and uses it to read
 * text from either the app's assets or the file system. isAssetPath picks the source by path
 * prefix, and openInputStream opens the matching stream. readStream turns that stream into a UTF-8
 * string, and readTextFile wraps the whole read so that any failure yields an empty string.
 * parseIntGrid builds on readTextFile to load comma- and newline-separated digits into a
 * fixed-size int matrix. init must run before any asset read, since the asset branch dereferences
 * the stored context.
 */
package app.util;

import android.content.Context;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class AppContext {
    private static Context context;

    public static Context getAppContext() {
        return context;
    }

    private static InputStream openInputStream(String fileName) throws IOException {
        return AppContext.isAssetPath(fileName) ? context.getAssets().open(fileName) : new FileInputStream(new File(fileName));
    }

    public static void init(Context context) {
        AppContext.context = context;
    }

    /**
     * Matching is case-insensitive, so "V202005/x" also counts as an asset path; every other path
     * is read from the file system.
     */
    public static boolean isAssetPath(String path) {
        return path.toLowerCase().startsWith("v202005") || path.toLowerCase().startsWith("v201811");
    }

    private static String readStream(InputStream stream) throws IOException {
        // The buffer is sized by available(), which assumes the whole stream is available at once;
        // readFully reads until that buffer is full.
        byte[] buffer = new byte[stream.available()];
        new DataInputStream(stream).readFully(buffer);
        stream.close();
        return new String(buffer, StandardCharsets.UTF_8);
    }

    /**
     * rows and cols must be at least the number of lines and the number of values per line, or the
     * indexing throws. Example: "12,3\r\n4,5" with 2 and 2 gives [[12,3],[4,5]].
     */
    public static int[][] parseIntGrid(String fileName, int rows, int cols) {
        int[][] grid = new int[rows][cols];
        String content = readTextFile(fileName);

        int value = 0;
        int row = 0;
        int col = 0;
        int length = content.length();
        int index = 0;
        while (index < length) {
            int ch = content.charAt(index);
            switch (ch) {
                case '\r':
                    break;
                case '\n':
                    grid[row][col] = value;
                    row++;
                    col = 0;
                    value = 0;
                    break;
                case ',':
                    grid[row][col] = value;
                    col++;
                    value = 0;
                    break;
                default:
                    // Accumulates decimal digits: '1' gives 1, then '2' gives 2 + 1 * 10 = 12.
                    value = ch - 48 + value * 10;
                    break;
            }

            index++;
        }

        // With a trailing newline, the '\n' case has already stored the last value; otherwise the
        // last value is still pending and is written here. On empty content this writes 0 to
        // grid[0][0].
        if (!content.endsWith("\n") && !content.endsWith("\r\n")) {
            grid[row][col] = value;
        }

        return grid;
    }

    public static String readTextFile(String fileName) {
        String content;
        try {
            // Every failure, including a missing file or asset, is printed and turned into an
            // empty string, so callers see a missing file the same way as an empty one.
            content = AppContext.readStream(AppContext.openInputStream(fileName));
        } catch (Exception e) {
            e.printStackTrace();
            content = "";
        }

        return content;
    }

    public static void clear() {
        context = null;
    }
}
