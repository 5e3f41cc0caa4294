/*
 * Builds the per-station timetable view. For one station code it groups the ways that stop there
 * by their named line, and for each way it lists, per labeled stop, a first and last time taken
 * from the way-stop table. getLineGroups drives the scan over AppState.namedLines and
 * Timetable.ways, and buildRouteGroup and buildTimeRange fill the nested results. The remaining
 * methods place the localized direction word around headsign text.
 */
package com.jalvovia.metromanbj.route;

import android.text.SpannableStringBuilder;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.jalvovia.metromanbj.R;
import com.jalvovia.metromanbj.data.AppSettings;
import com.jalvovia.metromanbj.data.AppState;
import com.jalvovia.metromanbj.data.StationNames;

import app.planner.Timetable;
import app.records.IndexedRoute;
import app.records.NamedIntList;
import app.records.TimeTable;
import app.planner.schedule.Schedule;
import app.planner.schedule.Span;
import app.util.AppUtils;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class TimetableHelper {

    public static String getDirectionWord() {
        // For Chinese and Japanese the word goes after the destination; other languages use "For "
        // with its trailing space, placed before it.
        if(AppSettings.isChineseOrTaiwan()) {
            return "方向";
        } else if(AppSettings.isJapanese()) {
            return "行";
        } else {
            return "For ";
        }
    }

    private static TimeRange buildTimeRange(IndexedRoute route, TimeTable timeEntry, Schedule row) {
        // stationName is always set. timeRange stays empty unless the row has a flag and both
        // entry indexes for that flag are not -1; in that case it becomes "HH:MM ~ HH:MM", built
        // from the startTime of the two way stops.
        TimeRange ret = new TimeRange();
        ret.stationName = StationNames.getNameFromRoute(row);
        int flagIndex = findFlagIndex(row);
        if(flagIndex != -1) {
            int startIndex = timeEntry.getFirstEntry(flagIndex);
            int endIndex = timeEntry.getSecondEntry(flagIndex);
            if(startIndex != -1 && endIndex != -1) {
                Span startTime = Timetable.getWayStop(route.id, startIndex);
                Span endTime = Timetable.getWayStop(route.id, endIndex);
                ret.timeRange = StringUtils.format("%s ~ %s", formatMinutes(startTime.startTime), formatMinutes(endTime.startTime));
            }
        }
        return ret;
    }

    private static RouteGroup buildRouteGroup(IndexedRoute someRoute, TimeTable timeEntry) {
        List<TimeRange> ranges = new ArrayList<>();
        for(String stationName : someRoute.labels) {
            // Labels with no schedule of that name are skipped, so a group can have fewer ranges
            // than its route has labels.
            Schedule row = findScheduleByName(stationName);
            if (row != null) {
                ranges.add(buildTimeRange(someRoute, timeEntry, row));
            }
        }
        return new RouteGroup(someRoute, ranges);
    }

    public static TimeTable findTimeEntry(int routeCode, int wayCode) {
        // Returns the first link whose second equals routeCode and whose first equals wayCode, or
        // null when none match; getLineGroups passes the station code as routeCode.
        for(TimeTable n : Timetable.links){
            if(n.second == routeCode && n.first == wayCode){
                return n;
            }
        }
        return null;
    }

    public static Schedule findScheduleByName(String name) {
        for(Schedule n : Timetable.schedules){
            if(StringUtils.equals(n.name, name)){
                return n;
            }
        }
        return null;
    }

    public static int findFlagIndex(Schedule row) {
        // The lowest-numbered flag equal to "1" wins; with none set the result is -1.
        if(StringUtils.equals("1", row.flag0)) return 0;
        if(StringUtils.equals("1", row.flag1)) return 1;
        if(StringUtils.equals("1", row.flag2)) return 2;
        if(StringUtils.equals("1", row.flag3)) return 3;
        if(StringUtils.equals("1", row.flag4)) return 4;
        if(StringUtils.equals("1", row.flag5)) return 5;
        if(StringUtils.equals("1", row.flag6)) return 6;
        if(StringUtils.equals("1", row.flag7)) return 7;
        if(StringUtils.equals("1", row.flag8)) return 8;
        if(StringUtils.equals("1", row.flag9)) return 9;
        return -1;
    }

    public static String stripDirectionWord(String input) {
        // Removes the direction word only where it sits for the current language: at the end for
        // Chinese and Japanese, and as the leading "For " otherwise. Any other input comes back
        // unchanged. Example: "For Airport" has length 11 and the word has length 4, so characters
        // 4 to 11 give "Airport".
        String dirWord = getDirectionWord();
        if(AppSettings.isChineseOrTaiwan()) {
            if(!input.endsWith(dirWord)) return input;
        } else if(AppSettings.isJapanese()) {
            if(!input.endsWith(dirWord)) return input;
        } else {
            if(input.startsWith(dirWord)) {
                int length = input.length() - dirWord.length();
                return input.substring(input.length() - length, input.length());
            } else {
                return input;
            }
        }
        int length = input.length() - dirWord.length();
        return input.substring(0, length);
    }

    public static List<LineGroup> getLineGroups(int stationCode) {
        List<LineGroup> ret = new ArrayList<>();
        for(NamedIntList n : AppState.namedLines) {
            List<RouteGroup> routeGroups = new ArrayList<>();
            for(IndexedRoute r : Timetable.ways){
                // Only ways belonging to the current line are examined for this group.
                if(r.lineId != n.id) continue;

                if(r.stops.contains(stationCode)) {
                    TimeTable timeEntry = findTimeEntry(stationCode, r.id);
                    // Ways without a link entry for this station are left out.
                    if(timeEntry == null) continue;
                    routeGroups.add(buildRouteGroup(r, timeEntry));
                }
            }

            // Lines with no matching way are omitted, so the result follows the order of
            // AppState.namedLines but may skip lines.
            if(!routeGroups.isEmpty()) ret.add(new LineGroup(n, routeGroups));
        }

        return ret;
    }

    public static void setRouteText(TextView textView, String endStationName) {
        CharSequence ret = endStationName;
        String newName = stripDirectionWord(endStationName);
        // When stripping changes nothing, no direction word was found and the plain string is
        // shown.
        if(!StringUtils.equals(newName, endStationName)) {
            ret = new SpannableStringBuilder();
            String dirWord = getDirectionWord();
            // The colored direction word follows the name after a space for Chinese and Japanese,
            // and comes before the name otherwise.
            if((AppSettings.isChineseOrTaiwan()) || (AppSettings.isJapanese())) {
                AppUtils.appendStyledText((SpannableStringBuilder)ret, newName, 16, null);
                AppUtils.appendStyledText((SpannableStringBuilder)ret, " ", 16, null);
                AppUtils.appendStyledText((SpannableStringBuilder)ret, dirWord, 16, ContextCompat.getColor(textView.getContext(), R.color.metroman_info_sub));
            } else {
                AppUtils.appendStyledText((SpannableStringBuilder)ret, dirWord, 16, ContextCompat.getColor(textView.getContext(), R.color.metroman_info_sub));
                AppUtils.appendStyledText((SpannableStringBuilder)ret, newName, 16, null);
            }
        }
        textView.setText(ret);
    }

    private static String formatMinutes(int minutes) {
        // Turns minutes after midnight into zero-padded HH:MM and wraps hours past 24. Example:
        // 1530 gives 25 hours and 30 minutes, shown as 01:30.
        int hour = minutes / 60 % 24;
        int min = minutes % 60;
        return StringUtils.format("%02d:%02d", hour, min);
    }

    public static class TimeRange {
        public String stationName = "";
        public String timeRange = "";
    }

    public static class RouteGroup {
        public IndexedRoute route;
        public List<TimeRange> timeRanges = new ArrayList<>();

        public RouteGroup(IndexedRoute route, List<TimeRange> timeRanges) {
            this.route = route;
            // Copies the entries into the group's own list, so later changes to the passed list do
            // not affect the group.
            this.timeRanges.addAll(timeRanges);
        }
    }

    public static class LineGroup {
        public NamedIntList line;
        public List<RouteGroup> routeGroups = new ArrayList<>();

        public LineGroup(NamedIntList line, List<RouteGroup> routeGroups) {
            this.line = line;
            // Copies the route groups into the line group's own list, in the same way as
            // RouteGroup.
            this.routeGroups.addAll(routeGroups);
        }
    }

}
