/*
 * Holds the app's persisted settings as static fields backed by the default SharedPreferences:
 * launch count, city and language, the last search, a block of integer config switches and a
 * station history list. loadAll reads each group in turn, and every load method writes the values
 * it read straight back, so defaults become stored values after the first launch. Save methods
 * take a flag choosing a blocking commit or an asynchronous apply. Other classes read the fields
 * directly, and AppState copies the search group into live objects and back through
 * syncSearchFromState.
 */
package com.jalvovia.metromanbj.data;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.util.AppContext;
import app.util.AppUtils;
import app.util.StringUtils;

import app.planner.StopRecord;
import app.planner.Timetable;

import app.records.IndexedLabel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class AppSettings {
    public static final String[] cityCodes = {"bj", "sh", "gz", "sz", "hk", "tb", "am", "nj", "cq", "wh", "cd", "tj", "dl", "su", "hz", "zz", "xa", "km", "nb", "cs", "cc", "hf", "wx", "sy", "nn", "nc", "qd", "gx", "dg", "sj", "xm", "fz", "hb", "gy", "wl", "wz", "jn", "lz", "xz", "cz", "hh", "wu", "ty", "tz", "nt", "ly", "jh", "tc", "sx"};
    public static final String[] cityCodesAlt = {"bj", "sh", "gz", "sz", "hk", "tb", "am", "nj", "cq", "wh", "cd", "tj", "dl", "su", "hz", "zz", "xa", "km", "nb", "cs", "cc", "hf", "wx", "sy", "nn", "nc", "qd", "gx", "dg", "sj", "xm", "fz", "hb", "gy", "wl", "wz", "jn", "lz", "xz", "cz", "hh", "wu", "ty", "tz", "nt", "ly", "jh", "tc", "sx"};
    public static boolean firstRun;
    /**
     * Incremented once per loadAppPrefs call and saved immediately, so the first launch stores 1.
     */
    public static int useCount;
    public static String city;
    public static String language;
    public static String searchDeparture;
    public static String searchArrival;
    public static long searchTime;
    public static int searchType;
    public static int searchOption;
    public static int mmConfig;
    public static String qqNumber;
    public static int vipConfig;
    public static int transferRatio;
    public static int busRatio;
    public static int gateRatio;
    public static int fareRatio;
    public static int searchConfig;
    public static int routeConfig;
    public static int infoConfig;
    public static int metroConfig;
    /**
     * Uppercased station codes, oldest first; addHistory keeps at most 50 and moves a repeated
     * code to the end.
     */
    private static List<String> history = new ArrayList<>();

    /**
     * commit writes to disk before returning, while apply updates memory at once and writes in the
     * background, so passing true suits values that must survive an immediate process exit.
     */
    private static void commitOrApply(SharedPreferences.Editor editor, boolean useCommit) {
        if (useCommit) {
            editor.commit();
        } else {
            editor.apply();
        }
    }

    public static void saveAppPrefs(boolean sync) {
        // Stores only count, city and language; the other groups have their own save methods.
        SharedPreferences.Editor editor = prefsEditor();
        editor.putInt("KEY_APP_USE_202005", useCount);
        editor.putString("KEY_APP_CITY_202005", city);
        editor.putString("KEY_APP_LANG_202005", language);
        commitOrApply(editor, sync);
    }

    /**
     * Writes the same keys as saveConfigState but from its arguments, always with a blocking
     * commit; the static fields keep their old values until loadConfig runs again.
     */
    public static void saveConfig(int mm, String qq, int vip, int tRatio, int bRatio, int gRatio, int fRatio, int searchCfg, int routeCfg, int infoCfg, int metroCfg) {
        SharedPreferences.Editor editor = prefsEditor();
        editor.putInt("KEY_CONFIG_MM_202005", mm);
        editor.putString("KEY_CONFIG_QQ_202005", qq);
        editor.putInt("KEY_CONFIG_VIP_202005", vip);
        editor.putInt("KEY_CONFIG_TRATIO_202005", tRatio);
        editor.putInt("KEY_CONFIG_BRATIO_202005", bRatio);
        editor.putInt("KEY_CONFIG_GRATIO_202005", gRatio);
        editor.putInt("KEY_CONFIG_FRATIO_202005", fRatio);
        editor.putInt("KEY_CONFIG_SEARCH_202005", searchCfg);
        editor.putInt("KEY_CONFIG_ROUTE_202005", routeCfg);
        editor.putInt("KEY_CONFIG_INFO_202005", infoCfg);
        editor.putInt("KEY_CONFIG_METRO_202005", metroCfg);
        commitOrApply(editor, true);
    }

    private static void saveConfigState(boolean sync) {
        SharedPreferences.Editor editor = prefsEditor();
        editor.putInt("KEY_CONFIG_MM_202005", mmConfig);
        editor.putString("KEY_CONFIG_QQ_202005", qqNumber);
        editor.putInt("KEY_CONFIG_VIP_202005", vipConfig);
        editor.putInt("KEY_CONFIG_TRATIO_202005", transferRatio);
        editor.putInt("KEY_CONFIG_BRATIO_202005", busRatio);
        editor.putInt("KEY_CONFIG_GRATIO_202005", gateRatio);
        editor.putInt("KEY_CONFIG_FRATIO_202005", fareRatio);
        editor.putInt("KEY_CONFIG_SEARCH_202005", searchConfig);
        editor.putInt("KEY_CONFIG_ROUTE_202005", routeConfig);
        editor.putInt("KEY_CONFIG_INFO_202005", infoConfig);
        editor.putInt("KEY_CONFIG_METRO_202005", metroConfig);
        commitOrApply(editor, sync);
    }

    private static void saveHistory(boolean sync) {
        SharedPreferences.Editor editor = prefsEditor();
        // The whole history list is rewritten as one joined string on every change.
        editor.putString("KEY_HISTORY_STATION_202005", StringUtils.join(history));
        commitOrApply(editor, sync);
    }

    private static void saveSearch(boolean sync) {
        SharedPreferences.Editor editor = prefsEditor();
        editor.putString("KEY_SEARCH_DEP_202005", searchDeparture);
        editor.putString("KEY_SEARCH_ARR_202005", searchArrival);
        editor.putLong("KEY_SEARCH_TIME_202005", searchTime);
        editor.putInt("KEY_SEARCH_TYPE_202005", searchType);
        editor.putInt("KEY_SEARCH_OPTION_202005", searchOption);
        commitOrApply(editor, sync);
    }

    /**
     * Copies the live search state into the persisted fields and saves it. Throws if either
     * AppState station is null, since code is read directly.
     */
    public static void syncSearchFromState() {
        searchDeparture = AppState.departureStation.code;
        searchArrival = AppState.arrivalStation.code;
        // A null date is stored as 0, which AppState.loadStateFields turns back into null.
        searchTime = AppState.searchDate == null ? 0L : AppState.searchDate.getTime();
        searchType = AppState.searchTypeState;
        searchOption = AppState.searchOptionState;
        saveSearch(true);
    }

    public static void addHistory(String code) {
        if (StringUtils.isEmpty(code)) {
            return;
        }
        String key = code.toUpperCase();
        // Example: with history [BJ01, BJ02], adding "bj01" removes BJ01 and appends it, giving
        // [BJ02, BJ01].
        history.remove(key);
        history.add(key);
        // keep only the 50 most recent entries
        while (history.size() > 50) {
            history.remove(0);
        }
        saveHistory(true);
    }

    public static boolean isBeijing() {
        return StringUtils.equals("bj", "cn");
    }

    public static boolean isChinese() {
        return StringUtils.equals("cn", language);
    }

    public static boolean isChineseOrTaiwan() {
        return isChinese() || isTaiwanese();
    }

    public static boolean isCjkLocale() {
        return isChinese() || isTaiwanese() || isJapanese() || isKorean();
    }

    public static boolean isJapanese() {
        return StringUtils.equals("ja", language);
    }

    public static boolean isKorean() {
        return StringUtils.equals("ko", language);
    }

    public static boolean isTaiwanese() {
        return StringUtils.equals("tw", language);
    }

    public static boolean isChinaLocale() {
        // Compares the device language from AppUtils, not the app's language field.
        return StringUtils.equals("cn", AppUtils.getLanguageCode());
    }

    public static boolean isChinaCity() {
        // True only when both the device language and the app language are "cn".
        return isChinaLocale() && isChinese();
    }

    public static void resetSearch() {
        searchDeparture = "";
        searchArrival = "";
        searchTime = 0L;
        // Same defaults that loadSearch uses for a missing entry: type 4 and option 0.
        searchType = 4;
        searchOption = 0;
        saveSearch(true);
    }

    public static StopRecord getCityInfo() {
        return Timetable.findCityByName("bj");
    }

    public static String getCityName() {
        // Example: city "sh" gives the key "AppSH" via cityKey before the lookup.
        return Timetable.getAlternateName(cityKey(city));
    }

    private static String cityKey(String code) {
        // Throws NullPointerException if code is null, since toUpperCase is called directly.
        return StringUtils.format("App%s", code.toUpperCase());
    }

    public static String getCurrentCityLabel() {
        return getCityLabel(city);
    }

    public static String getCityLabel(String code) {
        return Timetable.getLocalizedName(cityKey(code));
    }

    public static List<IndexedLabel> findHistoryStations() {
        List<IndexedLabel> result = new ArrayList<>();
        // History codes are stored uppercased, so the city code is uppercased to match them as a
        // prefix.
        String prefix = city.toUpperCase();
        // newest entries first, at most 10 stations of the current city
        for (int i = history.size() - 1; i >= 0; i--) {
            String entry = history.get(i);
            if (entry.startsWith(prefix)) {
                IndexedLabel station = Timetable.findStationByName(entry);
                // Codes that no longer resolve are skipped and do not count toward the limit of
                // 10.
                if (station != null) {
                    result.add(station);
                    if (result.size() >= 10) {
                        break;
                    }
                }
            }
        }
        return result;
    }

    public static String getCurrentLanguageName() {
        return getLanguageName(language);
    }

    public static String getLanguageName(String code) {
        // langCodes and langNames are read as parallel lists; a code not found in langCodes yields
        // an empty string.
        for (int i = 0; i < Timetable.langCodes.size(); i++) {
            if (StringUtils.equals(code, Timetable.langCodes.get(i))) {
                return Timetable.langNames.get(i);
            }
        }
        return "";
    }

    private static SharedPreferences getPrefs() {
        return PreferenceManager.getDefaultSharedPreferences(AppContext.getAppContext());
    }

    private static SharedPreferences.Editor prefsEditor() {
        return getPrefs().edit();
    }

    public static void loadAll() {
        loadAppPrefs();
        loadHistory();
        loadSearch();
        loadConfig();
        // Computed last, from the useCount that loadAppPrefs has already incremented.
        firstRun = isBeijing() && useCount <= 1;
    }

    public static void loadAppPrefs() {
        SharedPreferences prefs = getPrefs();
        useCount = prefs.getInt("KEY_APP_USE_202005", 0);
        city = prefs.getString("KEY_APP_CITY_202005", "");
        language = prefs.getString("KEY_APP_LANG_202005", "");
        useCount++;
        // Falls back to a default city when none is stored or DataFiles finds no complete data
        // version for it.
        if (StringUtils.equals(city, "") || DataFiles.getLatestVersion(city) == null) {
            city = isBeijing() ? "sh" : "bj";
        }
        if (StringUtils.equals(language, "")) {
            // An unset language defaults to the device language code.
            language = AppUtils.getLanguageCode();
        }
        // Saved with commit so the incremented count and any fallbacks are on disk before the call
        // returns.
        saveAppPrefs(true);
    }

    static void loadConfig() {
        SharedPreferences prefs = getPrefs();
        mmConfig = prefs.getInt("KEY_CONFIG_MM_202005", 0);
        qqNumber = prefs.getString("KEY_CONFIG_QQ_202005", "123456789");
        vipConfig = prefs.getInt("KEY_CONFIG_VIP_202005", 0);
        transferRatio = prefs.getInt("KEY_CONFIG_TRATIO_202005", 0);
        busRatio = prefs.getInt("KEY_CONFIG_BRATIO_202005", 0);
        // gateRatio defaults to 100, unlike the other config ints, which default to 0; AdBanner
        // needs it above 0.
        gateRatio = prefs.getInt("KEY_CONFIG_GRATIO_202005", 100);
        fareRatio = prefs.getInt("KEY_CONFIG_FRATIO_202005", 0);
        searchConfig = prefs.getInt("KEY_CONFIG_SEARCH_202005", 0);
        routeConfig = prefs.getInt("KEY_CONFIG_ROUTE_202005", 0);
        infoConfig = prefs.getInt("KEY_CONFIG_INFO_202005", 0);
        metroConfig = prefs.getInt("KEY_CONFIG_METRO_202005", 0);
        // Writes the values just read back, turning any defaults into stored entries.
        saveConfigState(true);
    }

    static void loadHistory() {
        String stored = getPrefs().getString("KEY_HISTORY_STATION_202005", "");
        history.clear();
        // Parsed with StringUtils.split, matching the StringUtils.join used by saveHistory; the
        // list is cleared first so a repeated load does not append duplicates.
        history.addAll(Arrays.asList(StringUtils.split(stored)));
        saveHistory(true);
    }

    static void loadSearch() {
        SharedPreferences prefs = getPrefs();
        searchDeparture = prefs.getString("KEY_SEARCH_DEP_202005", "");
        searchArrival = prefs.getString("KEY_SEARCH_ARR_202005", "");
        searchTime = prefs.getLong("KEY_SEARCH_TIME_202005", 0L);
        searchType = prefs.getInt("KEY_SEARCH_TYPE_202005", 4);
        searchOption = prefs.getInt("KEY_SEARCH_OPTION_202005", 0);
        saveSearch(true);
    }
}
