/*
 * Turns station, line and route records into display text in the right language. Every lookup ends
 * in pickByLang, which takes one of four name variants of a record according to a language code;
 * the methods differ in which code they pass: the city's language, the third field of
 * Timetable.language for the main name, or the fourth for a secondary name. getFullLabel joins all
 * of these into one searchable string.
 */
package com.jalvovia.metromanbj.data;

import app.planner.Timetable;
import app.records.IndexedLabel;
import app.records.WideRecord;
import app.planner.schedule.Schedule;
import app.util.StringUtils;

public class StationNames {
    private static String pickByLang(String lang, String defaultVal, String cnVal, String twVal, String jaVal) {
        // Only "cn", "tw" and "ja" pick a localized name; any other code, such as "en", gets the
        // default name. A null code throws NullPointerException from the string switch.
        switch (lang) {
            case "cn":
                return cnVal;
            case "tw":
                return twVal;
            case "ja":
                return jaVal;
            default:
                return defaultVal;
        }
    }

    private static String getStationNameLocal(WideRecord uno) {
        // A missing record gives an empty name rather than throwing.
        if (uno == null) {
            return "";
        }
        return getStringByLang(uno.name, uno.nameCn, uno.nameTw, uno.nameJa);
    }

    private static String getStringByLang(String defaultVal, String cnVal, String twVal, String jaVal) {
        // Uses Timetable.city.language, whereas the display name uses Timetable.language.third.
        return pickByLang(Timetable.city.language, defaultVal, cnVal, twVal, jaVal);
    }

    public static String getLineNameById(int id) {
        return getDisplayNameByCode(Timetable.getLine(id).name);
    }

    private static String getNameForCurrentLang(WideRecord uno) {
        if (uno == null) {
            return "";
        }
        return getNameForLangTable(uno.name, uno.nameCn, uno.nameTw, uno.nameJa);
    }

    private static String getNameForLangTable(String defaultVal, String cnVal, String twVal, String jaVal) {
        return pickByLang(Timetable.language.third, defaultVal, cnVal, twVal, jaVal);
    }

    public static String getNameFromRoute(Schedule route) {
        return pickByLang(Timetable.language.third, route.name, route.nameCn, route.nameTw, route.nameJa);
    }

    public static String getStationNameById(int id) {
        IndexedLabel station = Timetable.getStation(id);
        return getDisplayNameByCode(station.label);
    }

    public static String getStationSubtitleById(int id) {
        IndexedLabel station = Timetable.getStation(id);
        return getAltNameByCode(station.label);
    }

    private static String getAltName(WideRecord uno) {
        if (uno == null) {
            return "";
        }
        return getAltNameFrom(uno.name, uno.nameCn, uno.nameTw, uno.nameJa);
    }

    private static String getAltNameFrom(String defaultVal, String cnVal, String twVal, String jaVal) {
        // An empty fourth code means no secondary name is produced.
        if (StringUtils.isEmpty(Timetable.language.fourth)) {
            return "";
        }
        return pickByLang(Timetable.language.fourth, defaultVal, cnVal, twVal, jaVal);
    }

    public static String getDisplayName(WideRecord uno) {
        return getNameForCurrentLang(uno);
    }

    public static String getDisplayNameByCode(String code) {
        return getDisplayName(Timetable.findUnoByCode(code));
    }

    /**
     * Pipe-joined text of every name form, used for station search matching. Throws if the code
     * resolves to no record, since uno.name is read directly.
     */
    public static String getFullLabel(String code) {
        WideRecord uno = Timetable.findUnoByCode(code);
        // Example: with display code "en", no fourth code and city language "cn", the result is
        // name||nameCn|name.
        String result = StringUtils.format("%s|%s|%s|%s", getNameForCurrentLang(uno), getAltName(uno), getStationNameLocal(uno), uno.name);
        if ("cn".equals(AppSettings.language)) {
            // Pinyin and short name are added only when the app language is "cn".
            result = StringUtils.format("%s|%s|%s", result, uno.pinyin, uno.shortName);
        }
        return result;
    }

    public static String getAltNameOf(WideRecord uno) {
        return getAltName(uno);
    }

    public static String getAltNameByCode(String code) {
        return getAltNameOf(Timetable.findUnoByCode(code));
    }

    public static String getNameByLineId(int id) {
        // Looks up Timetable.getWay, unlike getLineNameById, which uses Timetable.getLine.
        return getDisplayNameByCode(Timetable.getWay(id).name);
    }
}
