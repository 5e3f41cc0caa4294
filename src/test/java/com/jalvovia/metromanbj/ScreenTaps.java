package com.jalvovia.metromanbj;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvovia.metromanbj.view.MetroView;

import java.lang.reflect.Field;
import java.time.Duration;

import org.robolectric.shadows.ShadowDialog;

/** The taps a user makes on the screens: tabs, list rows, diagram points, dialog choices. */
final class ScreenTaps {
    private ScreenTaps() {
    }

    /** Lets posted work, frames and the double-tap wait run. */
    static void settle() {
        // The paused main looper runs posted work only when idled. 500 ms of its clock covers
        // frames and the double-tap wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * Clicks the index-th child of the bar's first child, where StartTest shows the order Search,
     * Metro, Map, Station, Settings (0 to 4).
     */
    static void tab(MainActivity activity, int index) {
        ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.bottom_bar)).getChildAt(0)).getChildAt(index).performClick();
        settle();
    }

    /** A finger down and up at (x, y) of the view. */
    static void tap(View view, float x, float y) {
        long time = SystemClock.uptimeMillis();
        // Both events share one down time. The up comes 50 ms later, so the pair reads as a tap
        // rather than a press.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    /** Scrolls the row into sight and taps its middle, as ItemTouchClickListener sees it. */
    static void tapRow(RecyclerView list, int position) {
        View row = row(list, position);
        // Row bounds are in the list's coordinates, so the touch goes to the list itself.
        tap(list, row.getLeft() + row.getWidth() / 2f, row.getTop() + row.getHeight() / 2f);
    }

    static View row(RecyclerView list, int position) {
        // The scroll and settle lay the row out first, because findViewByPosition gives null for a
        // row that is not laid out.
        list.scrollToPosition(position);
        settle();
        return list.getLayoutManager().findViewByPosition(position);
    }

    static String rowText(RecyclerView list, int position, int textId) {
        return ((TextView) row(list, position).findViewById(textId)).getText().toString();
    }

    /** Draws the diagram until its image has loaded (the loading runs on a background thread). */
    static void ready(MetroView view) throws InterruptedException {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // This waits at most 300 rounds of about 30 ms, some 9 s. If isReady is still false after
        // that, the loop just ends.
        for (int i = 0; i < 300 && !view.isReady(); i++) {
            view.draw(new Canvas(bitmap));
            Thread.sleep(30);
            settle();
        }
    }

    /** Draws the diagram until its one-second zoom to a point has ended; true when it shows the point at scale 1. */
    static boolean shows(MetroView view, float x, float y) throws InterruptedException {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // 16 draws 100 ms apart take 1.6 s, which outlasts the one-second zoom; each draw moves
        // the animation on.
        for (int i = 0; i < 16; i++) {
            view.draw(new Canvas(bitmap));
            Thread.sleep(100);
        }
        PointF point = view.sourceToViewCoord(new PointF(x, y));
        // The exact 1f compare needs the zoom finished at scale 1. The point must lie inside the
        // view, edges included.
        return view.getScale() == 1f && point.x >= 0 && point.x <= view.getWidth() && point.y >= 0 && point.y <= view.getHeight();
    }

    /** Taps the diagram at a point of the source image. */
    static void tapDiagram(MetroView view, float x, float y) {
        // Going through the current scale and pan makes the tap land on the same image spot at any
        // zoom.
        PointF point = view.sourceToViewCoord(new PointF(x, y));
        tap(view, point.x, point.y);
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String title(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    static void choose(AlertDialog dialog, int index) {
        // Uses the list's item-click path with no row view; both position and id are the index.
        dialog.getListView().performItemClick(null, index, index);
        settle();
    }

    /** A field of a stand-in that keeps what it was given without a getter. */
    static Object field(Object owner, String name) throws ReflectiveOperationException {
        // getDeclaredField looks only in the runtime class, not its superclasses. setAccessible
        // lets a private field be read.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
