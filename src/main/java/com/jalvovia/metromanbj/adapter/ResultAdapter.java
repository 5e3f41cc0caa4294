/*
 * Lists route results between a fixed header row and a fixed footer row. getItemCount,
 * getItemViewType and onBindViewHolder share one layout: position 0 is the header (type 1), the
 * last position is the footer (type 3), and every position between is a result row (type 2) whose
 * route index is the position minus one. onCreateViewHolder inflates one layout per type, and
 * onBindViewHolder casts the holder by the same type, so the type numbers in the two methods must
 * stay in step.
 */
package com.jalvovia.metromanbj.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvovia.metromanbj.R;
import com.jalvovia.metromanbj.data.AppState;
import com.jalvovia.metromanbj.route.RouteTextBuilder;
import app.planner.result.Itinerary;

public class ResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    @Override
    public int getItemCount() {
        int intCount;

        // A null route list counts as zero results rather than failing.
        if (AppState.routeList != null) {
            intCount = AppState.routeList.size() + 1;
        } else {
            intCount = 1;
        }

        // The extra row is the footer. With three routes the count is 3 + 1 + 1 = 5: header at 0,
        // results at 1 to 3, footer at 4. With a null list only the header and footer remain.
        return intCount + 1;
    }

    @Override
    public int getItemViewType(int intIndex) {
        if (intIndex == 0) {
            return 1;
        } else if (intIndex == getItemCount() - 1) {
            return 3;
        }

        return 2;
    }

    private static class HeaderHolder extends RecyclerView.ViewHolder {
        private HeaderHolder(View objView) {
            super(objView);
        }

        /**
         * The header's content comes only from its inflated layout, so binding does nothing; the
         * footer works the same way.
         */
        private void bind() {
            ;
        }
    }

    private static class ResultHolder extends RecyclerView.ViewHolder {
        // Global
        private TextView g_objNumberView ;
        private TextView g_objTimeView   ;
        private TextView g_objCostView   ;
        private TextView g_objStationView;

        private ResultHolder(View objView) {
            super(objView);

            // Global
            g_objNumberView  = objView.findViewById(R.id.result_number );
            g_objTimeView    = objView.findViewById(R.id.result_time);
            g_objCostView    = objView.findViewById(R.id.result_cost);
            g_objStationView = objView.findViewById(R.id.result_station);
        }

        private void bind(int intIndex) {
            // The route is looked up by its index after the header is removed. All four texts are
            // set on every bind, so a recycled row never keeps text from an earlier route.
            Itinerary objItem = RouteTextBuilder.getRouteAt(intIndex);
            g_objNumberView.setText(objItem.number);
            g_objTimeView.setText(RouteTextBuilder.buildRouteSummary(objItem, true));
            g_objCostView.setText(RouteTextBuilder.buildTransferText(objItem, true));
            g_objStationView.setText(RouteTextBuilder.buildStationPath(objItem));
        }
    }

    private static class FooterHolder extends RecyclerView.ViewHolder {
        private FooterHolder(View objView) {
            super(objView);
        }

        private void bind() {
            ;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder objHolder, int intIndex) {
        int intType = getItemViewType(intIndex);

        if (intType == 1) {
            HeaderHolder objTarget = (HeaderHolder) objHolder;

            objTarget.bind();
        } else if (intType == 2) {
            ResultHolder objTarget = (ResultHolder) objHolder;
            // Removing the header row makes position 1 bind route 0.
            int          intRoute  = intIndex - 1;

            objTarget.bind(intRoute);
        } else if (intType == 3) {
            FooterHolder objTarget = (FooterHolder) objHolder;

            objTarget.bind();
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup objGroup, int intViewType) {
        RecyclerView.ViewHolder objHolder;

        if (intViewType == 1) {
            View objView = LayoutInflater.from(objGroup.getContext()).inflate(R.layout.list_result_header, objGroup, false);

            objHolder = new HeaderHolder(objView);
        } else if (intViewType == 2) {
            View objView = LayoutInflater.from(objGroup.getContext()).inflate(R.layout.list_result, objGroup, false);

            objHolder = new ResultHolder(objView);
        } else {
            View objView = LayoutInflater.from(objGroup.getContext()).inflate(R.layout.list_result_footer, objGroup, false);

            objHolder = new FooterHolder(objView);
        }

        return objHolder;
    }
}
