/*
 * Browsable station list built on StationListFragment; picking a station opens that station's
 * information page. onCreateView binds the recyclerView and sideBar fields used by the base class
 * and installs a search toolbar whose listener filters the list. onInitView relies on those
 * fields: it fills the index and groups, wires up the list and side bar, then runs an empty filter
 * to build the first adapter. A tap on a list row reaches onStationSelected here through the base
 * class's onItemClick.
 */
package com.jalvovia.metromanbj.ui.station;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalvovia.metromanbj.R;
import com.jalvovia.metromanbj.fragment.BaseFragment;

import app.planner.Timetable;
import app.records.IndexedLabel;

/**
 * 车站列表页面，选中车站后打开站点信息。
 */
public class StationFragment extends StationListFragment {

    public StationFragment() {
        super();
    }

    /**
     * 创建一个新的StationFragment实例。
     */
    public static StationFragment newInstance() {
        Bundle args = new Bundle();
        StationFragment fragment = new StationFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 选中车站后打开该站的站点信息页面。
     */
    @Override
    protected void onStationSelected(IndexedLabel station) {
        super.onStationSelected(station);
        // The source value 0 keeps the departure and arrival icons working on the info page, which
        // ignores them for any other value.
        BaseFragment fragment = StationInfoFragment.newInstance(station.id, 0);
        forwardToParent(fragment);
    }

    /**
     * 返回键交由父类处理。
     */
    @Override
    public boolean onBackPressed() {
        return super.handleBackPress();
    }

    /**
     * 初始化车站列表、侧边栏和过滤结果。
     */
    @Override
    public void onInitView(@Nullable Bundle savedInstanceState) {
        super.onInitView(savedInstanceState);
        // Passing false means no "#" history group is put in front of the line groups from
        // AppState.
        addIndexAndStations(false);
        setupRecyclerView();
        setupSideBar();
        // An empty query always passes the check in filterStations, so this call builds the first
        // adapter and shows the side bar.
        filterStations("");
    }

    /**
     * 创建View并设置带搜索框的工具栏。
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_station, container, false);
        recyclerView = view.findViewById(R.id.station_recycler_view);
        sideBar = view.findViewById(R.id.station_side_bar);
        setupToolbarWithSearch(view,
                Timetable.getLocalizedName("HintStation"),
                createQueryListener());

        return view;
    }
}
