/*
 * Shows the metro diagram image in one of two modes chosen by the metroType argument. Type 1 draws
 * the current route, with its intermediate stations highlighted, and centres on the route's first
 * station. Type 2 marks and centres on a single station. readArguments runs before the view is set
 * up, so showOverview can use the type and the station.
 */
package com.jalvovia.metromanbj.ui.search;

import android.graphics.PointF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalvovia.metromanbj.R;
import com.jalvovia.metromanbj.fragment.BaseFragment;
import com.jalvovia.metromanbj.route.MapStationUtil;
import com.jalvovia.metromanbj.route.RouteTextBuilder;
import com.jalvovia.metromanbj.view.MetroView;

import app.planner.Timetable;
import app.records.IndexedLabel;

import java.util.List;

/**
 * 查看路线概览界面
 */
public class MetroOverviewFragment extends BaseFragment {

    protected MetroView metroView;

    /**
     * Stays 0 without arguments; showOverview then matches neither mode and only the image is
     * shown.
     */
    private int metroType;

    // Metro Type 2
    private IndexedLabel station;

    /**
     * 解析参数
     */
    private void readArguments() {
        if (getArguments() == null) {
            return;
        }

        metroType = getArguments().getInt("ARG_METRO_TYPE");
        if (metroType == 2) {
            // The station is resolved from its id only in mode 2, the only mode that uses it.
            station = Timetable.getStation(getArguments().getInt("ARG_STATION"));
        }
    }

    /**
     * 创建地铁线路概览实例
     * @param metroType 1:当前路线概览 2:站点定位
     * @param stationId       概览定位站点
     * @return 界面
     */
    public static MetroOverviewFragment newInstance(int metroType, Integer stationId) {
        Bundle args = new Bundle();
        args.putInt("ARG_METRO_TYPE", metroType);

        // For type 2, stationId must be non-null, because putInt takes an int and unboxing a null
        // Integer throws.
        if (metroType == 2) {
            // Metro Type 2,需要站点信息
            args.putInt("ARG_STATION", stationId);
        }

        MetroOverviewFragment f = new MetroOverviewFragment();
        f.setArguments(args);
        return f;
    }

    /**
     * 显示概览
     */
    private void showOverview() {
        List<PointF> stops;
        List<PointF> importants;
        PointF center;

        if (metroType == 1) {
            stops = MapStationUtil.getStationPoints(RouteTextBuilder.getAllStations());
            // The full station list is the drawn route; the intermediate stations are passed as
            // the points to highlight.
            importants = MapStationUtil.getStationPoints(RouteTextBuilder.getIntermediateStations());
            metroView.setRoute(stops, importants);

            // Centres on the first point of the route.
            center = stops.get(0);
            metroView.centerOn(center);
        }
        else if (metroType == 2) {
            center = MapStationUtil.getStationPoint(station);

            // The station goes in the third key-point slot, which setSelection in the search
            // screen fills with the via station; the departure and arrival slots stay empty.
            metroView.setKeyPoints(null, null, center);
            metroView.centerOn(center);
        }
    }

    /**
     * 设置地图
     */
    protected void setupMetroView() {
        metroView.setMinimumScaleType(2);
        metroView.setImage(MapStationUtil.getMapImageSource());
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

        readArguments();

        final View view = inflater.inflate(R.layout.fragment_metro_sub, container, false);
        metroView = view.findViewById(R.id.sub_metro_view);

        // The image is set before showOverview adds points and centres the view.
        setupMetroView();
        bindCloseButton(view);

        showOverview();

        return view;
    }

}
