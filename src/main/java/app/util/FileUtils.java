/*
 * File helpers that also accept asset paths, routed by AppContext.isAssetPath. Listing and
 * existence checks read from the app's assets for those paths, while creating and deleting skip
 * them, since assets cannot be written. Failures are printed and reported through default return
 * values rather than thrown. The cache and files directory getters read from the Context stored in
 * AppContext.
 */
package app.util;

import android.content.res.AssetManager;

import java.io.File;
import java.io.InputStream;
import java.util.Arrays;

/**
 * 文件操作工具类
 */
public class FileUtils {

    /**
     * 列出指定路径下所有文件
     *
     * @param path 目录路径
     * @return 包含文件名称的数组
     */
    public static String[] listFiles(String path) {
        // Starts as an empty array so that failures return no names; File.list can still return
        // null when the path exists but is not a directory.
        String[] files = new String[0];
        try {
            if (AppContext.isAssetPath(path)) {
                files = AppContext.getAppContext().getAssets().list(path);
            } else {
                File file = new File(path);
                if (file.exists()) {
                    files = file.list();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return files;
    }

    /**
     * 创建指定目录
     *
     * @param path 目录路径
     * @return 成功与否
     */
    public static boolean makeDirs(String path) {
        // Returns false for empty paths, asset paths and directories that already exist, so false
        // does not by itself mean a failure.
        boolean made = false;
        if (!StringUtils.isEmpty(path)) {
            if (!AppContext.isAssetPath(path)) {
                File file = new File(path);
                if (!file.exists()) {
                    made = file.mkdirs();
                }
            }
        }
        return made;
    }

    /**
     * Depth-first: children are deleted before their directory, because File.delete removes only
     * empty directories. The results of delete are ignored.
     */
    public static void deleteRecursive(File file) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursive(child);
                }
            }
        }
        file.delete();
    }

    public static void deleteFile(String path) {
        if (StringUtils.isEmpty(path)) {
            return;
        }

        if (AppContext.isAssetPath(path)) {
            return;
        }

        File file = new File(path);
        if (file.exists()) {
            FileUtils.deleteRecursive(file);
        }
    }

    public static boolean exists(String path) {
        boolean exists = false;
        if (!StringUtils.isEmpty(path)) {
            try {
                if (AppContext.isAssetPath(path)) {
                    // An asset's existence is checked by opening it; a failed open means absent
                    // and is printed.
                    AssetManager asset = AppContext.getAppContext().getAssets();
                    InputStream stream = null;
                    try {
                        stream = asset.open(path);
                        exists = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    //noinspection ConstantConditions
                    if (stream != null) {
                        stream.close();
                    }
                } else {
                    exists = new File(path).exists();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return exists;
    }

    public static String getCacheDirPath() {
        return AppContext.getAppContext().getCacheDir().getAbsolutePath();
    }

    public static String getFilesDirPath() {
        return AppContext.getAppContext().getFilesDir().getAbsolutePath();
    }

    public static String joinPath(String... parts) {
        return StringUtils.join(Arrays.asList(parts), File.separator);
    }
}
