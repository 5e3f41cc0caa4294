/*
 * A tab cell for BottomBar: a centered vertical stack of a 27 dp tinted icon and a 10 sp label
 * over a borderless selectable background. setSelected switches both tints between the two
 * tab_select colors. setTabPosition stores the index the bar reads on click and selects the tab
 * when that index is 0.
 */
package com.jalvovia.metromanbj.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;

import com.jalvovia.metromanbj.R;

public class TabView extends FrameLayout {

    private Context context;
    private ImageView icon;
    private TextView label;
    /**
     * Stays -1 until the bar assigns a position through setTabPosition.
     */
    private int position = -1;

    public TabView(Context context, @DrawableRes int iconResId, CharSequence label) {
        this(context, null, iconResId, label);
    }

    public TabView(Context context, AttributeSet attrs, int iconResId, CharSequence label) {
        this(context, attrs, 0, iconResId, label);
    }

    public TabView(Context context, AttributeSet attrs, int defStyleAttr, int iconResId, CharSequence label) {
        super(context, attrs, defStyleAttr);
        setupViews(context, iconResId, label);
    }

    private void setupViews(Context context, @DrawableRes int icon, CharSequence message) {
        this.context = context;

        // Reads the theme's borderless selectable background for touch feedback; the TypedArray is
        // recycled as soon as that one value is taken.
        TypedArray array = context.obtainStyledAttributes(new int[]{R.attr.selectableItemBackgroundBorderless});
        setBackgroundDrawable(array.getDrawable(0));
        array.recycle();

        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setGravity(Gravity.CENTER);

        FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
        );
        containerParams.gravity = Gravity.CENTER;
        container.setLayoutParams(containerParams);

        this.icon = new ImageView(context);
        // 27 dp converted to pixels for the current density, for example 81 px at density 3.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 27F, getResources().getDisplayMetrics());
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
                size, size
        );
        this.icon.setImageResource(icon);
        this.icon.setLayoutParams(iconParams);
        // Starts with the unselected tint; the selected look is applied only through setSelected.
        this.icon.setColorFilter(ContextCompat.getColor(context, R.color.tab_select_off));
        container.addView(this.icon);

        this.label = new TextView(context);
        this.label.setText(message);

        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
        );
        textParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2F, getResources().getDisplayMetrics());

        // setTextSize with a bare float uses sp units.
        this.label.setTextSize(10F);
        this.label.setTextColor(ContextCompat.getColor(context, R.color.tab_select_off));
        this.label.setLayoutParams(textParams);

        container.addView(this.label);
        addView(container);
    }

    public int getTabPosition() {
        return this.position;
    }

    @Override
    public void setSelected(boolean selected) {
        // Calls the superclass first so that isSelected and state-based drawables follow the tint
        // change.
        super.setSelected(selected);
        this.icon.setColorFilter(ContextCompat.getColor(this.context, selected ? R.color.tab_select_on : R.color.tab_select_off));
        this.label.setTextColor(ContextCompat.getColor(this.context, selected ? R.color.tab_select_on : R.color.tab_select_off));
    }

    public void setTabPosition(int position) {
        this.position = position;
        // Only position 0 selects itself, so the first tab added starts highlighted and every
        // other tab starts unselected.
        if (this.position == 0) {
            setSelected(true);
        }
    }
}
