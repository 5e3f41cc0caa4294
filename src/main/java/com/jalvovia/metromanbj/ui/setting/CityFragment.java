/*
 * Settings page that shows the city list in a RecyclerView. onCreateView inflates fragment_city,
 * sets up the toolbar with a back button and the localized "City" title, then wires the list. A
 * PlanAdapter fills the rows, and ItemTouchClickListener turns a tap on a row into onItemClick
 * with its adapter position. That position is used as an index into AppSettings.cityCodesAlt, and
 * the chosen code is handed to AppState.applySettings.
 */
package com.jalvovia.metromanbj.ui.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvovia.metromanbj.R;
import com.jalvovia.metromanbj.adapter.ItemTouchClickListener;
import com.jalvovia.metromanbj.adapter.PlanAdapter;
import com.jalvovia.metromanbj.data.AppSettings;
import com.jalvovia.metromanbj.data.AppState;
import com.jalvovia.metromanbj.fragment.BaseFragment;

import app.planner.Timetable;

/**
 * 城市选择页面：列出所有城市，选中后保存城市并重新启动。
 */
public class CityFragment extends BaseFragment implements ItemTouchClickListener.OnItemClickListener {

    private RecyclerView recyclerView;

    /**
     * 创建一个新的CityFragment实例。
     */
    public static CityFragment newInstance() {
        // The bundle stays empty; this fragment reads no arguments.
        Bundle args = new Bundle();
        CityFragment fragment = new CityFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 设置RecyclerView的布局、点击监听器和适配器。
     */
    private void setupRecyclerView() {
        // activity comes from BaseFragment and is used as the context for the layout manager, the
        // divider and the touch listener.
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.addItemDecoration(new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL));
        // Taps reach onItemClick through this listener rather than through any click handling on
        // the row views.
        recyclerView.addOnItemTouchListener(new ItemTouchClickListener(activity, this));
        recyclerView.setAdapter(new PlanAdapter());
    }

    /**
     * 选中城市：PlanAdapter的行与AppSettings.cityCodesAlt一一对应。保存后应用重新启动。
     */
    @Override
    public void onItemClick(View view, int position) {
        // position is used directly as the index into cityCodesAlt, so the adapter's row order
        // must match that array.
        AppState.applySettings(activity, AppSettings.cityCodesAlt[position], null);
    }

    /**
     * 创建View并设置带返回键的工具栏。
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // BaseFragment's onCreateView still runs, but its result is dropped in favour of the
        // layout inflated below.
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_city, container, false);
        // Must be set before setupRecyclerView, which uses this field.
        recyclerView = view.findViewById(R.id.city_recycler_view);
        setupToolbarWithTitle(view, true, Timetable.getLocalizedName("City"));
        setupRecyclerView();
        return view;
    }
}
