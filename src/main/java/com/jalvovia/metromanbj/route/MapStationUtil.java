/*
 * Maps between route-map pixel coordinates and stations, and looks up lines and stations by name
 * for the map screen. Station and line data come from the shared Timetable and AppState
 * collections. Each WideRecord's mapX/mapY strings are parsed as floats on every call, so those
 * tables must be loaded first. findNearestStation turns a tap point into a station, while
 * getStationPoint, getLinePoints and getStationPoints go the other way and give points for
 * drawing.
 */
package com.jalvovia.metromanbj.route;

import android.graphics.PointF;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.jalvovia.metromanbj.data.AppState;
import com.jalvovia.metromanbj.data.DataFiles;

import app.planner.Timetable;
import app.records.IndexedLabel;
import app.records.NamedIntList;
import app.records.WideRecord;
import app.util.AppContext;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class MapStationUtil {

    public static ImageSource getMapImageSource() {
        String mapPath = DataFiles.getRouteMapPath();
        // Asset paths load from the bundled assets; any other path is opened as a URI.
        if(AppContext.isAssetPath(mapPath)){
            return ImageSource.asset(mapPath);
        } else {
            return ImageSource.uri(mapPath);
        }
    }

    /**
     * Only stations inside a square reaching 28 units each way from the point are candidates, and
     * the closest of them by squared distance wins; with none inside, null is returned. Example:
     * for a tap at (100,100), stations at (120,110) and (90,95) both fall within 72..128, their
     * squared distances are 500 and 125, so the second is returned. Ties keep the earlier record.
     */
    public static IndexedLabel findNearestStation(PointF point) {
        float spaceBorder = (float) 28;
        float left   = point.x - spaceBorder;
        float right  = point.x + spaceBorder;
        float bottom = point.y + spaceBorder;
        float up     = point.y - spaceBorder;

        WideRecord result = null;

        for (WideRecord uno : Timetable.unoCodes) {
            float x = Float.parseFloat(uno.mapX);
            float y = Float.parseFloat(uno.mapY);
            // Records at (0,0) have no map position and are never picked.
            if(x == 0 && y == 0) continue;

            if (left <= x && x <= right && up <= y && y <= bottom) {
                if (result != null) {
                    // 既に1要素以上あるとき、距離で優劣をつけます
                    Double nowDis = Math.pow(Float.parseFloat(result.mapX) - point.x, 2.0) + Math.pow(Float.parseFloat(result.mapY) - point.y, 2.0);
                    Double newDis = Math.pow(x - point.x, 2.0) + Math.pow(y - point.y, 2.0);
                    if (newDis < nowDis) {
                        // 新しい方が短いなら更新
                        result = uno;
                    }
                } else {
                    // 1つもないときは無条件で追加
                    result = uno;
                }
            }
        }

        return result == null ? null : Timetable.findStationByName(result.code);
    }

    public static PointF getStationPoint(IndexedLabel station) {
        if(station != null) {
            WideRecord uno = Timetable.getUnoForStation(station.id);
            final PointF point = new PointF(Float.parseFloat(uno.mapX), Float.parseFloat(uno.mapY));
            return point;
        }
        return null;
    }

    public static List<PointF> getLinePoints(NamedIntList line) {
        List<PointF> ret = new ArrayList<>();

        if(line != null) {
            for (Integer stationCode : line.values) {
                PointF point = getStationPoint(Timetable.getStation(stationCode));
                // Points equal to one already collected are skipped, so a station repeated in the
                // line's list is drawn once.
                if (!ret.contains(point)) {
                    ret.add(point);
                }
            }
        }
        return ret;
    }

    public static List<PointF> getStationPoints(List<IndexedLabel> stations) {
        List<PointF> ret = new ArrayList<>();
        if(stations != null) {
            for (IndexedLabel station : stations) {
                // A null station yields a null point at the same position, which keeps indices
                // aligned with the input list.
                ret.add(getStationPoint(station));
            }
        }
        return ret;
    }

    public static List<NamedIntList> findLinesByName(String name) {
        List<NamedIntList> ret = new ArrayList<>();

        if(!StringUtils.isEmpty(name)) {
            for (NamedIntList n : AppState.namedLines) {
                if(AppState.stationMatches(n.name, name)) ret.add(n);
            }
        }
        return ret;
    }

    public static List<IndexedLabel> findStationsByName(String name) {
        List<IndexedLabel> ret = new ArrayList<>();

        if(!StringUtils.isEmpty(name)) {
            for (IndexedLabel n : Timetable.stations) {
                // Stations already matched are skipped so duplicates in the station table appear
                // once; the matches are then ordered by AppState.sortStations.
                if(ret.contains(n)) continue;
                if(AppState.stationMatches(n.label, name)) ret.add(n);
            }
            AppState.sortStations(ret);
        }
        return ret;
    }

}
