/*
 * Shows the routes found for the current search and lets the user switch between the time and
 * transfer search options. onCreateView binds the views, sets the toolbar header, checks the radio
 * that matches AppState.searchOptionState, installs the row touch listener and then loads the
 * routes. A radio change writes the new option back to AppState.searchOptionState and reloads. The
 * routes are kept in the shared AppState.routeList, which onItemClick checks before it stores the
 * tapped route's index in AppState.selectedIndex and forwards to RouteFragment.
 */
package com.jalvovia.metromanbj.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvovia.metromanbj.R;
import com.jalvovia.metromanbj.adapter.ItemTouchClickListener;
import com.jalvovia.metromanbj.adapter.ResultAdapter;
import com.jalvovia.metromanbj.data.AppState;
import com.jalvovia.metromanbj.fragment.BaseFragment;
import com.jalvovia.metromanbj.route.RouteTextBuilder;

import app.planner.Timetable;

import info.hoang8f.android.segmented.SegmentedGroup;

public class ResultFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener,
        ItemTouchClickListener.OnItemClickListener {
    private RadioButton timeRadio, transferRadio;
    private SegmentedGroup segmentedGroup;
    private RecyclerView recyclerView;

    private void setupRecycler() {
        final LinearLayoutManager mLayoutManager;
        mLayoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(mLayoutManager);
        // Row taps are detected by an item touch listener rather than by the adapter, and they
        // arrive in onItemClick with the adapter position.
        recyclerView.addOnItemTouchListener(new ItemTouchClickListener(activity, this));
    }

    private void setupRadios() {
        timeRadio.setText(Timetable.getLocalizedName("SearchOptionTime"));
        transferRadio.setText(Timetable.getLocalizedName("SearchOptionTransfer"));
        final int checkedId;
        // Only 0 selects the time radio; any other stored value, not just 1, selects the transfer
        // radio.
        if (AppState.searchOptionState == 0) {
            checkedId = R.id.result_time_radio;
        } else {
            checkedId = R.id.result_transfer_radio;
        }
        // The radio is checked before the listener is attached, so this initial check does not
        // fire onCheckedChanged and start a second load on top of the one in onCreateView.
        segmentedGroup.check(checkedId);
        segmentedGroup.setOnCheckedChangeListener(this);
    }

    public static ResultFragment newInstance() {
        final Bundle args;
        final ResultFragment fragment;

        args = new Bundle();
        fragment = new ResultFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void loadResults() {
        // The result is stored in shared state rather than a field, because onItemClick reads it
        // to validate positions.
        AppState.routeList = RouteTextBuilder.loadRoutes();
        if (AppState.routeList == null || AppState.routeList.size() == 0) {
            // An empty or null result only shows a toast; a fresh adapter is still set below, so
            // the list is rebound either way.
            showToast(Timetable.getLocalizedName("MsgNoneResult"));
        }
        final ResultAdapter adapter;
        adapter = new ResultAdapter();
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(View view, int position) {
        final RouteFragment fragment;

        // position 0 is the list header, routes start at 1
        if (AppState.routeList == null || AppState.routeList.size() == 0
                || position < 1 || position > AppState.routeList.size()) {
            return;
        }
        // The header offset is removed here: a tap on position 3 with five routes stores index 2,
        // the third route.
        AppState.selectedIndex = position - 1;
        fragment = RouteFragment.newInstance();
        forwardResult(fragment);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // An unknown id leaves the option unchanged but still triggers a reload.
        if (checkedId == R.id.result_time_radio) {
            AppState.searchOptionState = 0;
        } else if (checkedId == R.id.result_transfer_radio) {
            AppState.searchOptionState = 1;
        }
        loadResults();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view;
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_result, container, false);
        segmentedGroup = view.findViewById(R.id.result_segmented);
        timeRadio = view.findViewById(R.id.result_time_radio);
        transferRadio = view.findViewById(R.id.result_transfer_radio);
        recyclerView = view.findViewById(R.id.result_recycler_view);
        // The header text is built once, when the view is created, and is not rebuilt when the
        // search option changes.
        setupToolbarWithTitle(view, true, RouteTextBuilder.buildHeaderText());
        setupRadios();
        setupRecycler();
        // This must come after setupRecycler so that the adapter is set on a recycler that already
        // has its layout manager.
        loadResults();
        return view;
    }

}
