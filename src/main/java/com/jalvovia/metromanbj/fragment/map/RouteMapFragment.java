/*
 * Draws the current itinerary on the map: each leg is split into station-to-station segments, each
 * segment becomes a polyline in its line's colour, and a marker is placed at the departure, every
 * intermediate stop, each transfer and the arrival. buildSegments must run before buildStops,
 * because stop positions are read from the first and last points of the segments it stores.
 * newInstance loads path data so the path lookups in RouteSegment can use it. Both lists are
 * cleared before they are rebuilt, so running the build again does not add duplicates.
 */
package com.jalvovia.metromanbj.fragment.map;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.Marker;
import com.jalvovia.metromanbj.R;
import com.jalvovia.metromanbj.data.AppSettings;
import com.jalvovia.metromanbj.data.Permissions;
import com.jalvovia.metromanbj.data.StationNames;
import com.jalvovia.metromanbj.route.RouteTextBuilder;

import app.planner.Timetable;
import app.geo.Coordinate;
import app.records.WideRecord;
import app.planner.result.Itinerary;
import app.planner.result.Leg;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 路线地图
 */
public class RouteMapFragment extends MapBaseFragment {

    /**
     * 分段线路
     */
    private class RouteSegment {
        private int lineColor;
        private List<Coordinate> points;

        /**
         * lineColor holds the colour of lineName, and drawPath and linkPrevious
         * pass it to addPolyline as the colour.
         */
        private RouteSegment(String lineName, String code1, String code2) {
            this.lineColor = RouteTextBuilder.getLineColor(lineName);
            // Points along the line's path between the two stations; an empty result triggers the
            // fallback below.
            this.points = Timetable.findPathPoints(lineName, code1, code2);

            // Without path data for this pair, the segment becomes a straight two-point line
            // between the stations' own coordinates, with latitude in x and longitude in y.
            if (this.points.isEmpty()) {
                WideRecord s1 = Timetable.findUnoByCode(code1);
                WideRecord s2 = Timetable.findUnoByCode(code2);
                this.points.add(new Coordinate(Double.parseDouble(s1.latitude), Double.parseDouble(s1.longitude)));
                this.points.add(new Coordinate(Double.parseDouble(s2.latitude), Double.parseDouble(s2.longitude)));
            }
        }

        /**
         * 链接线路
         * @param previous 上一条线路
         */
        private void linkPrevious(RouteSegment previous) {
            if (previous == null) {
                return;
            }

            // Joins the end of the previous segment to the start of this one, so breaks between
            // stored paths do not show as gaps in the drawn route.
            Coordinate prevEnd = previous.lastPoint();
            Coordinate thisStart = firstPoint();

            if (prevEnd == null || thisStart == null) {
                return;
            }

            // Exact double equality: only identical end and start points skip the connector.
            // Points that are merely close still get a short line.
            if (prevEnd.x == thisStart.x && prevEnd.y == thisStart.y) {
                // 重合
                return;
            }

            List<Coordinate> path = new ArrayList<>();
            path.add(prevEnd);
            path.add(thisStart);

            // The connector is drawn in this segment's colour and at width 8, the same width
            // drawPath uses.
            addPolyline(8, lineColor, path);
        }

        /**
         * 显示路线
         */
        private void drawPath() {
            addPolyline(8, lineColor, points);
        }

        /**
         * 线路起点
         * @return 坐标值
         */
        private Coordinate firstPoint() {
            // Returns null for an empty point list, so linkPrevious and buildStops can skip the
            // segment instead of failing.
            return points.size() > 0 ? points.get(0) : null;
        }

        /**
         * 线路终点
         * @return 坐标值
         */
        private Coordinate lastPoint() {
            return points.size() > 0 ? points.get(points.size() - 1) : null;
        }
    }

    /**
     * 路线上的点
     */
    private class RouteStop {
        private String title;
        private double lat;
        private double lng;
        private BitmapDescriptor icon;

        private RouteStop(String code, double latitude, double longitude, BitmapDescriptor markerIcon) {
            // The stop code is resolved to a station record, and the title is that station's
            // display name looked up by its id.
            this.title = StationNames.getStationNameById(Timetable.findStationByName(code).id);
            this.lat = latitude;
            this.lng = longitude;
            this.icon = markerIcon;
        }

        private Marker createMarker() {
            // Draws the marker at the stored coordinates with no snippet, and returns it so
            // buildStops can fit the camera to every marker.
            return addMarkerAt(title, null, lat, lng, icon);
        }
    }

    /**
     * Segments in route order, one for each adjacent pair of stations across all legs. buildStops
     * indexes this list by position.
     */
    private List<RouteSegment> segments = new ArrayList<>();
    private List<RouteStop> stops = new ArrayList<>();

    /**
     * 创建线路地图实例
     * @return 路线地图Fragment
     */
    public static RouteMapFragment newInstance() {
        Timetable.loadPaths();

        Bundle args = new Bundle();
        RouteMapFragment f = new RouteMapFragment();
        f.setArguments(args);
        return f;
    }

    /**
     * 载入路线信息
     */
    private void buildSegments() {
        Itinerary route = RouteTextBuilder.getCurrentRoute();
        segments.clear();

        // A leg from A through B and C to D gives the station list A, B, C, D and so the three
        // segments A-B, B-C and C-D.
        for (int i = 0; i < route.legs.size(); i++) {
            Leg leg = route.legs.get(i);

            List<String> stations = new ArrayList<>();
            stations.add(leg.fromStation);
            stations.addAll(leg.intermediateCodes);
            stations.add(leg.toStation);

            for (int j = 0; j < stations.size() - 1; j++) {
                RouteSegment segment = new RouteSegment(leg.lineCode, stations.get(j), stations.get(j + 1));
                segments.add(segment);
            }
        }

        // Each segment after the first is linked to the one before it, then its own path is drawn.
        for (int i = 0; i < segments.size(); i++) {
            RouteSegment segment = segments.get(i);

            if (i != 0) {
                segment.linkPrevious(segments.get(i - 1));
            }

            segment.drawPath();
        }
    }

    private void buildStops() {
        // index walks the segments list in step with the legs. For a first leg with two
        // intermediates (segments 0 to 2), the intermediates take the ends of segments 0 and 1,
        // the leg's end comes from segment 2, and index then reaches 3, the first segment of the
        // next leg.
        int index = 0;
        stops.clear();

        Itinerary route = RouteTextBuilder.getCurrentRoute();
        for (int i = 0; i < route.legs.size(); i++) {
            Leg leg = route.legs.get(i);

            // Only the first leg adds its departure stop. The start of each later leg is the
            // previous leg's end, which already has a transfer marker.
            if (i == 0) {
                Coordinate p = segments.get(index).firstPoint();
                if (p != null) {
                    RouteStop stop = new RouteStop(leg.fromStation, p.x, p.y, departureIcon);
                    stops.add(stop);
                }
            }

            for (int j = 0; j < leg.intermediateCodes.size(); j++) {
                Coordinate p = segments.get(index).lastPoint();
                if (p != null) {
                    RouteStop stop = new RouteStop(leg.intermediateCodes.get(j), p.x, p.y, stopIcon);
                    stops.add(stop);
                }

                index++;
            }

            // The last leg ends with the arrival icon. Every earlier leg ends at a transfer,
            // marked with the transfer icon.
            if (i == route.legs.size() - 1) {
                Coordinate p = segments.get(index).lastPoint();
                if (p != null) {
                    RouteStop stop = new RouteStop(leg.toStation, p.x, p.y, arrivalIcon);
                    stops.add(stop);
                }
            }
            else {
                Coordinate p = segments.get(index).lastPoint();
                if (p != null) {
                    RouteStop stop = new RouteStop(leg.toStation, p.x, p.y, transferIcon);
                    stops.add(stop);
                }
            }

            // Moves past the leg's final segment, so index points at the next leg's first segment.
            index++;
        }

        List<Marker> markers = new ArrayList<>();
        for (RouteStop stop : stops) {
            markers.add(stop.createMarker());
        }

        // Fits the camera to every stop marker created above.
        focusMarkers(markers);
    }

    /**
     * 创建界面
     * @param inflater  LayoutInflater
     * @param container 父容器
     * @param savedInstanceState 状态
     * @return 视图
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Route Map Layout
        final View view = inflater.inflate(R.layout.fragment_map_route, container, false);
        mapView = view.findViewById(R.id.route_map_view);
        initMap(savedInstanceState, AppUtils.getMapSize(getContext()));
        if (AppSettings.isChineseOrTaiwan()) {
            aMap.setMapType(5);
        }
        enableMyLocation(false);
        bindCloseButton(view);

        // The order matters: buildStops reads the segments that buildSegments fills.
        buildSegments();
        buildStops();

        Permissions.requestStoragePermissions(activity);

        return view;
    }

}
