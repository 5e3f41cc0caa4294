/*
 * Shows one row per entry of AppSettings.cityCodesAlt, each built from the list_plan layout with
 * that code's logo and label. Every row reports view type 2, so onCreateViewHolder always makes a
 * PlanHolder and onBindViewHolder can cast to it without checking.
 */
package com.jalvovia.metromanbj.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvovia.metromanbj.R;
import com.jalvovia.metromanbj.data.AppSettings;
import com.jalvovia.metromanbj.route.CityLogo;

public class PlanAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    @Override
    public int getItemCount() {
        // The row count follows the array length, so an empty array gives an empty list.
        return AppSettings.cityCodesAlt.length;
    }

    @Override
    public int getItemViewType(int intIndex) {
        return 2;
    }

    private static class PlanHolder extends RecyclerView.ViewHolder {
        // Global
        private ImageView g_objLogo;
        private TextView  g_objNameView;

        private PlanHolder(View objView) {
            super(objView);

            // Global
            g_objLogo     = objView.findViewById(R.id.plan_logo);
            g_objNameView = objView.findViewById(R.id.plan_name);
        }

        private void bind(int intIndex) {
            // The adapter position is used directly as the array index. CityLogo supplies a
            // drawable resource id and AppSettings supplies the visible name for the same code.
            String strItem = AppSettings.cityCodesAlt[intIndex];

            g_objLogo.setImageResource(CityLogo.getCityLogo(strItem));
            g_objNameView.setText(AppSettings.getCityLabel(strItem));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder objHolder, int intIndex) {
        PlanHolder objTarget = (PlanHolder) objHolder;

        objTarget.bind(intIndex);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup objGroup, int intViewType) {
        View objView = LayoutInflater.from(objGroup.getContext()).inflate(R.layout.list_plan, objGroup, false);

        return new PlanHolder(objView);
    }
}
