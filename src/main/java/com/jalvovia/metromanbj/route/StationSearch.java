/*
 * Builds and filters the sectioned station list shown by a station picker, and finds the stations
 * nearest a coordinate. Sections and their stations travel as two parallel lists, where
 * groups.get(i) holds the stations of sections.get(i). filterStations keeps that pairing,
 * buildResult turns it into a SettingAdapter, and getStationAt maps an adapter position back into
 * it.
 */
package com.jalvovia.metromanbj.route;

import android.text.SpannableStringBuilder;

import com.jalvovia.metromanbj.adapter.SettingAdapter;
import com.jalvovia.metromanbj.data.StationNames;

import app.planner.Timetable;
import app.records.IndexedLabel;
import app.records.NamedIntList;
import app.records.WideRecord;
import app.util.AppUtils;
import app.util.StringUtils;
import app.util.GeoUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StationSearch {

    /**
     * Adds one adapter section for each entry of sections and one row for each station in the
     * group at the same index, so groups must be at least as long as sections. Two sentinel ids
     * get localized titles instead of a line name: Integer.MAX_VALUE marks the nearby section and
     * Integer.MIN_VALUE the history section.
     */
    public static SettingAdapter buildResult(List<NamedIntList> sections, List<List<IndexedLabel>> groups, double latitude, double longitude) {

        // Without a language code only station names are shown; otherwise each row gets a detail value
        int adapterType = 1;
        if (!StringUtils.isEmpty(Timetable.language.first)) {
            adapterType = 2;
        }
        SettingAdapter adapter = new SettingAdapter(adapterType);

        for (int sectionIdx = 0; sectionIdx < sections.size(); sectionIdx++) {
            NamedIntList section = sections.get(sectionIdx);
            int id = section.id;
            String key;
            String sectionTitle;
            if (id == Integer.MAX_VALUE) {
                key = "StationTypeNearby" ;
                sectionTitle = Timetable.getLocalizedName(key);
            } else if (id == Integer.MIN_VALUE) {
                key = "History" ;
                sectionTitle = Timetable.getLocalizedName(key);
            } else {
                sectionTitle = StationNames.getLineNameById(id);
            }
            adapter.addSection(sectionTitle);
            for (IndexedLabel station : groups.get(sectionIdx)) {
                String cnName = StationNames.getStationNameById(station.id);
                if (adapterType == 1) {
                    adapter.addItem(cnName);
                } else {
                    String detail;
                    int stationId = station.id;
                    // Rows of the nearby section show the distance from the given coordinate; rows
                    // of every other section, history included, show the station subtitle.
                    if (id == Integer.MAX_VALUE) {
                        // Nearby section: show the distance in metres
                        WideRecord stationInfo = Timetable.getUnoForStation(stationId);
                        // latitude and longitude are parsed as numbers. A station in the
                        // nearby section must have numeric coordinates there, or parseDouble
                        // throws.
                        double dist = GeoUtils.distance(latitude, longitude, Double.parseDouble(stationInfo.latitude), Double.parseDouble(stationInfo.longitude));
                        // The cast truncates toward zero, so a distance of 123.9 is shown as
                        // "123m".
                        detail = ((int) dist) + "m";
                    } else {
                        detail = StationNames.getStationSubtitleById(stationId);
                    }
                    adapter.addItemWithValue(cnName, detail);
                }
            }
        }
        return adapter;
    }


    /**
     * Splits text into blocks on "<;>" and each block into lines on "<n>", and appends every piece
     * at size 16 with no extra style. Lines within a block are joined by one newline, and each
     * block, the last one included, ends with two. For "a<n>b<;>c" this gives "a\nb\n\nc\n\n".
     */
    public static SpannableStringBuilder formatSpannedText(String text) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        String[] blocks = StringUtils.split(text, "<;>");
        for (String block : blocks) {
            String[] lines = StringUtils.split(block, "<n>");
            for (int i = 0; i < lines.length; i++) {
                if (i > 0) {
                    AppUtils.appendStyledText(builder, "\n", 16, null);
                }
                AppUtils.appendStyledText(builder, lines[i], 16, null);
            }
            AppUtils.appendStyledText(builder, "\n\n", 16, null);
        }
        return builder ;
    }


    /**
     * Returns up to four stations nearest the coordinate, closest first, as the records that
     * findStationByName returns for their codes.
     */
    public static List<IndexedLabel> findNearestStations(double latitude, double longitude) {
        List<WideRecord> nearby = new ArrayList<>();

        for (WideRecord station : Timetable.unoCodes) {
            // A station with an empty coordinate, or a coordinate of exactly "0", is skipped
            // before parsing, so only records with both values set reach parseDouble.
            if (StringUtils.isEmpty(station.latitude) || StringUtils.same("0", station.latitude)) continue;
            if (StringUtils.isEmpty(station.longitude) || StringUtils.same("0", station.longitude)) continue;

            double lat = Double.parseDouble(station.latitude);
            double lng = Double.parseDouble(station.longitude);
            double dist = NearbyFinder.getWalkDistance(latitude, longitude, lat, lng);
            // A walk distance of -1 drops the station; the walk distance is not used for anything
            // else.
            if (dist == -1)  continue ;

            nearby.add(station);
        }

        // The sort uses straight-line GeoUtils distance rather than walk distance, and it
        // recomputes both distances on every comparison.
        Collections.sort(nearby, (a, b) -> {
            double distA = GeoUtils.distance(latitude, longitude, Double.parseDouble(a.latitude), Double.parseDouble(a.longitude));
            double distB = GeoUtils.distance(latitude, longitude, Double.parseDouble(b.latitude), Double.parseDouble(b.longitude));
            return Double.compare(distA, distB);
        });

        // Keep at most the four closest stations
        List<IndexedLabel> result = new ArrayList<>();
        for (WideRecord station : nearby) {
            // The record is looked up again by its code, so a station whose name is not
            // found contributes whatever findStationByName returns for it.
            result.add(Timetable.findStationByName(station.code));
            if (result.size() >= 4) {
                break;
            }
        }

        return result ;
    }


    /**
     * Maps a flat adapter position to a station through the adapter's section and row indices. It
     * returns null when either index is negative, so callers must handle null.
     */
    public static IndexedLabel getStationAt(SettingAdapter adapter, List<List<IndexedLabel>> groups, int position) {
        int sectionIdx = adapter.getSectionIndex(position);
        int rowIdx = adapter.getRowIndex(position);
        if (sectionIdx >= 0 && rowIdx >= 0) {
            List<IndexedLabel> section = groups.get(sectionIdx);
            return section.get(rowIdx);
        }
        return null ;
    }


    /**
     * Clears and refills the two filtered lists in place, so callers keep their references; the
     * source lists are left unchanged.
     */
    public static void filterStations(String keyword, List<NamedIntList> allSections, List<List<IndexedLabel>> allGroups, List<NamedIntList> filteredSections, List<List<IndexedLabel>> filteredGroups) {
        filteredSections.clear();
        filteredGroups.clear();

        if (StringUtils.isEmpty(keyword)) {
            filteredSections.addAll(allSections);
            filteredGroups.addAll(allGroups);
            return;
        }

        for (int i = 0; i < allSections.size(); i++) {
            NamedIntList section = allSections.get(i);
            List<IndexedLabel> stations = allGroups.get(i);
            List<IndexedLabel> filteredStations = new ArrayList<>();
            for (IndexedLabel station : stations) {
                String fullLabel = StationNames.getFullLabel(station.label);
                if (fullLabel.toLowerCase().contains(keyword)) {
                    filteredStations.add(station);
                }
            }
            // A section with no matching station is dropped together with its group, which keeps
            // the two filtered lists parallel.
            if (filteredStations.size() > 0) {
                filteredSections.add(section);
                filteredGroups.add(filteredStations);
            }
        }
    }

}
