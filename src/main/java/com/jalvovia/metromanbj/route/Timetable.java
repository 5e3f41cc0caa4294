/*
 * Turns the departures of one station on one way into hour groups of minute rows for a timetable
 * view. collectTimes gathers start times as minutes of the day, and groupByHour buckets them by
 * hour in the order each hour is first seen. HourGroup then splits each bucket into TimeRow
 * objects of six cells each.
 */
package com.jalvovia.metromanbj.route;

import app.records.TimeTable;
import app.planner.schedule.Span;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class Timetable {

    /**
     * Finds the flag index for the station label at stationIndex on the way. It then reads an
     * inclusive range of stop indices from the line's time record and collects the start time of
     * each stop. A failed lookup returns an empty list, and null stops inside the range are
     * skipped.
     */
    private static List<Integer> collectTimes(int lineId, int wayId, int stationIndex) {
        List<Integer> result = new ArrayList<>();
        int timeEntryIndex = TimetableHelper.findFlagIndex(TimetableHelper.findScheduleByName(app.planner.Timetable.getWay(wayId).labels.get(stationIndex)));
        if (timeEntryIndex == -1) return result;

        TimeTable ttRecord = TimetableHelper.findTimeEntry(lineId, wayId);
        if (ttRecord == null)  return result ;

        int indexValue = ttRecord.getFirstEntry(timeEntryIndex);
        int lastIndex = ttRecord.getSecondEntry(timeEntryIndex);
        if (indexValue == -1 || lastIndex == -1)  return result ;

        while (indexValue <= lastIndex) {
            Span stop = app.planner.Timetable.getWayStop(wayId, indexValue);
            if (stop != null) {
                result.add(stop.startTime);
            }
            indexValue++;
        }
        return result;
    }

    public static List<HourGroup> groupByHour(int lineId, int wayId, int stationIndex) {
        List<HourGroup> groups = new ArrayList<>();
        List<Integer> times = collectTimes(lineId, wayId, stationIndex);
        List<String> hours = new ArrayList<>();
        List<List<String>> hourMinutes = new ArrayList<>();

        // Times are minutes of the day; collect the minutes under their hour
        for (Integer time : times) {
            // For 1445 minutes the hour is (1445 / 60) % 24 = 0, shown as "0", and the minute is
            // 5, shown as "05". Times past midnight wrap into the low hours.
            String hour = StringUtils.format("%d", (time / 60) % 24);
            String minute = StringUtils.format("%02d", time % 60);
            if (!hours.contains(hour)) {
                hours.add(hour);
                hourMinutes.add(new ArrayList<>());
            }
            int hourIdx = hours.indexOf(hour);
            hourMinutes.get(hourIdx).add(minute);
        }

        for (int i = 0; i < hours.size(); i++) {
            groups.add(new HourGroup(hours.get(i), hourMinutes.get(i)));
        }
        return groups;
    }

    // One row of up to six minute cells
    public static class TimeRow {
        public String cell1 = "";
        public String cell2 = "";
        public String cell3 = "";
        public String cell4 = "";
        public String cell5 = "";
        public String cell6 = "";

        /**
         * rowStart is a row number, not a list index: for eight minutes, row 1 reads indices 6 and
         * 7 into cell1 and cell2 and leaves the other cells empty.
         */
        public TimeRow(List<String> minutes, int rowStart) {
            int idx = rowStart * 6;
            if (idx < minutes.size()) cell1 = minutes.get(idx);
            idx++;
            if (idx < minutes.size()) cell2 = minutes.get(idx);
            idx++;
            if (idx < minutes.size()) cell3 = minutes.get(idx);
            idx++;
            if (idx < minutes.size()) cell4 = minutes.get(idx);
            idx++;
            if (idx < minutes.size()) cell5 = minutes.get(idx);
            idx++;
            if (idx < minutes.size()) cell6 = minutes.get(idx);
        }
    }

    public static class HourGroup {
        public String hour;
        public List<TimeRow> rows = new ArrayList<>();

        public HourGroup(String hour, List<String> minutes) {
            this.hour = hour;
            // This rounds up, so 13 minutes give 2 full rows plus one partial row, 3 in all; an
            // empty minute list gives no rows.
            int totalRows = minutes.size() / 6 + (minutes.size() % 6 == 0 ? 0 : 1);
            for (int i = 0; i < totalRows; i++) {
                rows.add(new TimeRow(minutes, i));
            }
        }
    }

}
