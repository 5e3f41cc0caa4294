/*
 * Lays out a station timetable as one flat RecyclerView list: a header row at position 0, then for
 * each hour group an hour row followed by that group's minute rows. The hour groups are built once
 * in the constructor from the fragment's station, way and schedule and are never rebuilt, so the
 * list only changes if a new adapter is created. getItemCount, getItemViewType, onBindViewHolder
 * and positionOfHour all walk the groups with the same arithmetic, where each group takes 1 +
 * rows.size() positions, so a layout change must be made in all four. View types 1, 2 and 3 select
 * the header, hour and minute holders, and any other type falls back to an empty row.
 */
package com.jalvovia.metromanbj.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvovia.metromanbj.R;
import com.jalvovia.metromanbj.data.StationNames;
import com.jalvovia.metromanbj.ui.station.TimetableFragment;
import com.jalvovia.metromanbj.route.Timetable;
import com.jalvovia.metromanbj.route.TimetableHelper;

import app.records.IndexedRoute;
import app.planner.schedule.Schedule;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class TimetableAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Supplies station, way and schedule, and is also the click listener for the header's schedule
     * area.
     */
    private TimetableFragment timetableInfo;
    /**
     * Hour strings in group order; index i here matches index i in hourGroups, which
     * positionOfHour relies on.
     */
    private List<String> hourLabels;
    private List<Timetable.HourGroup> hourGroups;

    public TimetableAdapter(TimetableFragment info) {
        timetableInfo = info;
        hourGroups = Timetable.groupByHour(info.station, info.way, info.schedule);
        hourLabels = new ArrayList<>();
        for (Timetable.HourGroup hourGroup : hourGroups) {
            hourLabels.add(hourGroup.hour);
        }
    }

    public List<String> getHourLabels() {
        return hourLabels;
    }

    // Adapter position of the hour's row; the first hour maps to the top (0), an unknown hour to -1.
    public int positionOfHour(String hour) {
        int hourIndex = hourLabels.indexOf(hour);
        if (hourIndex == 0) {
            return 0;
        } else if (hourIndex > 0) {
            // Each earlier group adds its hour row plus its minute rows, and the target group adds
            // only its hour row. With groups of 2 and 3 rows, hour index 1 gives 1 + 2, then + 1 =
            // 4, the row after the header (0), the first hour (1) and its minutes (2, 3).
            int pos = 0;
            for (int i = 0; i < hourGroups.size(); i++) {
                pos++;
                if (i == hourIndex) {
                    break;
                }
                pos += hourGroups.get(i).rows.size();
            }
            return pos;
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        // Starts at 1 for the header, then each group adds its hour row and its rows; groups of 2
        // and 3 rows give 1 + 3 + 4 = 8.
        int count = 1;
        for (int i = 0; i < hourGroups.size(); i++) {
            count++;
            count += hourGroups.get(i).rows.size();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 1;
        }
        // Drops the header so that position 0 now means the current group's hour row.
        position--;
        for (int i = 0; i < hourGroups.size(); i++) {
            if (position == 0) {
                return 2;
            }
            // Positions 1 to rows.size() within a group are its minute rows.
            if (position <= hourGroups.get(i).rows.size()) {
                return 3;
            }
            // Skips this group's hour row and rows. With groups of 2 and 3 rows, position 4
            // becomes 3, then 0 in the second group, so it gets type 2.
            position -= hourGroups.get(i).rows.size() + 1;
        }

        // Reached only for a position past the last group.
        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (position == 0) {
            ((HeaderViewHolder) holder).bind();
            return;
        }
        position--;
        for (int i = 0; i < hourGroups.size(); i++) {
            if (position == 0) {
                ((HourViewHolder) holder).bind(hourGroups.get(i));
                return;
            }
            // Position is 1-based here because 0 was the hour row, hence get(position - 1).
            if (position <= hourGroups.get(i).rows.size()) {
                ((MinuteViewHolder) holder).bind(hourGroups.get(i).rows.get(position - 1));
                return;
            }
            position -= hourGroups.get(i).rows.size() + 1;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // These values must match the ones getItemViewType returns.
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_timetable_header, parent, false);
            return new HeaderViewHolder(view);
        } else if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_timetable_hour, parent, false);
            return new HourViewHolder(view);
        } else if (viewType == 3) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_timetable_minute, parent, false);
            return new MinuteViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_none, parent, false);
            return new NoneViewHolder(view);
        }
    }

    /**
     * Not static, so bind can read timetableInfo from the enclosing adapter.
     */
    private class HeaderViewHolder extends RecyclerView.ViewHolder {

        private TextView stationText;
        private TextView directionText;
        private RelativeLayout scheduleLayout;
        private TextView scheduleNameText;

        private HeaderViewHolder(View view) {
            super(view);
            stationText = view.findViewById(R.id.timetable_header_station);
            directionText = view.findViewById(R.id.timetable_header_direction);
            scheduleLayout = view.findViewById(R.id.timetable_header_schedule);
            scheduleNameText = view.findViewById(R.id.timetable_header_schedule_name);
        }

        private void bind() {
            stationText.setText(StationNames.getStationNameById(timetableInfo.station));
            IndexedRoute wayItem = app.planner.Timetable.getWay(timetableInfo.way);
            String terminals = StringUtils.format("%s | %s", StationNames.getLineNameById(wayItem.lineId), StationNames.getNameByLineId(wayItem.id));
            directionText.setText(terminals);
            // The fragment receives header clicks, so it must implement View.OnClickListener.
            scheduleLayout.setOnClickListener(timetableInfo);
            // timetableInfo.schedule indexes the way's labels, and that label is looked up as a
            // schedule name; if none matches, the name text is not set.
            Schedule schedule = TimetableHelper.findScheduleByName(wayItem.labels.get(timetableInfo.schedule));
            if (schedule != null) {
                scheduleNameText.setText(StationNames.getNameFromRoute(schedule));
            }
        }
    }

    private static class HourViewHolder extends RecyclerView.ViewHolder {

        private TextView hourText;

        private HourViewHolder(View view) {
            super(view);
            hourText = view.findViewById(R.id.timetable_hour);
        }

        private void bind(Timetable.HourGroup hourGroup) {
            // Shows the hour followed by the localized text for "H".
            hourText.setText(StringUtils.format("%s%s", hourGroup.hour, app.planner.Timetable.getLocalizedName("H")));
        }
    }

    private static class MinuteViewHolder extends RecyclerView.ViewHolder {

        private TextView minute1;
        private TextView minute2;
        private TextView minute3;
        private TextView minute4;
        private TextView minute5;
        private TextView minute6;

        private MinuteViewHolder(View view) {
            super(view);
            minute1 = view.findViewById(R.id.timetable_minute_1);
            minute2 = view.findViewById(R.id.timetable_minute_2);
            minute3 = view.findViewById(R.id.timetable_minute_3);
            minute4 = view.findViewById(R.id.timetable_minute_4);
            minute5 = view.findViewById(R.id.timetable_minute_5);
            minute6 = view.findViewById(R.id.timetable_minute_6);
        }

        /**
         * Copies the row's six cells in order into the six minute views.
         */
        private void bind(Timetable.TimeRow minuteGroup) {
            minute1.setText(minuteGroup.cell1);
            minute2.setText(minuteGroup.cell2);
            minute3.setText(minuteGroup.cell3);
            minute4.setText(minuteGroup.cell4);
            minute5.setText(minuteGroup.cell5);
            minute6.setText(minuteGroup.cell6);
        }
    }

    /**
     * Blank row for any view type other than 1, 2 or 3.
     */
    private static class NoneViewHolder extends RecyclerView.ViewHolder {
        private NoneViewHolder(View view) {
            super(view);
        }
    }
}
