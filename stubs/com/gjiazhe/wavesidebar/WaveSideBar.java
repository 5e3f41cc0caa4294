// Replacement for WaveSideBar: a vertical index bar; a touch selects the item under the finger.
package com.gjiazhe.wavesidebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

public class WaveSideBar extends View
{
    public interface OnSelectIndexItemListener
    {
        void onSelectIndexItem(String index);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String[] items = new String[0];
    private int selected = -1;
    private OnSelectIndexItemListener listener;

    public WaveSideBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        paint.setColor(Color.DKGRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, getResources().getDisplayMetrics()));
    }

    public void setIndexItems(String... items)
    {
        this.items = items;
        invalidate();
    }

    public void setOnSelectIndexItemListener(OnSelectIndexItemListener listener)
    {
        this.listener = listener;
    }

    /** The items share the height inside the padding equally. */
    private float itemHeight()
    {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / (float)Math.max(items.length, 1);
    }

    /**
     * Draws plain text only and does not highlight the touched item, whereas the library draws a
     * wave that bulges out the items near the finger.
     */
    @Override
    protected void onDraw(Canvas canvas)
    {
        float h = itemHeight();
        float baseline = h / 2 - (paint.descent() + paint.ascent()) / 2;
        for (int k = 0; k < items.length; k++){
            canvas.drawText(items[k], getWidth() / 2f, getPaddingTop() + h * k + baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL){
            selected = -1;
        }
        else if (items.length > 0){
            int k = (int)((event.getY() - getPaddingTop()) / itemHeight());
            k = Math.max(0, Math.min(items.length - 1, k));
            if (k != selected && listener != null) listener.onSelectIndexItem(items[k]);
            selected = k;
        }
        return true;
    }
}
