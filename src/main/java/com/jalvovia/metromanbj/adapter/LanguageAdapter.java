/*
 * Shows a list of strings in a RecyclerView, one inflated list_language row per string with the
 * text placed in its language_text view. Holders carry no click handling, so taps must be picked
 * up by the caller, for example through a RecyclerView touch listener.
 */
package com.jalvovia.metromanbj.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvovia.metromanbj.R;

import java.util.List;

/**
 * One plain text row per string, in list order, so a row position is the index in the list.
 */
public class LanguageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    // Global
    private List<String> g_arrItems;

    /**
     * The list is kept as given; getItemCount and onBindViewHolder read it on each call, so it
     * must not be null.
     */
    public LanguageAdapter(List<String> arrItems) {
        this.g_arrItems = arrItems;
    }

    private static class LanguageHolder extends RecyclerView.ViewHolder {
        // Global
        private TextView g_objTextView;

        private LanguageHolder(View objView) {
            super(objView);

            // Global
            g_objTextView = objView.findViewById(R.id.language_text);
        }

        /**
         * Sets the text on each bind, so a recycled holder never keeps an earlier row's string.
         */
        private void bind(String strItem) {
            g_objTextView.setText(strItem);
        }
    }

    @Override
    public int getItemCount() {
        return g_arrItems.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder objHolder, int intIndex) {
        // onCreateViewHolder only ever makes LanguageHolder, so this cast holds for every
        // position.
        LanguageHolder objTarget = (LanguageHolder) objHolder;

        objTarget.bind(g_arrItems.get(intIndex));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup objGroup, int intViewType) {
        View objView = LayoutInflater.from(objGroup.getContext()).inflate(R.layout.list_language, objGroup, false);

        return new LanguageHolder(objView);
    }
}
