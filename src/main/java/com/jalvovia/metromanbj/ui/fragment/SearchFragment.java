/*
 * Main search form where the user picks a city, departure and arrival stations and a time option,
 * then starts a search. The selections live in shared AppState and AppSettings fields. Each row
 * opens its own picker screen through forwardToParent, and onVisible calls refreshLabels again, so
 * values chosen on those screens appear once this screen is visible again. onCreateView only binds
 * views and the toolbar, while onInitView calls setupViews and then refreshLabels and adds the
 * banner. Searching checks the stations and then forwards to ResultFragment. On a visit with the
 * first-run flag set, the city picker opens instead of the pending-update check.
 */
package com.jalvovia.metromanbj.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalvovia.metromanbj.R;
import com.jalvovia.metromanbj.data.AdBanner;
import com.jalvovia.metromanbj.data.AppSettings;
import com.jalvovia.metromanbj.data.AppState;
import com.jalvovia.metromanbj.data.StationNames;
import com.jalvovia.metromanbj.data.UpdateChecker;
import com.jalvovia.metromanbj.fragment.BaseFragment;
import com.jalvovia.metromanbj.ui.setting.CityFragment;
import com.jalvovia.metromanbj.ui.station.SubStationFragment;
import com.jalvovia.metromanbj.route.CityLogo;
import com.jalvovia.metromanbj.route.RouteTextBuilder;

import app.planner.Timetable;
import app.records.WideRecord;

import app.util.StringUtils;
import lib.app.util.DialogUtils;

import java.util.Date;

public class SearchFragment extends BaseFragment implements View.OnClickListener {
    private ImageView cityLogo, switchButton;
    private TextView cityLabel, depLabel, depText, arrLabel, arrText, timeLabel, timeText, searchLabel;
    private RelativeLayout cityLayout, depLayout, arrLayout, timeLayout, searchLayout;

    private void checkUpdate() {
        try {
            // The flag is cleared before the dialog is built, so a pending update is offered once,
            // even though this runs on every onVisible.
            if (UpdateChecker.needUpdate) {
                UpdateChecker.needUpdate = false;
                DialogUtils.showConfirmDialog(activity,
                        Timetable.getLocalizedName("MsgNeedUpdate"),
                        UpdateChecker.pendingUpdate.getFullDescription(),
                        Timetable.getLocalizedName("Update"),
                        Timetable.getLocalizedName("Cancel"),
                        (dialog, which) ->
                                UpdateChecker.downloadUpdate(this,
                                        UpdateChecker.pendingUpdate,
                                        Timetable.getLocalizedName("MsgUpdating"),
                                        result -> {
                                            // After the update download finishes, the settings are
                                            // applied again with both optional arguments null.
                                            AppState.applySettings(activity, null, null);
                                        })
                        , null);
            }
        } catch (Exception e) {
            // Any exception while building or showing the dialog is printed and swallowed, so a
            // failed update prompt does not stop the search screen.
            e.printStackTrace();
        }
    }

    private void setupViews() {
        cityLogo.setImageResource(CityLogo.getCityLogo(AppSettings.city));
        cityLabel.setText(AppSettings.getCurrentCityLabel());
        depLabel.setText(Timetable.getLocalizedName("Dep"));
        arrLabel.setText(Timetable.getLocalizedName("Arr"));
        timeLabel.setText(Timetable.getLocalizedName("Time"));
        searchLabel.setText(Timetable.getLocalizedName("Search"));
        // Every clickable element shares onClick, which tells them apart by view id.
        cityLayout.setOnClickListener(this);
        depLayout.setOnClickListener(this);
        arrLayout.setOnClickListener(this);
        timeLayout.setOnClickListener(this);
        switchButton.setOnClickListener(this);
        searchLayout.setOnClickListener(this);
    }

    public static SearchFragment newInstance() {
        final SearchFragment fragment;
        final Bundle args;
        args = new Bundle();
        fragment = new SearchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void refreshLabels() {
        String searchTypeText;
        depText.setText(StationNames.getDisplayName(AppState.departureStation));
        arrText.setText(StationNames.getDisplayName(AppState.arrivalStation));
        // search type 4 means "depart now"
        if (AppState.searchTypeState == 4) {
            searchTypeText = Timetable.getLocalizedName("SearchTypeNow");
        } else {
            searchTypeText = RouteTextBuilder.buildSearchTypeLabel(true);
        }
        timeText.setText(searchTypeText);
    }

    @Override
    public boolean onBackPressed() {
        // Back handling is delegated unchanged to the base class.
        return super.handleBackPress();
    }

    @Override
    public void onInitView(@Nullable Bundle savedInstanceState) {
        super.onInitView(savedInstanceState);
        setupViews();
        refreshLabels();
        AdBanner.showTopBanner(activity, getView(), R.id.search_ad);
    }

    @Override
    public void onVisible() {
        super.onVisible();
        refreshLabels();
        // The first-run flag is cleared before forwarding, so the city picker opens automatically
        // only once, and the update check is skipped on that visit.
        if (AppSettings.firstRun) {
            AppSettings.firstRun = false;
            forwardToParent(CityFragment.newInstance());
        } else {
            checkUpdate();
        }
    }

    @Override
    public void onClick(View view) {
        final TimeFragment timeFragment;
        final WideRecord temp;
        final ResultFragment resultFragment;

        if (view.getId() == R.id.search_city) {
            forwardToParent(CityFragment.newInstance());
        } else if (view.getId() == R.id.search_dep) {
            // The argument tells the station picker which row opened it: 0 for departure, 1 for
            // arrival.
            forwardToParent(SubStationFragment.newInstance(0));
        } else if (view.getId() == R.id.search_arr) {
            forwardToParent(SubStationFragment.newInstance(1));
        } else if (view.getId() == R.id.search_time) {
            timeFragment = TimeFragment.newInstance();
            forwardToParent(timeFragment);
        } else if (view.getId() == R.id.search_switch) {
            // The swap goes through a temporary, and it also works when one or both stations are
            // still null.
            temp = AppState.departureStation;
            AppState.departureStation = AppState.arrivalStation;
            AppState.arrivalStation = temp;
            refreshLabels();
        } else if (view.getId() == R.id.search_search) {
            // The checks run in a fixed order: missing departure, then missing arrival, then the
            // same station code on both ends. Each failure shows its own toast and stops the
            // search.
            if (AppState.departureStation == null) {
                showToast(Timetable.getLocalizedName("MsgNoneDep"));
                return;
            }
            if (AppState.arrivalStation == null) {
                showToast(Timetable.getLocalizedName("MsgNoneArr"));
                return;
            }
            if (StringUtils.isEqual(AppState.departureStation.code, AppState.arrivalStation.code)) {
                showToast(Timetable.getLocalizedName("MsgSameStation"));
                return;
            }
            // A "now" search gets its time when Search is pressed, not when the option was picked.
            // TimeFragment stores null for the date in that case.
            if (AppState.searchTypeState == 4) {
                AppState.searchDate = new Date();
            }
            resultFragment = ResultFragment.newInstance();
            forwardToParent(resultFragment);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view;
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_search, container, false);
        cityLayout = view.findViewById(R.id.search_city);
        cityLogo = view.findViewById(R.id.search_city_logo);
        cityLabel = view.findViewById(R.id.search_city_label);
        depLayout = view.findViewById(R.id.search_dep);
        depLabel = view.findViewById(R.id.search_dep_label);
        depText = view.findViewById(R.id.search_dep_text);
        arrLayout = view.findViewById(R.id.search_arr);
        arrLabel = view.findViewById(R.id.search_arr_label);
        arrText = view.findViewById(R.id.search_arr_text);
        timeLayout = view.findViewById(R.id.search_time);
        timeLabel = view.findViewById(R.id.search_time_label);
        timeText = view.findViewById(R.id.search_time_text);
        switchButton = view.findViewById(R.id.search_switch);
        searchLayout = view.findViewById(R.id.search_search);
        searchLabel = view.findViewById(R.id.search_search_label);
        // false shows the toolbar without a back control, since this is the root search screen.
        setupToolbarWithTitle(view, false, Timetable.getLocalizedName("MetroManAppName"));
        return view;
    }
}
