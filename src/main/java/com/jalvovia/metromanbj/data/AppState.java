/*
 * Keeps the live, in-memory state of the planner screens: chosen stations and date, the current
 * route results and per-line station lists. reloadAll rebuilds it from AppSettings and Timetable,
 * so both must be loaded first. applySettings changes city or language, saves them and restarts
 * the process so all static state is rebuilt from scratch.
 */
package com.jalvovia.metromanbj.data;

import android.app.Activity;
import android.content.Intent;

import app.planner.Timetable;
import app.records.IndexedLabel;
import app.records.NamedIntList;
import app.records.WideRecord;
import app.planner.result.Itinerary;
import app.util.AppContext;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class AppState {
    public static WideRecord departureStation;
    public static WideRecord arrivalStation;
    public static Date searchDate;
    public static int searchTypeState;
    public static int searchOptionState;
    public static List<Itinerary> routeList = new ArrayList<>();
    /**
     * Reset to Integer.MIN_VALUE whenever routeList is cleared.
     */
    public static int selectedIndex = Integer.MIN_VALUE;
    public static List<NamedIntList> namedLines = new ArrayList<>();
    public static List<String> lineNames = new ArrayList<>();
    public static List<List<IndexedLabel>> lineStations = new ArrayList<>();

    public static String getSpacing() {
        return AppSettings.isCjkLocale() ? "" : " ";
    }

    public static String padWithSpaces(String text, Boolean leftPad, Boolean rightPad) {
        // Example: in a non-CJK language, ("A", true, false) gives " A"; in a CJK language it
        // gives "A". Null Boolean arguments throw on unboxing.
        return StringUtils.format("%s%s%s", leftPad ? getSpacing() : "", text, rightPad ? getSpacing() : "");
    }

    public static boolean stationMatches(String code, String query) {
        // Only the label is lowercased, so query must already be lower case for a case-insensitive
        // match.
        String label = StationNames.getFullLabel(code).toLowerCase();
        return label.contains(query);
    }

    public static void reloadAll() {
        loadStateFields();
        clearRouteList();
        rebuildLists();
    }

    private static void clearRouteList() {
        routeList.clear();
        selectedIndex = Integer.MIN_VALUE;
    }

    private static void loadStateFields() {
        departureStation = Timetable.findUnoByCode(AppSettings.searchDeparture);
        arrivalStation = Timetable.findUnoByCode(AppSettings.searchArrival);
        // 0 is the stored marker for no date.
        searchDate = AppSettings.searchTime == 0L ? null : new Date(AppSettings.searchTime);
        searchTypeState = AppSettings.searchType;
        searchOptionState = AppSettings.searchOption;
    }

    private static void rebuildLists() {
        namedLines.clear();
        lineNames.clear();
        for (NamedIntList line : Timetable.lines) {
            // Throws NullPointerException if a line name resolves to no record, since shortName is
            // read directly.
            WideRecord uno = Timetable.findUnoByCode(line.name);
            // Lines without a shortName are left out, so namedLines and lineNames stay
            // index-aligned.
            if (StringUtils.isEmpty(uno.shortName)) {
                continue;
            }
            namedLines.add(line);
            lineNames.add(uno.shortName);
        }
        lineStations.clear();
        // lineStations is built from namedLines, so index i of all three lists refers to the same
        // line.
        for (NamedIntList route : namedLines) {
            List<IndexedLabel> stations = new ArrayList<>();
            for (Integer stationId : route.values) {
                IndexedLabel station = Timetable.getStation(stationId);
                // Drops stations already added while keeping first-seen order.
                if (!stations.contains(station)) {
                    stations.add(station);
                }
            }
            lineStations.add(stations);
        }
    }

    public static void applySettings(Activity activity, String city, String language) {
        if (!StringUtils.isEmpty(city)) {
            AppSettings.city = city;
            AppSettings.saveAppPrefs(true);
            // Switching city clears the stored search, so station codes of the old city are not
            // reloaded.
            AppSettings.resetSearch();
        }
        if (!StringUtils.isEmpty(language)) {
            AppSettings.language = language;
            AppSettings.saveAppPrefs(true);
        }
        AppContext.clear();
        restartApp(activity);
    }

    public static void restartApp(Activity activity) {
        String packageName = activity.getBaseContext().getPackageName();
        Intent intent = activity.getBaseContext().getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            // NEW_TASK with CLEAR_TASK starts the launch activity on a fresh task; System.exit
            // then ends the process so static fields reload.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        activity.startActivity(intent);
        System.exit(0);
    }

    public static void sortStations(List<IndexedLabel> stations) {
        // Sorts in place by display name, ignoring case.
        Collections.sort(stations, (a, b) -> StationNames.getStationNameById(a.id).compareToIgnoreCase(StationNames.getStationNameById(b.id)));
    }
}
