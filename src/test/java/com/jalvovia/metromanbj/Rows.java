/*
 * Lists the texts a RecyclerView's rows would show by asking the adapter for a new holder per
 * position and binding it, so rows that are off screen or not yet laid out are read too. all walks
 * every adapter position through text(list, position), which binds via bind and flattens the bound
 * view tree with text(View).
 */
package com.jalvovia.metromanbj;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/** The texts a list row shows: its adapter binds a fresh holder for the position. */
final class Rows {
    private Rows() {
    }

    /** Every row's text, in order. */
    static List<String> all(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        // The bound rereads getItemCount on every pass; the count is one holder bound per
        // position.
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            rows.add(text(list, position));
        }
        return rows;
    }

    /** The row's shown texts joined by " | ". */
    static String text(RecyclerView list, int position) {
        return text(bind(list, position));
    }

    /** A fresh row view bound for the position. */
    @SuppressWarnings("unchecked")
    static View bind(RecyclerView list, int position) {
        // The cast lets the new holder go back to bindViewHolder; the view type comes from the
        // position, so adapters with several row layouts get the matching one.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /**
     * Depth-first over the tree: only a TextView's own visibility is checked, so a visible
     * TextView inside a hidden group still counts, and any other leaf view gives "".
     */
    static String text(View view) {
        if (view instanceof TextView) {
            return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : "";
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int index = 0; index < group.getChildCount(); index++) {
                String part = text(group.getChildAt(index));
                if (!part.isEmpty()) {
                    // Empty parts are skipped and the separator goes only between kept parts:
                    // children "75m", "" and "Xidan" give "75m | Xidan".
                    text.append(text.length() > 0 ? " | " : "").append(part);
                }
            }
        }
        return text.toString();
    }
}
