/*
 * Lets the user choose the search type and a date and time, then writes both to
 * AppState.searchTypeState and AppState.searchDate and returns with goBack. setupViews maps the
 * stored type to a radio and sets up the picker, defaulting to the current time for "now". Done
 * stores the checked type and picked date, treating a departure at the current minute as "now".
 * The toolbar action skips the picker and selects "now" directly.
 */
package com.jalvovia.metromanbj.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker;
import com.jalvovia.metromanbj.R;
import com.jalvovia.metromanbj.data.AppState;
import com.jalvovia.metromanbj.fragment.BaseFragment;

import app.planner.Timetable;

import app.util.DateUtils;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.Date;

public class TimeFragment extends BaseFragment implements View.OnClickListener {
    private SegmentedGroup segmentedGroup;
    private RadioButton departureRadio, arrivalRadio, firstRadio, lastRadio;
    private TextView doneLabel;
    private SingleDateAndTimePicker picker;
    private RelativeLayout doneLayout;

    private void setupViews() {
        departureRadio.setText(Timetable.getLocalizedName("SearchTypeDep"));
        arrivalRadio.setText(Timetable.getLocalizedName("SearchTypeArr"));
        firstRadio.setText(Timetable.getLocalizedName("SearchTypeFirst"));
        lastRadio.setText(Timetable.getLocalizedName("SearchTypeLast"));
        // 0 departure, 1 arrival, 2 first train, 3 last train, 4 depart now
        switch (AppState.searchTypeState) {
            case 0:
                segmentedGroup.check(R.id.time_dep_radio);
                break;
            case 1:
                segmentedGroup.check(R.id.time_arr_radio);
                break;
            case 2:
                segmentedGroup.check(R.id.time_first_radio);
                break;
            case 3:
                segmentedGroup.check(R.id.time_last_radio);
                break;
            case 4:
                segmentedGroup.check(R.id.time_dep_radio);
                break;
        }
        picker.setDisplayDays(true);
        picker.setDisplayHours(true);
        picker.setDisplayMinutes(true);
        // One-minute steps in a 24-hour display, so any exact minute can be picked.
        picker.setStepSizeMinutes(1);
        picker.setIsAmPm(false);
        picker.setDayFormatter(DateUtils.dateFormat);
        // The picker's range is bounded by two fixed compact date strings parsed by DateUtils.
        picker.setMinDate(DateUtils.parseCompactDate("20200601"));
        picker.setMaxDate(DateUtils.parseCompactDate("20211231"));
        // For "now" the picker starts at the current moment, because searchDate is null in that
        // state.
        picker.setDefaultDate(AppState.searchTypeState == 4 ? new Date() : AppState.searchDate);
        doneLabel.setText(Timetable.getLocalizedName("Done"));
        doneLayout.setOnClickListener(this);
    }

    public static TimeFragment newInstance() {
        final TimeFragment fragment;
        final Bundle args;

        args = new Bundle();
        fragment = new TimeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onClick(View view) {
        int checkedId;
        Date aDate;
        if (view.getId() == R.id.toolbar_button) {
            // "Now" is stored as type 4 with a null date, and SearchFragment stamps the current
            // time when the search starts.
            AppState.searchTypeState = 4;
            AppState.searchDate = null;
            goBack();
        } else if (view.getId() == R.id.time_done) {
            checkedId = segmentedGroup.getCheckedRadioButtonId();
            aDate = picker.getDate();
            if (checkedId == R.id.time_dep_radio) {
                // a departure time equal to the current time counts as "now"
                if (DateUtils.minutesBetween(aDate, new Date()) == 0) {
                    AppState.searchTypeState = 4;
                    AppState.searchDate = null;
                } else {
                    AppState.searchTypeState = 0;
                    AppState.searchDate = aDate;
                }
            } else if (checkedId == R.id.time_arr_radio) {
                // Arrival, first train and last train all keep the picked date as chosen.
                AppState.searchTypeState = 1;
                AppState.searchDate = aDate;
            } else if (checkedId == R.id.time_first_radio) {
                AppState.searchTypeState = 2;
                AppState.searchDate = aDate;
            } else if (checkedId == R.id.time_last_radio) {
                AppState.searchTypeState = 3;
                AppState.searchDate = aDate;
            }
            // If no radio is checked, none of the branches match: the stored type and date stay as
            // they were, and the screen still closes.
            goBack();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view;
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_time, container, false);
        segmentedGroup = view.findViewById(R.id.time_segmented);
        departureRadio = view.findViewById(R.id.time_dep_radio);
        arrivalRadio = view.findViewById(R.id.time_arr_radio);
        firstRadio = view.findViewById(R.id.time_first_radio);
        lastRadio = view.findViewById(R.id.time_last_radio);
        picker = view.findViewById(R.id.time_picker);
        doneLayout = view.findViewById(R.id.time_done);
        doneLabel = view.findViewById(R.id.time_done_label);
        // The toolbar action is labelled with the "now" text and reaches onClick as
        // toolbar_button.
        setupToolbarWithAction(view, true, Timetable.getLocalizedName("Time"),
                Timetable.getLocalizedName("SearchTypeNow"), this);
        // setupViews needs the bound views above, so it must run after every findViewById.
        setupViews();
        return view;
    }

}
