/*
 * Robolectric test of the first launch: it reads the bottom bar's five tab labels, checks that
 * Search is the visible child fragment, and saves a picture of the window. It then switches to the
 * Metro tab and presses Back twice, expecting a toast after the first press and the activity
 * finishing after the second. Native graphics mode makes the drawing produce real pixels, so the
 * saved PNG shows the screen.
 */
package com.jalvovia.metromanbj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jalvovia.metromanbj.fragment.MainFragment;
import com.jalvovia.metromanbj.ui.fragment.SearchFragment;
import com.jalvovia.metromanbj.ui.search.MetroSearchFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The start, the five tabs and the double-Back exit; also saves target/start.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    @Test
    public void startsOnSearchTabSwitchesTabsAndLeavesOnSecondBack() throws Exception {
        MainActivity activity = TestHost.start();

        // The bar's first child is the group that holds one view per tab.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.bottom_bar)).getChildAt(0);
        List<String> labels = new ArrayList<>();
        for (int index = 0; index < tabs.getChildCount(); index++) {
            labels.add(firstText(tabs.getChildAt(index)));
        }
        assertEquals(Arrays.asList("Search", "Metro", "Map", "Station", "Settings"), labels);

        // MainFragment is the activity's first fragment and holds the tab fragments, found by
        // their class names as tags.
        MainFragment main = (MainFragment) activity.getSupportFragmentManager().getFragments().get(0);
        Fragment search = main.getChildFragmentManager().findFragmentByTag(SearchFragment.class.getName());
        Fragment metro = main.getChildFragmentManager().findFragmentByTag(MetroSearchFragment.class.getName());
        assertTrue(search.isVisible());
        assertFalse(metro.isVisible());
        // The path is relative to the working directory, and FileOutputStream throws if the target
        // folder does not exist.
        saveScreen(activity, new File("target/start.png"));

        tabs.getChildAt(1).performClick();
        TestHost.idle();
        assertTrue(metro.isVisible());
        assertFalse(search.isVisible());

        // The first Back only shows the toast and leaves the activity running.
        activity.onBackPressed();
        assertEquals("Press Back again to exit.", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /**
     * Depth-first; the first TextView found wins even if its text is empty, and null means the
     * tree has none.
     */
    private static String firstText(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int index = 0; index < group.getChildCount(); index++) {
                String text = firstText(group.getChildAt(index));
                if (text != null) {
                    return text;
                }
            }
        }
        return null;
    }

    private static void saveScreen(MainActivity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The decor view is measured and laid out at exactly 480 by 800 before drawing, so the
        // window content is drawn at a known size that matches the bitmap.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
