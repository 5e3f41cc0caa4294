/*
 * Finds stations near a geographic position and supplies names for four nearby-place categories.
 * findNearbyStations scans every Timetable.unoCodes record that has coordinates, keeps those that
 * getWalkDistance accepts and resolves each by code to a station.
 */
package com.jalvovia.metromanbj.route;

import app.planner.Timetable;
import app.records.IndexedLabel;
import app.records.WideRecord;
import app.util.GeoUtils;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class NearbyFinder {

    // Returns -1 when the points are too far apart
    public static double getWalkDistance(double startLat, double startLon, double endLat, double endLon) {
        // A cheap check first rejects points more than 0.02 degrees apart in latitude or longitude
        // without calling GeoUtils.distance; inside that box, a distance over 2000 also gives -1.
        // Example: a latitude difference of 0.03 returns -1 at once.
        double latDiff = Math.abs(startLat - endLat);
        double lonDiff = Math.abs(startLon - endLon);
        double ret = -1;
        if(latDiff < 0.02 && lonDiff < 0.02) {
            double dist = GeoUtils.distance(startLat, startLon, endLat, endLon);
            if(dist > 2000) {
                ret = -1;
            } else {
                ret = dist;
            }
        } else {
            ret = -1;
        }
        return ret;
    }

    private static String getNearbyCategoryKey(int id) {
        // Ids 0 to 3 map to resource keys, and any other id gives an empty key.
        if(id == 0) {
            return "NearbyDining";
        } else if(id == 1) {
            return "NearbyHotel";
        } else if(id == 2) {
            return "NearbyCinema";
        } else if(id == 3) {
            return "NearbyScenic";
        }
        return "";
    }

    public static String getNearbyCategoryName(int id) {
        return Timetable.getLocalizedName(getNearbyCategoryKey(id));
    }

    public static String getNearbyCategoryLabel(int id) {
        // Fixed Chinese labels for the same four ids, returned without localization; other ids
        // give an empty string.
        if(id == 0) {
            return "餐饮";
        } else if(id == 1) {
            return "酒店";
        } else if(id == 2) {
            return "电影院";
        } else if(id == 3) {
            return "景点";
        }
        return "";
    }

    /**
     * Records with an empty or "0" coordinate in latitude/longitude are skipped before parsing. Any
     * other non-numeric value makes Double.parseDouble throw.
     */
    public static List<IndexedLabel> findNearbyStations(double latitude, double longitude) {
        List<IndexedLabel> ret = new ArrayList<>();
        for(WideRecord uno : Timetable.unoCodes) {
            if(StringUtils.isEmpty(uno.latitude) || StringUtils.equals("0", uno.latitude)) continue;
            if(StringUtils.isEmpty(uno.longitude) || StringUtils.equals("0", uno.longitude)) continue;
            double lat = Double.parseDouble(uno.latitude);
            double lon = Double.parseDouble(uno.longitude);
            double dist = NearbyFinder.getWalkDistance(latitude, longitude, lat, lon);
            if(dist == -1) continue;
            // Results keep the order of Timetable.unoCodes, not the order of distance.
            ret.add(Timetable.findStationByName(uno.code));
        }
        return ret;
    }

}
