/*
 * Shows a map around one station and can search for nearby places there. newInstance stores the
 * station id and the nearby type in the arguments. onCreateView reads them back before any map
 * work, centres the camera on the station's coordinates at zoom 17, and starts a nearby search
 * only for a non-negative type.
 */
package com.jalvovia.metromanbj.fragment.map;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalvovia.metromanbj.R;
import com.jalvovia.metromanbj.data.Permissions;

import app.planner.Timetable;
import app.records.WideRecord;
import app.util.AppUtils;

/**
 * 站点周边地图
 */
public class StationMapFragment extends MapBaseFragment {

    /**
     * Both fields keep their default of 0 when the fragment has no arguments, because
     * readArguments then returns early.
     */
    protected int stationId;
    protected int nearbyType;

    /**
     * 解析参数
     */
    private void readArguments() {
        if (getArguments() == null) {
            return;
        }

        stationId = getArguments().getInt("ARG_STATION");
        nearbyType = getArguments().getInt("ARG_NEARBY");
    }

    /**
     * 创建周边地图实例
     * @param stationId  站点编号
     * @param nearbyType 周边设施类型，-1代表不显示
     * @return 周边地图Fragment
     */
    public static StationMapFragment newInstance(int stationId, int nearbyType) {
        Bundle args = new Bundle();
        args.putInt("ARG_STATION", stationId);
        args.putInt("ARG_NEARBY", nearbyType);

        StationMapFragment f = new StationMapFragment();
        f.setArguments(args);
        return f;
    }

    /**
     * 移动到站点
     */
    private void moveToStation() {
        WideRecord uno = Timetable.getUnoForStation(stationId);

        double stationLatitude = Double.parseDouble(uno.latitude);
        double stationLongitude = Double.parseDouble(uno.longitude);

        moveCameraTo(17.0f, stationLatitude, stationLongitude);

        // A negative type, such as the -1 allowed by newInstance, only centres the camera and runs
        // no search.
        if (nearbyType >= 0) {
            searchPois(nearbyType, stationLatitude, stationLongitude);
        }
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

        // Must come before moveToStation, which uses stationId and nearbyType.
        readArguments();

        // Station Map Layout
        final View view = inflater.inflate(R.layout.fragment_map_station, container, false);
        mapView = view.findViewById(R.id.station_map_view);
        // Assigned before setupNearbyButton, which sets up this button.
        nearbyButton = view.findViewById(R.id.station_map_nearby_fab);
        initMap(savedInstanceState, AppUtils.getMapSize(getContext()));
        enableMyLocation(false);
        // Runs after initMap, once the map and the nearby button from this layout are in place.
        setupNearbyButton();
        bindCloseButton(view);

        moveToStation();

        Permissions.requestStoragePermissions(activity);

        return view;
    }

}
