/*
 * Robolectric tests that open a planned route from the results list and check the route screen.
 * openRoute saves a search in the default shared preferences, starts the activity, presses search
 * and opens the numbered result; tapResult can then open other rows from that same list. The
 * helpers press buttons inside list rows and use the share menu. They also read the route map's
 * markers, the colours kept in the map object's overlays and the diagram's pin lists through
 * ScreenTaps.field. All checks run on the sample network with the saved 08:00 search from
 * Fuxingmen to Jianguomen.
 */
package com.jalvovia.metromanbj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PointF;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.jalvovia.metromanbj.fragment.map.RouteMapFragment;
import com.jalvovia.metromanbj.ui.fragment.ResultFragment;
import com.jalvovia.metromanbj.ui.fragment.RouteFragment;
import com.jalvovia.metromanbj.ui.fragment.SearchFragment;
import com.jalvovia.metromanbj.ui.search.MetroOverviewFragment;
import com.jalvovia.metromanbj.ui.station.StationInfoFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A route's legs and stop times, previous/next, sharing, the city map and the diagram. */
@RunWith(RobolectricTestRunner.class)
public class RouteDetailTest {
    private static final int RED = Color.parseColor("#C23A30");
    /**
     * Used to read the activities started by sharing and to reach the preferences openRoute
     * writes.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Assigned by openRoute; the other helpers look up the fragments shown through it.
     */
    private MainActivity activity;

    @Test
    public void showsStepsSharesAndDrawsARoute() throws Exception {
        // Row 0 is the header with the route buttons; rows 1 to 3 are the departure station, the
        // single leg and the arrival station.
        RecyclerView rows = openRoute(1); // Mon 2020-06-01 08:00, Fuxingmen -> Jianguomen
        assertEquals("Route 1 - 06/01", title());
        assertEquals(Arrays.asList("08:00 | Fuxingmen", "Line 1\nFor Jianguomen\n15 min  |  6.7km", "08:15 | Jianguomen"),
                Rows.all(rows).subList(1, 4));
        // Opening the leg's stop times inserts its stops after the leg row, so Xidan, Dongdan and
        // Jianguomen fill rows 3 to 5; closing them brings the count back to 4.
        click(rows, 2, R.id.route_line_time_open);
        assertEquals(Arrays.asList("08:04 | Xidan", "08:11 | Dongdan", "08:15 | Jianguomen"), Rows.all(rows).subList(3, 6));
        click(rows, 2, R.id.route_line_time_close);
        assertEquals(4, rows.getAdapter().getItemCount());

        click(rows, 0, R.id.route_header_prev); // the first route has none before it
        click(rows, 0, R.id.route_header_next);
        // Previous and next replace the route fragment, so the list must be looked up again before
        // it is read.
        rows = TestHost.shown(activity, RouteFragment.class).getView().findViewById(R.id.route_recycler_view);
        assertEquals("Route 2 - 06/01", title());
        assertTrue(Rows.all(rows).get(0).startsWith("08:10 → 08:25  (15 min)"));
        click(rows, 0, R.id.route_header_prev);
        rows = TestHost.shown(activity, RouteFragment.class).getView().findViewById(R.id.route_recycler_view);
        assertEquals("Route 1 - 06/01", title());

        // Choice 0 starts an SMS whose whole body is compared: stations, times, the line, and a
        // summary with transfers, fare and distance.
        share(0);
        Intent sms = shadowOf(app).getNextStartedActivity();
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        assertEquals("MetroMan\n2020/06/01\n■Fuxingmen\n↓ 08:00--08:15\n↓ Line 1(For Jianguomen)\n■Jianguomen\n---\n"
                + "Transfers: 0 time(s)  Fare: ¥4  6.7km", sms.getStringExtra("sms_body"));
        // Choice 1 starts an intent that carries the mail intent in EXTRA_INTENT, so the mail
        // intent is unwrapped before it is checked.
        share(1);
        Intent mail = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The mailto URI is decoded before its subject and body prefix are compared.
        assertTrue(Uri.decode(mail.getDataString()).startsWith("mailto:?subject=[MetroMan]Fuxingmen→Jianguomen&body=MetroMan\n"));

        // Every stop gets a marker, the passed Xidan and Dongdan included, and each hop gets a
        // line, so four stops give three lines.
        click(rows, 0, R.id.route_header_map);
        assertEquals("Fuxingmen 39.9072 116.3569, Xidan 39.9076 116.3744, Dongdan 39.908 116.4181, "
                + "Jianguomen 39.9087 116.4357", markers());
        assertEquals(Arrays.asList(RED, RED, RED), lineColours());
        // The close button leaves the map, so the header buttons can be pressed next.
        activity.findViewById(R.id.close_fab).performClick();
        TestHost.idle();

        click(rows, 0, R.id.route_header_metro);
        // One pin per stop, all on one row of the diagram; a route on one line has no transfer
        // pins.
        assertEquals(Arrays.asList(new PointF(120, 330), new PointF(280, 330), new PointF(520, 330), new PointF(680, 330)),
                diagram("routePoints"));
        assertEquals(0, diagram("transferPoints").size());
    }

    /** The last route has no next; a walk leg and a leg with no stops between offer no stop times; transfers. */
    @Test
    public void lastRouteWalkLegTransfersAndStationInfo() throws Exception {
        // Result 6 is the last route, so next keeps the title at Route 6.
        RecyclerView rows = openRoute(6);
        click(rows, 0, R.id.route_header_next);
        assertEquals("Route 6 - 06/01", title());
        activity.onBackPressed();
        TestHost.idle();

        rows = tapResult(3); // 08:00 Line 1 -> Dongdan, Line 3 -> Beijing Railway Station, walk -> Jianguomen
        List<Integer> opens = new ArrayList<>();
        for (int position : new int[]{2, 5, 8}) {
            opens.add(ScreenTaps.row(rows, position).findViewById(R.id.route_line_time_open).getVisibility());
        }
        assertEquals(Arrays.asList(View.VISIBLE, View.GONE, View.GONE), opens);

        click(rows, 0, R.id.route_header_map);
        assertEquals("Fuxingmen 39.9072 116.3569, Xidan 39.9076 116.3744, Dongdan 39.908 116.4181, "
                + "Beijing Railway Station 39.9047 116.4272, Jianguomen 39.9087 116.4357", markers());
        assertEquals(Arrays.asList(RED, RED, Color.parseColor("#008E5A"), Color.parseColor("#9E9E9E")), lineColours());
        activity.onBackPressed();
        TestHost.idle();
        click(rows, 0, R.id.route_header_metro);
        // Transfer pins sit at the two change points in route order: 520, 330 is Dongdan, as in
        // the first test's route pins, and 600, 460 is Beijing Railway Station.
        assertEquals(Arrays.asList(new PointF(520, 330), new PointF(600, 460)), diagram("transferPoints"));
        activity.onBackPressed();
        TestHost.idle();

        // The info button on the departure station row opens station info with station 0 and from
        // 1.
        click(rows, 1, R.id.route_station_layout_info);
        assertEquals(Arrays.asList(0, 1), Arrays.asList(TestHost.shown(activity, StationInfoFragment.class).station,
                TestHost.shown(activity, StationInfoFragment.class).from));
    }

    /** Searches the saved Fuxingmen -> Jianguomen, depart at Mon 2020-06-01 08:00, and opens that result. */
    private RecyclerView openRoute(int number) {
        // commit writes at once, so the activity started next finds the saved search.
        // GregorianCalendar counts months from 0, so month 5 shows as 06 in the route titles.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("KEY_SEARCH_DEP_202005", "BJS0001").putString("KEY_SEARCH_ARR_202005", "BJS0004")
                .putLong("KEY_SEARCH_TIME_202005", new GregorianCalendar(2020, 5, 1, 8, 0).getTimeInMillis())
                .putInt("KEY_SEARCH_TYPE_202005", 0).commit();
        activity = TestHost.start();
        // Pressing search runs the saved search; idle lets the results fragment appear before a
        // row is tapped.
        TestHost.shown(activity, SearchFragment.class).getView().findViewById(R.id.search_search).performClick();
        TestHost.idle();
        return tapResult(number);
    }

    private RecyclerView tapResult(int number) {
        // The row number equals the route number in the title, since the first result row holds
        // route 1.
        ScreenTaps.tapRow(TestHost.shown(activity, ResultFragment.class).getView().findViewById(R.id.result_recycler_view), number);
        return TestHost.shown(activity, RouteFragment.class).getView().findViewById(R.id.route_recycler_view);
    }

    private static void click(RecyclerView rows, int position, int id) {
        // settle lets the click finish its work, such as a new fragment or dialog, before the next
        // step.
        ScreenTaps.row(rows, position).findViewById(id).performClick();
        ScreenTaps.settle();
    }

    private String title() {
        return Rows.text(TestHost.shown(activity, RouteFragment.class).getView().findViewById(R.id.toolbar_title));
    }

    private void share(int choice) {
        // The toolbar button opens the share menu; choice is the item index in it.
        TestHost.shown(activity, RouteFragment.class).getView().findViewById(R.id.toolbar_button).performClick();
        ScreenTaps.settle();
        ScreenTaps.choose(ScreenTaps.dialog(), choice);
    }

    private AMap map() {
        return ((MapView) TestHost.shown(activity, RouteMapFragment.class).getView().findViewById(R.id.route_map_view)).getMap();
    }

    private String markers() {
        List<String> markers = new ArrayList<>();
        for (Marker marker : map().getMapScreenMarkers()) {
            // Each marker becomes its title, latitude and longitude, joined with commas in the
            // order the map returns them.
            markers.add(marker.getTitle() + " " + marker.getPosition().latitude + " " + marker.getPosition().longitude);
        }
        return String.join(", ", markers);
    }

    /** The colours of the lines on the map stand-in (it keeps them, unread by the app). */
    private List<Object> lineColours() throws Exception {
        List<Object> colours = new ArrayList<>();
        // Reads the map object's overlays list, then each line's options and its colour field, by
        // reflection.
        for (Object line : (List<?>) ScreenTaps.field(map(), "overlays")) {
            colours.add(ScreenTaps.field(ScreenTaps.field(line, "options"), "color"));
        }
        return colours;
    }

    /** The points the diagram view draws pins at. */
    @SuppressWarnings("unchecked")
    private List<PointF> diagram(String points) throws Exception {
        // points names a field of the diagram view, such as routePoints or transferPoints, read by
        // reflection.
        return (List<PointF>) ScreenTaps.field(TestHost.shown(activity, MetroOverviewFragment.class).getView().findViewById(R.id.sub_metro_view), points);
    }
}
