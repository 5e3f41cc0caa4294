/*
 * Station information page: a list driven by RouteInfoAdapter, plus header icons. The departure
 * and arrival icons record the station in AppState, and the metro and map icons open the metro
 * overview or the station map. newInstance loads the timetable infos and way stops, then stores
 * the station id and a source value in the arguments. onCreateView reads these values back before
 * it sets up the toolbar and the list. The adapter is given this fragment, and onClick handles the
 * header icon ids using station and from.
 */
package com.jalvovia.metromanbj.ui.station;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvovia.metromanbj.R;
import com.jalvovia.metromanbj.adapter.ItemTouchClickListener;
import com.jalvovia.metromanbj.adapter.RouteInfoAdapter;
import com.jalvovia.metromanbj.data.AppState;
import com.jalvovia.metromanbj.data.StationNames;
import com.jalvovia.metromanbj.fragment.BaseFragment;
import com.jalvovia.metromanbj.fragment.map.StationMapFragment;
import com.jalvovia.metromanbj.ui.search.MetroOverviewFragment;

import app.planner.Timetable;
import app.util.StringUtils;

/**
 * 站点信息页面，实例通过 {@link #newInstance} 创建。
 */
public class StationInfoFragment extends BaseFragment implements View.OnClickListener {

    private RecyclerView recyclerView;

    /**
     * Public and read by onClick; it stays 0 if no arguments were supplied.
     */
    public int station;
    /**
     * With 0 the departure and arrival icons work; with any other value onClick returns for those
     * icons without changing any state.
     */
    public int from;

    public StationInfoFragment() {
        super();
    }

    /**
     * 读取传入的参数：站点ID和来源。
     */
    private void readArguments() {
        if (getArguments() == null) return;
        station = getArguments().getInt("PARAM_STATION");
        from = getArguments().getInt("PARAM_FROM");
    }

    /**
     * 设置RecyclerView的线性布局、Item点击事件和适配器。
     */
    private void setupRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        RouteInfoAdapter adapter = new RouteInfoAdapter(this);
        recyclerView.addOnItemTouchListener(new ItemTouchClickListener(activity, adapter));
        recyclerView.setAdapter(adapter);
    }

    /**
     * 加载数据并创建 StationInfoFragment 实例。
     */
    public static StationInfoFragment newInstance(int station, int from) {
        // These loads run on every call, before the fragment or any of its views exist.
        Timetable.loadInfos();
        Timetable.buildWayStops();

        Bundle args = new Bundle();
        args.putInt("PARAM_STATION", station);
        args.putInt("PARAM_FROM", from);
        StationInfoFragment fragment = new StationInfoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 处理头部图标的点击：设为出发/到达站，或打开线路、地图页面。
     */
    @Override
    public void onClick(View view) {
        String infoText = "";
        if (view.getId() == R.id.info_header_dep_icon) {
            // If the page was opened with a nonzero source, tapping this icon does nothing: there
            // is no state change and no toast.
            if (from != 0) return;
            // The value stored as the departure is the result of getUnoForStation, not the station
            // id itself. The toast then joins the localized "Dep" label and the station name as
            // "label: name".
            AppState.departureStation = Timetable.getUnoForStation(station);
            String typeName = Timetable.getLocalizedName("Dep");
            String stationName = StationNames.getStationNameById(station);
            infoText = StringUtils.format("%s: %s", typeName, stationName);
        } else if (view.getId() == R.id.info_header_arr_icon) {
            if (from != 0) return;
            AppState.arrivalStation = Timetable.getUnoForStation(station);
            String typeName = Timetable.getLocalizedName("Arr");
            String stationName = StationNames.getStationNameById(station);
            infoText = StringUtils.format("%s: %s", typeName, stationName);
        } else {
            // Only the metro and map icons produce a page. For any other id, fragment stays null,
            // so nothing is forwarded, and the early return means no toast is shown.
            BaseFragment fragment = null;
            if (view.getId() == R.id.info_header_metro_icon) {
                fragment = MetroOverviewFragment.newInstance(2, station);
            } else if (view.getId() == R.id.info_header_map_icon) {
                fragment = StationMapFragment.newInstance(station, -1);
            }
            if (fragment != null) forwardResult(fragment);
            return;
        }
        showToast(infoText);
    }

    /**
     * 创建View，绑定布局并初始化列表。
     */
    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Reading the arguments first means station and from are already set when the adapter is
        // created with this fragment.
        readArguments();

        View view = inflater.inflate(R.layout.fragment_info, container, false);
        recyclerView = view.findViewById(R.id.info_recycler_view);
        setupToolbarWithTitle(
                view, true, Timetable.getLocalizedName("Station"));
        setupRecyclerView();
        return view;
    }
}
