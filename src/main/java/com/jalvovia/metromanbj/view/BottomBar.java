/*
 * A vertical LinearLayout holding one horizontal row of equal-width TabView children; it tracks
 * the selected tab index and reports changes to a listener. addTab wires each tab's click handler
 * and gives the tab its index in the row. A click compares that index with currentItem, fires the
 * reselect or select/unselect callbacks, toggles the two tabs' selected states and stores the new
 * index. setCurrentItem goes through the same click path, and the selected index survives
 * recreation through SavedState.
 */
package com.jalvovia.metromanbj.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class BottomBar extends LinearLayout {
    private int currentItem;
    private OnTabSelectedListener listener;
    private List<TabView> tabs;
    private LinearLayout tabContainer;
    /**
     * One shared LayoutParams with width 0 and weight 1 is given to every tab, so the row splits
     * its width equally.
     */
    private LayoutParams tabParams;

    public BottomBar(Context ctx, AttributeSet attrs) {
        this(ctx, attrs, 0);
    }

    public BottomBar(Context ctx, AttributeSet attrs, int defStyleAttr) {
        super(ctx, attrs, defStyleAttr);
        new AccelerateDecelerateInterpolator();
        tabs = new ArrayList<>();
        currentItem = 0;

        setupLayout(ctx, attrs);
    }

    private void setupLayout(Context context, AttributeSet attrs) {
        setOrientation(LinearLayout.VERTICAL);

        tabContainer = new LinearLayout(context);
        tabContainer.setBackgroundColor(Color.WHITE);
        tabContainer.setOrientation(HORIZONTAL);
        addView(tabContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        tabParams = new LayoutParams(0, LayoutParams.MATCH_PARENT);
        tabParams.weight = 1.0F;
    }

    /**
     * Tabs must be added only through this method, because the click handler finds the old tab by
     * position in tabs. The index in tabs and the child index in tabContainer must therefore
     * match.
     */
    public BottomBar addTab(TabView tab) {
        tab.setOnClickListener(v -> {
            // Without a listener a click changes nothing, the selection included, so
            // setCurrentItem has no effect until a listener is set.
            if (listener == null) {
                return;
            }

            int newItem = tab.getTabPosition();
            if (currentItem == newItem) {
                listener.onTabReselected(newItem);
            } else {
                // The callbacks run selected first, then unselected. currentItem still holds the
                // old index during both and is updated last.
                listener.onTabSelected(newItem, currentItem);
                tab.setSelected(true);

                listener.onTabUnselected(currentItem);
                tabs.get(currentItem).setSelected(false);

                currentItem = newItem;
            }
        });

        // The position equals the child count before adding, so tabs are numbered 0, 1, 2 in the
        // order they are added. TabView selects itself when given position 0, which matches the
        // initial currentItem of 0.
        tab.setTabPosition(tabContainer.getChildCount());
        tab.setLayoutParams(tabParams);
        tabContainer.addView(tab);
        tabs.add(tab);
        return this;
    }

    /**
     * @return The position of the current selected tab position of the bottom bar.
     */
    public int getCurrentItemPosition() {
        return currentItem;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // The cast fails for any Parcelable other than the one onSaveInstanceState produces.
        // Selection is toggled directly without calling the listener, and the saved position must
        // exist in the row.
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());

        if (currentItem != savedState.position) {
            tabContainer.getChildAt(currentItem).setSelected(false);
            tabContainer.getChildAt(savedState.position).setSelected(true);
        }

        currentItem = savedState.position;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        return new BottomBar.SavedState(superState, currentItem);
    }

    /**
     * Selects the tab at the given position by posting a click on it.
     *
     * @param position The position of the tab that should be selected.
     */
    public void setCurrentItem(final int position) {
        // Posting defers the click until the container's message queue runs it, so this can be
        // called before the tabs are laid out. The position must be a valid child index by then.
        tabContainer.post(() -> tabContainer.getChildAt(position).performClick());
    }

    /**
     * Sets the listener which will be notified when a new tab is selected.
     */
    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnTabSelectedListener {
        void onTabSelected(int newPosition, int oldPosition);

        void onTabUnselected(int position);

        void onTabReselected(int position);
    }

    /**
     * Adds the selected index to the base view state. writeToParcel writes it after the superclass
     * data, and the Parcel constructor reads it in that same order.
     */
    static class SavedState extends BaseSavedState {
        public static final Creator<BottomBar.SavedState> CREATOR = new Creator<BottomBar.SavedState>() {
            public BottomBar.SavedState createFromParcel(Parcel in) {
                return new BottomBar.SavedState(in);
            }

            public BottomBar.SavedState[] newArray(int size) {
                return new BottomBar.SavedState[size];
            }
        };
        private int position;

        public SavedState(Parcel in) {
            super(in);
            this.position = in.readInt();
        }

        public SavedState(Parcelable superState, int position) {
            super(superState);
            this.position = position;
        }

        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(this.position);
        }
    }
}
