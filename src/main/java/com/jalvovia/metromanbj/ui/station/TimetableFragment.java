/*
 * Station timetable page: a list filled by TimetableAdapter, with a side bar of hour labels for
 * jumping to a time. Station, way and schedule arrive through the arguments. The adapter is given
 * this fragment, whose public fields hold those values. When the header dialog changes schedule,
 * loadAdapter builds a new adapter and rebuilds the side bar from it. Side bar entries always come
 * from the current adapter, so the adapter must exist before setupSideBar runs.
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

import com.gjiazhe.wavesidebar.WaveSideBar;
import com.jalvovia.metromanbj.R;
import com.jalvovia.metromanbj.adapter.TimetableAdapter;
import com.jalvovia.metromanbj.data.StationNames;
import com.jalvovia.metromanbj.fragment.BaseFragment;
import com.jalvovia.metromanbj.route.TimetableHelper;

import app.planner.Timetable;
import lib.app.util.DialogUtils;
import app.util.FormatUtils;

import app.planner.schedule.Schedule;

import java.util.ArrayList;
import java.util.List;

/**
 * 车站时刻表页面，实例通过 {@link #newInstance} 创建。
 */
public class TimetableFragment extends BaseFragment implements View.OnClickListener {

    private RecyclerView recyclerView;
    private WaveSideBar sideBar;

    protected TimetableAdapter adapter;

    /**
     * Public and in place when the adapter is built; onClick's dialog also rewrites schedule.
     */
    public int station;
    public int way;
    /**
     * schedule is an index: the dialog sets it to the position chosen in its list.
     */
    public int schedule;

    public TimetableFragment() {
        super();
    }

    /**
     * 读取传入的参数：车站、方向和时刻表序号。
     */
    private void readArguments() {
        if (getArguments() == null) return;
        station = getArguments().getInt("PARAM_STATION");
        way = getArguments().getInt("PARAM_WAY");
        schedule = getArguments().getInt("PARAM_SCHEDULE");
    }

    /**
     * 设置RecyclerView的布局管理器。
     */
    private void setupRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
    }

    /**
     * 创建 TimetableFragment 实例。
     */
    public static TimetableFragment newInstance(int station, int way, int schedule) {
        Bundle args = new Bundle();
        args.putInt("PARAM_STATION", station);
        args.putInt("PARAM_WAY", way);
        args.putInt("PARAM_SCHEDULE", schedule);
        TimetableFragment fragment = new TimetableFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 创建适配器并刷新侧边栏。
     */
    private void loadAdapter() {
        // Each schedule change replaces the old adapter with a new one. setupSideBar must run
        // after this, because the side bar labels come from adapter.getHourLabels.
        adapter = new TimetableAdapter(this);
        recyclerView.setAdapter(adapter);
        setupSideBar();
    }

    /**
     * 根据adapter的小时标签生成侧边栏，并在选择时滚动到对应位置。
     */
    protected void setupSideBar() {
        sideBar.setIndexItems(FormatUtils.toStringArray(adapter.getHourLabels()));
        sideBar.setOnSelectIndexItemListener((label) -> {
            // A label the adapter cannot place gives a negative position, and then the list does
            // not scroll.
            int position = adapter.positionOfHour(label);
            if (position >= 0) {
                LinearLayoutManager layoutManager =
                        (LinearLayoutManager) recyclerView.getLayoutManager();
                if (layoutManager != null) {
                    layoutManager.scrollToPositionWithOffset(position, 0);
                }
            }
        });
    }

    /**
     * 点击时刻表头部时弹出时刻表选择对话框。
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.timetable_header_schedule) {
            List<String> labels = new ArrayList<>();
            // The dialog gets one entry per label of the current way, each looked up as a
            // schedule; labels with no matching schedule are left out.
            for (String stationCode : Timetable.getWay(way).labels) {
                Schedule route = TimetableHelper.findScheduleByName(stationCode);
                if (route != null) labels.add(StationNames.getNameFromRoute(route));
            }

            DialogUtils
                    .createDialog(
                            activity, Timetable.getLocalizedName("Timetable"), null)
                    .setSingleChoiceItems(
                            FormatUtils.toStringArray(labels),
                            -1,
                            (dialog, which) -> {
                                // The chosen index is stored before loadAdapter, so the new
                                // adapter is built with schedule already updated; the dialog is
                                // then closed.
                                schedule = which;
                                loadAdapter();
                                dialog.dismiss();
                            })
                    .setNegativeButton(Timetable.getLocalizedName("Cancel"), null)
                    .show();
        }
    }

    /**
     * 创建View，初始化列表、侧边栏和适配器。
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The arguments are read before loadAdapter, so station, way and schedule are set when the
        // adapter is created.
        readArguments();

        View view = inflater.inflate(R.layout.fragment_timetable, container, false);
        recyclerView = view.findViewById(R.id.timetable_recycler_view);
        sideBar = view.findViewById(R.id.timetable_side_bar);
        setupToolbarWithTitle(
                view, true, Timetable.getLocalizedName("Timetable"));
        // setupRecyclerView must come before loadAdapter so the list has the layout manager that
        // the side bar listener later casts and uses for scrolling.
        setupRecyclerView();
        loadAdapter();
        return view;
    }
}
