package com.jalvovia.metromanbj.fragment.map;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MultiPointItem;
import com.amap.api.maps.model.MultiPointOverlay;
import com.amap.api.maps.model.MultiPointOverlayOptions;
import com.jalvovia.metromanbj.R;
import com.jalvovia.metromanbj.data.AppSettings;
import com.jalvovia.metromanbj.data.Permissions;
import com.jalvovia.metromanbj.data.StationNames;
import com.jalvovia.metromanbj.route.RouteTextBuilder;

import app.planner.StopRecord;
import app.planner.Timetable;
import app.geo.CodedEntry;
import app.geo.Coordinate;
import app.records.IndexedLabel;
import app.records.WideRecord;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 地铁地图
 */
public class MetroMapFragment extends MapBaseFragment {

    /**
     * 创建地图实例
     * @return 地图
     */
    public static MetroMapFragment newInstance() {
        // Path data must be loaded before the fragment is built, because drawLines reads
        // Timetable.railPaths and pathPoints during onCreateView.
        Timetable.loadPaths();

        Bundle args = new Bundle();

        MetroMapFragment f = new MetroMapFragment();
        f.setArguments(args);

        return f;
    }

    /**
     * 画出所有线路
     */
    private void drawLines() {
        for (CodedEntry r : Timetable.railPaths) {
            // Only entries whose start index lies strictly below the end index are drawn; a
            // single-point or reversed range would give no usable polyline.
            if (r.start < r.end) {
                int color = RouteTextBuilder.getLineColor(r.code);
                // The end of subList is exclusive, so endIndex + 1 includes the final point; for
                // example start 10 and end 14 yields five points, 10 through 14.
                List<Coordinate> paths = Timetable.pathPoints.subList(r.start, r.end + 1);
                addPolyline(6, color, paths);
            }
        }
    }

    /**
     * 添加所有标记点
     */
    private void addMarkers() {
        // 构建覆盖物
        MultiPointOverlayOptions overlayOptions = new MultiPointOverlayOptions();
        overlayOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_blue));
        overlayOptions.anchor(0.5f, 0.5f);
        // All station markers share one multi-point overlay with a single icon, centred on each
        // station by the 0.5, 0.5 anchor.
        MultiPointOverlay multiPointOverlay = aMap.addMultiPointOverlay(overlayOptions);

        // 构建标记
        List<MultiPointItem> points = new ArrayList<>();
        for (IndexedLabel r : Timetable.stations) {
            String stationName = StationNames.getStationNameById(r.id);
            WideRecord uno = Timetable.getUnoForStation(r.id);
            // latitude and longitude are parsed as numbers; a station whose fields are
            // not numeric makes parseDouble throw and aborts the whole marker pass.
            double stationLatitude = Double.parseDouble(uno.latitude);
            double stationLongitude = Double.parseDouble(uno.longitude);

            MultiPointItem marker = new MultiPointItem(new LatLng(stationLatitude, stationLongitude));
            marker.setTitle(stationName);

            points.add(marker);
        }

        // 设置标记
        multiPointOverlay.setItems(points);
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

        // Metro Map Layout
        final View view = inflater.inflate(R.layout.fragment_map_metro, container, false);
        mapView = view.findViewById(R.id.metro_map_view);
        // The map must exist before setMapType, the camera move and any drawing, since each of
        // them uses aMap.
        initMap(savedInstanceState, AppUtils.getMapSize(getContext()));
        if (AppSettings.isChineseOrTaiwan()) {
            aMap.setMapType(5);
        }
        enableMyLocation(false);
        bindCloseButton(view);

        StopRecord city = Timetable.city;
        // Zoom 11 frames the whole city around the coordinates stored for Timetable.city.
        moveCameraTo(11.0f, city.latitude, city.longitude);

        // Lines are added before the markers.
        drawLines();
        addMarkers();

        Permissions.requestStoragePermissions(activity);

        return view;
    }

}
