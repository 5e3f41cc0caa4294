/*
 * Robolectric tests of the metro tab, run in native graphics mode. They tap the diagram at pixel
 * positions, answer the station menu, confirm a trip, search stations and lines, and use the clear
 * button. openTab starts the activity, switches to tab index 1, keeps the MetroSearchFragment and
 * its MetroView, and calls ScreenTaps.ready on the diagram before any tap. The results are read
 * from AppState, from the fragment shown and from the list and diagram views.
 */
package com.jalvovia.metromanbj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.jalvovia.metromanbj.data.AppState;
import com.jalvovia.metromanbj.ui.fragment.ResultFragment;
import com.jalvovia.metromanbj.ui.search.MetroSearchFragment;
import com.jalvovia.metromanbj.ui.station.StationInfoFragment;
import com.jalvovia.metromanbj.view.MetroView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The Metro tab's diagram taps, its search and the clear button. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MetroTabTest {
    /**
     * Assigned by openTab; the tests use it for back presses and to find the fragment now shown.
     */
    private MainActivity activity;
    private MetroSearchFragment metro;
    private MetroView diagram;

    private void openTab() throws InterruptedException {
        activity = TestHost.start();
        ScreenTaps.tab(activity, 1);
        metro = TestHost.shown(activity, MetroSearchFragment.class);
        diagram = metro.getView().findViewById(R.id.metro_view);
        ScreenTaps.ready(diagram);
    }

    private void search(String text) {
        ((SearchView) metro.getView().findViewById(R.id.toolbar_search)).setQuery(text, false);
        // The query is set without submitting; settle lets the filtered list update before the
        // test reads it.
        ScreenTaps.settle();
    }

    @Test
    public void tappedStationsBecomeTheTripAndASearchedStationIsShown() throws Exception {
        openTab();
        // The tab asks for the location through AndPermission's bridge.
        Intent ask = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.yanzhenjie.permission.bridge.BridgeActivity", ask.getComponent().getClassName());
        // Here exactly one permission is asked for, while the map tab asks for four.
        assertEquals(Arrays.asList("android.permission.ACCESS_COARSE_LOCATION"),
                Arrays.asList(ask.getStringArrayExtra("KEY_PERMISSIONS")));

        // Coordinates are diagram pixels; this tap lands on Xidan, as the menu title shows.
        ScreenTaps.tapDiagram(diagram, 282, 327);
        AlertDialog menu = ScreenTaps.dialog();
        assertEquals("Xidan", ScreenTaps.title(menu));
        // Choice 0 makes the station the departure, and the clear button then appears.
        ScreenTaps.choose(menu, 0);
        FloatingActionButton clear = metro.getView().findViewById(R.id.metro_clear_fab);
        assertTrue(clear.isOrWillBeShown());

        ScreenTaps.tapDiagram(diagram, 520, 180);
        // Choice 1 makes Dongsi the arrival; with both ends set, a confirm dialog shows the trip
        // as "Xidan→Dongsi".
        ScreenTaps.choose(ScreenTaps.dialog(), 1);
        AlertDialog confirm = ScreenTaps.dialog();
        assertEquals("Xidan→Dongsi", ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        // Confirming opens the results, and the codes show that Xidan became the departure and
        // Dongsi the arrival.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ScreenTaps.settle();
        assertNotNull(TestHost.shown(activity, ResultFragment.class));
        assertEquals("BJS0002", AppState.departureStation.code);
        assertEquals("BJS0007", AppState.arrivalStation.code);

        // Back returns to the metro tab, so the same search box and list are reused.
        activity.onBackPressed();
        ScreenTaps.settle();
        // Despite the capitals and trailing space, three rows are expected, with Xuanwumen third.
        search("MEN ");
        RecyclerView list = metro.getView().findViewById(R.id.metro_recycler_view);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Xuanwumen", ScreenTaps.rowText(list, 2, R.id.language_text));
        ScreenTaps.tapRow(list, 2);
        assertEquals(View.INVISIBLE, list.getVisibility());
        // Choosing a row hides the list, and the diagram is expected to show the point 280, 480.
        assertTrue(ScreenTaps.shows(diagram, 280, 480));

        // Clearing the chosen stations hides the button again.
        clear.performClick();
        ScreenTaps.settle();
        assertTrue(clear.isOrWillBeHidden());
    }

    /** Taps away from stations, a station given both ends, the info choice, and lines listed before stations. */
    @Test
    public void menuBranchesAndSearchPositions() throws Exception {
        openTab();
        // A tap away from any station opens no menu.
        ScreenTaps.tapDiagram(diagram, 400, 60);
        assertNull(ScreenTaps.dialog());

        // Choice 0 makes Xinjiekou the departure; a second tap on it must open a new menu, not
        // reuse the old one.
        ScreenTaps.tapDiagram(diagram, 280, 130);
        ScreenTaps.choose(ScreenTaps.dialog(), 0);
        AlertDialog menu = ScreenTaps.dialog();
        ScreenTaps.tapDiagram(diagram, 280, 130);
        assertTrue(menu != ScreenTaps.dialog());
        ScreenTaps.choose(ScreenTaps.dialog(), 1);
        // Xinjiekou moved from departure to arrival: no trip to confirm.
        assertFalse(ScreenTaps.dialog().isShowing());

        search("n");
        RecyclerView list = metro.getView().findViewById(R.id.metro_recycler_view);
        assertEquals("Line 3", ScreenTaps.rowText(list, 2, R.id.language_text));
        assertEquals("Beijing Railway Station", ScreenTaps.rowText(list, 3, R.id.language_text));
        ScreenTaps.tapRow(list, 3);
        assertTrue(ScreenTaps.shows(diagram, 600, 460));
        // Tapping the first row of a line search should bring 280, 130 into view, the point tapped
        // earlier for Xinjiekou.
        search("line 2");
        ScreenTaps.tapRow(list, 0);
        assertTrue(ScreenTaps.shows(diagram, 280, 130));

        ScreenTaps.tapDiagram(diagram, 520, 330);
        // Choice 2 opens station info for station index 2, with the departure header hidden.
        ScreenTaps.choose(ScreenTaps.dialog(), 2);
        StationInfoFragment info = TestHost.shown(activity, StationInfoFragment.class);
        assertEquals(2, info.station);
        assertEquals(View.GONE, info.getView().findViewById(R.id.info_header_dep).getVisibility());
    }
}
