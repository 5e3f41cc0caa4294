/*
 * Robolectric tests of a station's info list, reached from the Station tab (index 3). open starts
 * the app, types the query, taps row 1 of the results and returns the info RecyclerView; back
 * presses Back and lets the screen settle. The first test checks row texts and line badge colours,
 * then what each tap opens: timetable, info text, floor map link, arrival choice, diagram and map.
 * The second test seeds launch and config preferences before start and expects banners.
 */
package com.jalvovia.metromanbj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.google.android.gms.ads.AdView;
import com.jalvovia.metromanbj.data.AppState;
import com.jalvovia.metromanbj.fragment.map.StationMapFragment;
import com.jalvovia.metromanbj.route.RouteTextBuilder;
import com.jalvovia.metromanbj.ui.search.MetroOverviewFragment;
import com.jalvovia.metromanbj.ui.station.InfoTextFragment;
import com.jalvovia.metromanbj.ui.station.StationFragment;
import com.jalvovia.metromanbj.ui.station.StationInfoFragment;
import com.jalvovia.metromanbj.ui.station.TimetableFragment;
import com.jalvovia.metromanbj.view.MetroView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The Station tab opens a station's info: lines, ways, first and last trains, texts, links. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StationInfoTest {
    /**
     * Set by each open and used by back and the banner checks.
     */
    private MainActivity activity;

    /** Searches the Station tab and taps the first station row. */
    private RecyclerView open(String query) {
        activity = TestHost.start();
        ScreenTaps.tab(activity, 3);
        StationFragment tab = TestHost.shown(activity, StationFragment.class);
        ((SearchView) tab.getView().findViewById(R.id.toolbar_search)).setQuery(query, false);
        // Settling lets the filtered results bind before row 1 is tapped.
        ScreenTaps.settle();
        ScreenTaps.tapRow((RecyclerView) tab.getView().findViewById(R.id.station_recycler_view), 1);
        return TestHost.shown(activity, StationInfoFragment.class).getView().findViewById(R.id.info_recycler_view);
    }

    private void back() {
        activity.onBackPressed();
        ScreenTaps.settle();
    }

    @Test
    public void xidanShowsWaysTrainsTextsAndLinks() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        RecyclerView list = open("xidan");
        // No banner on the first launch, on the Search tab nor under the info.
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.search_ad)).getChildCount());
        // Row 31 is the last of the 32 rows, where a banner would go.
        assertFalse(((ViewGroup) ScreenTaps.row(list, 31)).getChildAt(0) instanceof AdView);
        assertEquals(32, list.getAdapter().getItemCount());
        assertEquals("西单", ScreenTaps.rowText(list, 0, R.id.info_header_sub));
        assertEquals("Floor map", ScreenTaps.rowText(list, 5, R.id.info_station_title));
        assertEquals("Line 1", ScreenTaps.rowText(list, 7, R.id.info_line_name));
        // Each line badge keeps its own colour once the next line's row is bound.
        View lineOne = Rows.bind(list, 7).findViewById(R.id.info_line_icon);
        View lineTwo = Rows.bind(list, 19).findViewById(R.id.info_line_icon);
        assertEquals("Line 2", ((TextView) ((View) lineTwo.getParent()).findViewById(R.id.info_line_name)).getText().toString());
        assertEquals(RouteTextBuilder.getLineColor("BJ01"), ((GradientDrawable) lineOne.getBackground()).getColor().getDefaultColor());
        assertEquals(RouteTextBuilder.getLineColor("BJ02"), ((GradientDrawable) lineTwo.getBackground()).getColor().getDefaultColor());
        assertEquals("For Jianguomen", ScreenTaps.rowText(list, 9, R.id.info_way_name));
        assertEquals("05:34 ~ 23:34", ScreenTaps.rowText(list, 10, R.id.info_time_text));
        assertEquals("Weekend", ScreenTaps.rowText(list, 16, R.id.info_time_title));
        assertEquals("06:11 ~ 23:41", ScreenTaps.rowText(list, 16, R.id.info_time_text));

        ScreenTaps.tapRow(list, 16);
        TimetableFragment timetable = TestHost.shown(activity, TimetableFragment.class);
        // The timetable fragment's station, way and schedule fields are read directly.
        assertEquals("1 1 1", timetable.station + " " + timetable.way + " " + timetable.schedule);
        back();

        ScreenTaps.tapRow(list, 3);
        TextView text = TestHost.shown(activity, InfoTextFragment.class).getView().findViewById(R.id.info_text);
        assertEquals("Lift: exit B\nToilets: concourse\n\nTransfer: lines 1 and 2 share the platform\n\n", text.getText().toString());
        back();

        // Cleared so the next started activity is the one the floor map row opens.
        shadowOf(app).clearNextStartedActivities();
        ScreenTaps.tapRow(list, 5);
        Intent floor = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, floor.getAction());
        assertEquals("https://example.com/bj/floor/xidan.png", floor.getDataString());

        // Scrolling to 0 keeps the header row laid out, so list.findViewById finds its icons.
        list.scrollToPosition(0);
        ScreenTaps.settle();
        list.findViewById(R.id.info_header_arr_icon).performClick();
        ScreenTaps.settle();
        assertEquals("To: Xidan", ShadowToast.getTextOfLatestToast());
        // Besides the toast, the tap sets the shared arrival station.
        assertEquals("BJS0002", AppState.arrivalStation.code);

        list.findViewById(R.id.info_header_metro_icon).performClick();
        ScreenTaps.settle();
        MetroView diagram = TestHost.shown(activity, MetroOverviewFragment.class).getView().findViewById(R.id.sub_metro_view);
        // ready waits for the image to load; shows then draws through the one-second zoom and
        // checks that source point (280, 330) is on screen at scale 1.
        ScreenTaps.ready(diagram);
        assertTrue(ScreenTaps.shows(diagram, 280, 330));
        back();

        list.findViewById(R.id.info_header_map_icon).performClick();
        ScreenTaps.settle();
        StationMapFragment map = TestHost.shown(activity, StationMapFragment.class);
        CameraPosition camera = ((MapView) map.getView().findViewById(R.id.station_map_view)).getMap().getCameraPosition();
        // Coordinates are compared within 1e-6 degrees; the zoom must be exactly 17.
        assertEquals(39.9076, camera.target.latitude, 1e-6);
        assertEquals(116.3744, camera.target.longitude, 1e-6);
        assertEquals(17f, camera.zoom, 0f);
    }

    /** A station with two info labels and one way; from the second launch the banners the config asks for. */
    @Test
    public void fuxingmenRowsAndBanners() {
        // commit writes synchronously, so start already reads a use count of 1 and both config
        // flags.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("KEY_APP_USE_202005", 1)
                .putInt("KEY_CONFIG_SEARCH_202005", 1).putInt("KEY_CONFIG_INFO_202005", 1).commit();
        RecyclerView list = open("fuxing");
        // 13 rows, with the banner row last at index 12.
        assertEquals(13, list.getAdapter().getItemCount());
        assertEquals("Facilities", ScreenTaps.rowText(list, 3, R.id.info_station_title));
        assertEquals("For Jianguomen", ScreenTaps.rowText(list, 7, R.id.info_way_name));
        assertEquals("06:00 ~ 23:30", ScreenTaps.rowText(list, 9, R.id.info_time_text));
        assertTrue(((ViewGroup) activity.findViewById(R.id.search_ad)).getChildAt(0) instanceof AdView);
        assertTrue(((ViewGroup) ScreenTaps.row(list, 12)).getChildAt(0) instanceof AdView);
    }
}
