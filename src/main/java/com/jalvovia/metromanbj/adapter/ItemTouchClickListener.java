package com.jalvovia.metromanbj.adapter;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Turns a single tap on a row of a RecyclerView into onItemClick(row view, adapter position).
 * Scrolls and flings are not taps, so they never reach the listener.
 */
public class ItemTouchClickListener implements RecyclerView.OnItemTouchListener {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private OnItemClickListener listener;
    private GestureDetector gestureDetector;

    public ItemTouchClickListener(Context context, OnItemClickListener listener) {
        this.listener = listener;
        // Only this callback returns true, so onTouchEvent reports true just when a tap lifts.
        // Down, scroll and fling events stay false.
        this.gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
    }

    /**
     * The event is never consumed, so the rows still get their own clicks and the list still
     * scrolls.
     */
    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView recyclerView, @NonNull MotionEvent e) {
        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
        // The detector only sees events that land over a row, because child is checked first. A
        // tap below the last row finds no child.
        if (child != null && gestureDetector.onTouchEvent(e)) {
            // While a row is being removed or laid out, the position can be
            // RecyclerView.NO_POSITION (-1). It is passed on as it is.
            listener.onItemClick(child, recyclerView.getChildAdapterPosition(child));
        }
        return false;
    }

    /**
     * Never reached, because onInterceptTouchEvent always returns false.
     */
    @Override
    public void onTouchEvent(@NonNull RecyclerView recyclerView, @NonNull MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
