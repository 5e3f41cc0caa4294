/*
 * Locates the current city's data directory and starts Timetable on it. Candidate data lives under
 * two parents, a versioned directory path and a directory under the app's files dir, each holding
 * numbered sub-directories; findLatestVersionDir picks the highest number whose directory holds
 * all eight CSV files. getDataPath and getLatestVersion compare the two parents, and initData
 * passes the chosen path to Timetable.init.
 */
package com.jalvovia.metromanbj.data;

import app.planner.Timetable;
import app.util.AppContext;
import app.util.FileUtils;
import app.util.StringUtils;

public class DataFiles {
    public static String dataVersion;
    public static String dataPath;

    private static boolean fileExists(String base, String name) {
        return FileUtils.exists(FileUtils.joinPath(base, name));
    }

    private static boolean hasAllDataFiles(String path) {
        // A path for which AppContext.isAssetPath is true counts as complete without checking any
        // file.
        return AppContext.isAssetPath(path) || (fileExists(path, "lang.csv") && fileExists(path, "uno.csv") && fileExists(path, "station.csv") && fileExists(path, "line.csv") && fileExists(path, "way.csv") && fileExists(path, "link.csv") && fileExists(path, "transferfrom.csv") && fileExists(path, "transferto.csv"));
    }

    public static String getVersionedDir(String dirName) {
        return FileUtils.joinPath(getDataVersion(), dirName);
    }

    public static String getDataVersion() {
        return "v202005";
    }

    /**
     * Returns an empty string when neither location holds a complete version. On a tie the
     * versioned-dir path is chosen, since only a strictly higher downloaded version wins.
     */
    private static String getDataPath(String city) {
        String versionedParent = getVersionedDir(city);
        Integer versionedMax = findLatestVersionDir(versionedParent);
        String downloadedParent = getBaseDirFor(city);
        Integer downloadedMax = findLatestVersionDir(downloadedParent);
        // prefer whichever location holds the higher data version
        if (versionedMax != null && downloadedMax != null) {
            // Example: versioned max 5 and downloaded max 7 gives the downloaded parent joined
            // with "7".
            return versionedMax < downloadedMax ? FileUtils.joinPath(downloadedParent, String.valueOf(downloadedMax)) : FileUtils.joinPath(versionedParent, String.valueOf(versionedMax));
        }
        if (versionedMax != null) {
            return FileUtils.joinPath(versionedParent, String.valueOf(versionedMax));
        }
        if (downloadedMax != null) {
            return FileUtils.joinPath(downloadedParent, String.valueOf(downloadedMax));
        }
        return "";
    }

    public static Integer getLatestVersion(String city) {
        String versionedParent = getVersionedDir(city);
        Integer versionedMax = findLatestVersionDir(versionedParent);
        String downloadedParent = getBaseDirFor(city);
        Integer downloadedMax = findLatestVersionDir(downloadedParent);
        if (versionedMax != null && downloadedMax != null) {
            return Math.max(versionedMax, downloadedMax);
        }
        if (versionedMax != null) {
            return versionedMax;
        }
        if (downloadedMax != null) {
            return downloadedMax;
        }
        return null;
    }

    public static String getBaseDirFor(String dirName) {
        return FileUtils.joinPath(getRootDir(), dirName);
    }

    public static String getRootDir() {
        String versioned = FileUtils.joinPath(FileUtils.getFilesDirPath(), "v202005");
        // Creates the directory on every call, so callers can list or write under it directly.
        FileUtils.makeDirs(versioned);
        return versioned;
    }

    private static String getVersion() {
        return getDataVersion();
    }

    private static Integer findLatestVersionDir(String parent) {
        // Stays null when the parent has no complete sub-directory, which callers treat as no
        // data.
        Integer result = null;
        // sub-directories are named by version number; only complete ones count
        for (String name : FileUtils.listFiles(parent)) {
            if (hasAllDataFiles(FileUtils.joinPath(parent, name))) {
                // Directory names are compared as integers, so "12" beats "9"; a complete
                // directory whose name is not a number throws NumberFormatException.
                Integer num = Integer.parseInt(name);
                if (result == null || num > result) {
                    result = num;
                }
            }
        }
        return result;
    }

    public static String getRouteMapPath() {
        String currentPath = buildRouteMapPath(dataPath, AppSettings.city, Timetable.language.first);
        if (!FileUtils.exists(currentPath)) {
            // Falls back to the English map file when no file exists for the current language.
            return buildRouteMapPath(dataPath, AppSettings.city, "en");
        }
        return currentPath;
    }

    private static String buildRouteMapPath(String path, String city, String language) {
        // Example: city "sh" and language "en" gives routemap_sh_en.png inside path.
        return FileUtils.joinPath(path, StringUtils.format("routemap_%s_%s.png", city, language));
    }

    public static void initData() {
        dataVersion = getVersion();
        // Empty when no complete data version exists for the city.
        dataPath = getDataPath(AppSettings.city);
        getLatestVersion(AppSettings.city);
        // Must run after AppSettings has loaded city and language, which it passes through.
        Timetable.init(AppSettings.city, AppSettings.language, dataVersion, dataPath);
    }
}
