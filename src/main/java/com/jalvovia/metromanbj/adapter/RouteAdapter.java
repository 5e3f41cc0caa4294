/*
 * Renders one Itinerary as a single flat RecyclerView list. getItemCount, getItemViewType and
 * onBindViewHolder each walk the legs in order and use countLegRows to map an adapter position to
 * a leg and a row inside it, so all three must stay in step; changing a leg's row layout means
 * changing countLegRows and both walks together. Row counts are worked out again from each leg's
 * shownTimeCount on every call rather than cached. The holders set RouteFragment as the click
 * listener and put a station code or a leg index in the view tag.
 */
package com.jalvovia.metromanbj.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvovia.metromanbj.R;
import com.jalvovia.metromanbj.data.StationNames;
import com.jalvovia.metromanbj.route.RouteTextBuilder;
import com.jalvovia.metromanbj.ui.fragment.RouteFragment;

import app.planner.Timetable;
import app.planner.result.Itinerary;
import app.planner.result.Leg;

/**
 * Rows in order: the route header, then for each leg its departure station row, its line row,
 * the shown part of its stop times (leg.shownTimeCount rows) and its arrival station row. Every
 * click is handled by the fragment, which tells the views apart by id and tag.
 */
public class RouteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    // Global
    private RouteFragment g_objPresenter;
    /**
     * Shared by the inner, non-static holders, which read legs from it when they bind.
     */
    private Itinerary     g_objRoute    ;

    /**
     * Every clickable view in every row gets this fragment as its listener.
     */
    public RouteAdapter(RouteFragment objPresenter, Itinerary objRoute) {
        this.g_objPresenter = objPresenter;
        this.g_objRoute     = objRoute;
    }

    // Utils
    /**
     * Station row, line row, shown times and station row.
     */
    private int countLegRows(Leg objLeg) {
        // shownTimeCount must parse as an integer, or this throws NumberFormatException; e.g. "0"
        // gives 3 rows and "2" gives 5.
        return 3 + Integer.parseInt(objLeg.shownTimeCount);
    }

    // Header
    private class HeaderHolder extends RecyclerView.ViewHolder {
        // Global
        private ImageView g_objPrevView    ;
        private ImageView g_objNextView    ;
        private TextView  g_objSummaryView ;
        private TextView  g_objTransferView;
        private TextView  g_objMetroView   ;
        private TextView  g_objMapView     ;

        /**
         * Not static, so bind can reach g_objRoute and g_objPresenter.
         */
        private HeaderHolder(View objView) {
            super(objView);

            // Global
            g_objPrevView     = objView.findViewById(R.id.route_header_prev    );
            g_objNextView     = objView.findViewById(R.id.route_header_next    );
            g_objSummaryView  = objView.findViewById(R.id.route_header_summary );
            g_objTransferView = objView.findViewById(R.id.route_header_transfer);
            g_objMetroView    = objView.findViewById(R.id.route_header_metro   );
            g_objMapView      = objView.findViewById(R.id.route_header_map     );
        }

        /**
         * Prev, next, metro and map share one listener and carry no tag, so the fragment can tell
         * them apart only by view id.
         */
        private void bind() {
            g_objSummaryView.setText(RouteTextBuilder.buildRouteSummary(g_objRoute, false));
            g_objTransferView.setText(RouteTextBuilder.buildTransferText(g_objRoute, false));
            g_objMetroView.setText(Timetable.getLocalizedName("Metro"));
            g_objMapView.setText(Timetable.getLocalizedName("Map"));

            g_objPrevView.setOnClickListener(g_objPresenter);
            g_objNextView.setOnClickListener(g_objPresenter);
            g_objMetroView.setOnClickListener(g_objPresenter);
            g_objMapView.setOnClickListener(g_objPresenter);
        }
    }

    // StationRow
    private class StationHolder extends RecyclerView.ViewHolder {
        // Global
        private TextView       g_objTimeView  ;
        private TextView       g_objNameView  ;
        private RelativeLayout g_objInfoLayout;

        private StationHolder(View objView) {
            super(objView);

            // Global
            g_objTimeView   = objView.findViewById(R.id.route_station_time       );
            g_objNameView   = objView.findViewById(R.id.route_station_name       );
            g_objInfoLayout = objView.findViewById(R.id.route_station_layout_info);
        }

        /**
         * The info link carries the station code, which the fragment resolves to the station.
         */
        private void bind(String strCode, String strTime) {
            // strTime is one of the leg's yyyyMMddHHmm times, the departure or the arrival time.
            g_objTimeView.setText(RouteTextBuilder.formatTime(strTime));
            g_objNameView.setText(StationNames.getDisplayNameByCode(strCode));
            // The tag is set on each bind because a recycled holder still carries the previous
            // row's station code.
            g_objInfoLayout.setTag(strCode);
            g_objInfoLayout.setOnClickListener(g_objPresenter);
        }
    }

    // LineRow
    private class LineHolder extends RecyclerView.ViewHolder {
        // Global
        private View      g_objColorView ;
        private TextView  g_objDetailView;
        private ImageView g_objOpenView  ;
        private ImageView g_objCloseView ;

        private LineHolder(View objView) {
            super(objView);

            // Global
            g_objColorView  = objView.findViewById(R.id.route_line_color     );
            g_objDetailView = objView.findViewById(R.id.route_line_detail    );
            g_objOpenView   = objView.findViewById(R.id.route_line_time_open );
            g_objCloseView  = objView.findViewById(R.id.route_line_time_close);
        }

        /**
         * Open shows while the leg's times are closed, close while they are shown. A walking leg,
         * or one without stops in between, has no times to show.
         */
        private void bind(int intLeg) {
            // intLeg is the position in legs that onBindViewHolder found for this row.
            Leg objLeg = g_objRoute.legs.get(intLeg);

            g_objColorView.setBackgroundColor(RouteTextBuilder.getLineColor(objLeg.lineCode));
            g_objDetailView.setText(RouteTextBuilder.buildTripDetail(objLeg));

            // The boxed leg index in both tags tells the fragment which leg's times to open or
            // close.
            g_objOpenView.setTag(intLeg);
            g_objOpenView.setOnClickListener(g_objPresenter);
            g_objCloseView.setTag(intLeg);
            g_objCloseView.setOnClickListener(g_objPresenter);

            // The walking check comes first, so a walking leg hides both buttons even when it has
            // times. Each branch sets both visibilities, so a recycled holder never keeps the
            // state of the leg it showed before.
            if (RouteTextBuilder.isWlAt(g_objRoute, intLeg) || objLeg.times.isEmpty()) {
                g_objOpenView.setVisibility(View.GONE);
                g_objCloseView.setVisibility(View.GONE);
            } else if (RouteTextBuilder.isClosedAt(g_objRoute, intLeg)) {
                g_objOpenView.setVisibility(View.VISIBLE);
                g_objCloseView.setVisibility(View.GONE);
            } else {
                g_objOpenView.setVisibility(View.GONE);
                g_objCloseView.setVisibility(View.VISIBLE);
            }
        }
    }

    // TimeRow
    private static class TimeHolder extends RecyclerView.ViewHolder {
        // Global
        private TextView g_objTimeView   ;
        private TextView g_objStationView;

        private TimeHolder(View objView) {
            super(objView);

            // Global
            g_objTimeView    = objView.findViewById(R.id.route_time_text   );
            g_objStationView = objView.findViewById(R.id.route_time_station);
        }

        /**
         * times and intermediateCodes are read by the same index.
         */
        private void bind(Leg objLeg, int intIndex) {
            // intIndex runs from 0 to shownTimeCount - 1, so times and intermediateCodes each need
            // at least shownTimeCount entries or get throws IndexOutOfBoundsException.
            g_objTimeView.setText(RouteTextBuilder.formatTime(objLeg.times.get(intIndex)));
            g_objStationView.setText(StationNames.getDisplayNameByCode(objLeg.intermediateCodes.get(intIndex)));
        }
    }

    // Adapter override
    @Override
    public int getItemCount() {
        // Starts at 1 for the header row; e.g. legs with shownTimeCount "2" and "0" give 1 + 5 + 3
        // = 9 rows.
        int intCount = 1;

        for (Leg objLeg : g_objRoute.legs) {
            intCount += countLegRows(objLeg);
        }

        return intCount;
    }

    /**
     * View types: 1 header, 2 station, 3 line, 4 time. E.g. a route of two legs with the first
     * leg's 2 times shown: 0 header, 1 station, 2 line, 3..4 time, 5 station, 6 station, 7 line,
     * 8 station.
     */
    @Override
    public int getItemViewType(int intIndex) {
        if (intIndex == 0) {
            return 1;
        }

        // intBase is the position relative to the current leg's first row; each pass subtracts
        // that leg's row count.
        int intBase = intIndex - 1;

        for (Leg objLeg : g_objRoute.legs) {
            int intRows = countLegRows(objLeg);

            if (intBase < intRows) {
                // A leg always has at least 3 rows, so its first and last rows never coincide with
                // row 1, the line row.
                if (intBase == 0 || intBase == intRows - 1) {
                    return 2;
                } else if (intBase == 1) {
                    return 3;
                }

                return 4;
            }

            intBase -= intRows;
        }

        // Reached only for a position at or past getItemCount, which matches none of the four
        // types.
        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder objHolder, int intIndex) {
        if (intIndex == 0) {
            HeaderHolder objTarget = (HeaderHolder) objHolder;

            objTarget.bind();
            return;
        }

        int intBase = intIndex - 1;

        // An index loop rather than for-each, because the line row needs the leg's index.
        for (int i = 0; i < g_objRoute.legs.size(); i++) {
            Leg objLeg  = g_objRoute.legs.get(i);
            int intRows = countLegRows(objLeg);

            if (intBase < intRows) {
                // The checks pick the same row kinds that getItemViewType picks for this position,
                // so each cast matches the holder made for it. intBase - 2 turns a row into an
                // index into times; e.g. intBase 3 reads times[1].
                if (intBase == 0) {
                    ((StationHolder) objHolder).bind(objLeg.fromStation, objLeg.departureTime);
                } else if (intBase == intRows - 1) {
                    ((StationHolder) objHolder).bind(objLeg.toStation, objLeg.arrivalTime);
                } else if (intBase == 1) {
                    ((LineHolder) objHolder).bind(i);
                } else {
                    ((TimeHolder) objHolder).bind(objLeg, intBase - 2);
                }
                // Each position belongs to exactly one leg, so the walk stops at the first leg
                // that holds it.
                return;
            }

            intBase -= intRows;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup objGroup, int intViewType) {
        RecyclerView.ViewHolder objHolder;

        // Types 1 to 3 get their own layouts; anything else, 4 included, gets the time row layout.
        if (intViewType == 1) {
            View objView = LayoutInflater.from(objGroup.getContext()).inflate(R.layout.list_route_header, objGroup, false);

            objHolder = new HeaderHolder(objView);
        } else if (intViewType == 2) {
            View objView = LayoutInflater.from(objGroup.getContext()).inflate(R.layout.list_route_station, objGroup, false);

            objHolder = new StationHolder(objView);
        } else if (intViewType == 3) {
            View objView = LayoutInflater.from(objGroup.getContext()).inflate(R.layout.list_route_line, objGroup, false);

            objHolder = new LineHolder(objView);
        } else {
            View objView = LayoutInflater.from(objGroup.getContext()).inflate(R.layout.list_route_time, objGroup, false);

            objHolder = new TimeHolder(objView);
        }

        return objHolder;
    }
}
