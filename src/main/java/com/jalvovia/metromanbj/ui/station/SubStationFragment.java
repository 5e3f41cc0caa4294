/*
 * Station picker for a trip's departure or arrival. It builds the base class's searchable list
 * with a "#" history group in front, then starts a location request. A location fix puts a "*"
 * group of the nearest stations at the front on the UI thread and runs filtering again, so the
 * adapter and side bar include that group. The coordinates are kept for later adapter builds.
 * Choosing a station stores its looked-up value in AppState according to fromIndex and leaves the
 * page; onDestroy releases the location client.
 */
package com.jalvovia.metromanbj.ui.station;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.jalvovia.metromanbj.R;
import com.jalvovia.metromanbj.data.AppState;
import com.jalvovia.metromanbj.data.Permissions;
import com.jalvovia.metromanbj.route.StationSearch;

import app.planner.Timetable;
import app.records.IndexedLabel;
import app.records.NamedIntList;
import app.util.DebugLog;
import app.util.StringUtils;

import java.util.List;

/**
 * 车站选择页面：按定位添加附近车站，选中后设置出发站或到达站。
 */
public class SubStationFragment extends StationListFragment implements AMapLocationListener {

    /**
     * Boxed and set by readArguments; it must be set before a station is selected, because
     * onStationSelected unboxes it.
     */
    private Integer fromIndex;
    // 高德定位客户端
    private AMapLocationClient locationClient = null;

    public SubStationFragment() {
        super();
    }

    /**
     * 停止定位并释放定位客户端。
     */
    private void stopLocation() {
        // The field is set to null after onDestroy, so a second call does nothing.
        if (locationClient != null) {
            locationClient.onDestroy();
            locationClient = null;
        }
    }

    /**
     * 创建定位选项。
     */
    private AMapLocationClientOption createLocationOption() {
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationPurpose(AMapLocationClientOption.AMapLocationPurpose.SignIn);
        option.setMockEnable(true);
        option.setOnceLocationLatest(false);
        return option;
    }

    /**
     * 读取传入的参数。
     */
    private void readArguments() {
        if (getArguments() == null) return;
        fromIndex = getArguments().getInt("PARAM_FROM");
    }

    /**
     * 有权限时开始定位，否则请求权限。
     */
    private void startLocating() {
        // Without permission, only the request is made; this method does not start the client in
        // that case, so the list stays without the nearby group.
        if (Permissions.hasLocationPermissions()) {
            locationClient = new AMapLocationClient(activity.getApplicationContext());
            locationClient.setLocationOption(createLocationOption());
            // Location fixes for this client arrive in onLocationChanged.
            locationClient.setLocationListener(this);
            locationClient.startLocation();
            // The first callback dismisses this snackbar, whether the fix succeeded or failed.
            showSnackbar("Locating");
        } else {
            Permissions.requestLocationPermission(activity);
        }
    }

    /**
     * 创建一个新的SubStationFragment实例。
     *
     * @param fromIndex 0 表示设置出发站，1 表示设置到达站
     */
    public static SubStationFragment newInstance(int fromIndex) {
        Bundle args = new Bundle();
        args.putInt("PARAM_FROM", fromIndex);
        SubStationFragment fragment = new SubStationFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 记录位置，并在列表最前面加入附近的车站。
     */
    private void onLocationFound(double lat, double lon) {
        this.latitude = lat;
        this.longitude = lon;

        // The search runs on whatever thread delivered the fix; only the list changes are posted
        // to the UI thread below.
        List<IndexedLabel> stations = StationSearch.findNearestStations(lat, lon);
        if (!stations.isEmpty()) {
            activity.runOnUiThread(()-> {
                // The group goes in at index 0 of all three parallel lists, so their entries stay
                // aligned; Integer.MAX_VALUE marks its index entry.
                indexTitles.add(0, "*");
                indexStations.add(0, new NamedIntList(Integer.MAX_VALUE, "*"));
                stationGroups.add(0, stations);
                setupSideBar();
                // An empty query forces a rebuild that includes the new group; the stored query
                // becomes empty and the side bar shows again, but the text in the search box is
                // not changed here.
                filterStations("");
            });
        }
    }

    /**
     * 选中车站后设置出发站或到达站，并关闭页面。
     */
    @Override
    protected void onStationSelected(IndexedLabel station) {
        super.onStationSelected(station);
        // 判断fromIndex是否等于0
        if (fromIndex == 0) {
            // fromIndex 0 sets the departure and 1 sets the arrival; any other value sets nothing,
            // but the page still closes. The lookup uses the station's label, not its id.
            AppState.departureStation = Timetable.findUnoByCode(station.label);
        }
            // 否则，判断fromIndex是否等于1
        else if (fromIndex == 1) {
            AppState.arrivalStation = Timetable.findUnoByCode(station.label);
        }
        // 关闭页面
        goBack();
    }

    /**
     * 创建View，初始化搜索框、列表和侧边栏，并开始定位。
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        readArguments();

        View view = inflater.inflate(R.layout.fragment_station_sub, container, false);
        recyclerView = view.findViewById(R.id.sub_station_recycler_view);
        sideBar = view.findViewById(R.id.sub_station_side_bar);
        setupToolbarWithSearch(view,
                Timetable.getLocalizedName("HintStation"),
                createQueryListener());

        // The list is set up here, in onCreateView, with history included. The order matters:
        // setupSideBar reads indexTitles, and filterStations needs both recyclerView and sideBar
        // to be bound.
        addIndexAndStations(true);
        setupRecyclerView();
        setupSideBar();
        filterStations("");
        // Locating starts after the list is built, so a later fix has groups to insert in front
        // of.
        startLocating();
        return view;
    }

    /**
     * 销毁时停止定位。
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // This is the only place the location client is released.
        stopLocation();
    }

    /**
     * 定位回调：成功时加入附近车站，失败时记录错误。
     */
    @Override
    public void onLocationChanged(AMapLocation location) {
        dismissSnackbar();
        // A null location or a nonzero error code is only logged, and the list keeps its existing
        // groups.
        if (location == null) {
            DebugLog.error("LocationNG");
        } else if (location.getErrorCode() == 0) {
            double lat = location.getLatitude();
            double lon = location.getLongitude();
            DebugLog.info(StringUtils.format("LocationOK:%f,%f", lat, lon));
            onLocationFound(lat, lon);
        } else {
            DebugLog.error(StringUtils.format("LocationNG:%d,%s", location.getErrorCode(), location.getErrorInfo()));
        }
    }
}
