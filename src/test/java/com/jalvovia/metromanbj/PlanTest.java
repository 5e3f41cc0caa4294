package com.jalvovia.metromanbj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.jalvovia.metromanbj.data.AppState;
import com.jalvovia.metromanbj.ui.fragment.ResultFragment;
import com.jalvovia.metromanbj.ui.fragment.SearchFragment;

import app.planner.Timetable;
import app.planner.result.Itinerary;
import app.planner.result.Leg;
import app.records.WideRecord;
import app.util.DateUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Route planning on the sample network (times, fares and distances). */
@RunWith(RobolectricTestRunner.class)
public class PlanTest {
    /** A station the sample data does not hold. */
    private static final WideRecord UNKNOWN = new WideRecord("BJS0099" + "<,>".repeat(12));

    /** "dep-arr transfers fare metres: way from-to dep-arr, ..." with times as HHmm. */
    private static String describe(Itinerary route) {
        // Times are yyyyMMddHHmm, so substring(8) keeps HHmm: "202005110800" gives "0800".
        StringBuilder text = new StringBuilder(route.departureTime.substring(8) + "-" + route.arrivalTime.substring(8)
                + " transfers " + route.transfers + " fare " + route.fare + " " + route.distance + " m:");
        for (Leg leg : route.legs) {
            // The first leg is found by identity and gets a space; every later leg gets ", ".
            text.append(leg == route.legs.get(0) ? " " : ", ").append(leg.routeName).append(' ').append(leg.fromStation)
                    .append('-').append(leg.toStation).append(' ').append(leg.departureTime.substring(8)).append('-')
                    .append(leg.arrivalTime.substring(8));
        }
        return text.toString();
    }

    private static List<String> departures(List<Itinerary> routes) {
        List<String> times = new ArrayList<>();
        for (Itinerary route : routes) {
            times.add(route.departureTime.substring(8));
        }
        return times;
    }

    @Test
    public void departAtAndArriveByPlanChangesOfLine() {
        TestHost.start();
        // Xinjiekou -> Dongsi, Monday 08:00: Line 2, Line 1, Line 3 with 3-minute changes; 3710+3730+1790+2x200 m.
        List<Itinerary> routes = TestHost.plan("BJS0005", "BJS0007", "202005110800", 0, 0);
        assertEquals("0800-0836 transfers 2 fare 4 9630 m: BJ02A BJS0005-BJS0002 0800-0807,"
                + " BJ01A BJS0002-BJS0003 0814-0821, BJ03B BJS0003-BJS0007 0832-0836", describe(routes.get(0)));
        // Six routes, one for each 10-minute run.
        assertEquals(List.of("0800", "0810", "0820", "0830", "0840", "0850"), departures(routes));
        // Arrive by 09:00: the latest run first (BJ03B reaches Dongsi at 08:56), then earlier ones.
        routes = TestHost.plan("BJS0005", "BJS0007", "202005110900", 1, 0);
        assertEquals("0820-0856 transfers 2 fare 4 9630 m: BJ02A BJS0005-BJS0002 0820-0827,"
                + " BJ01A BJS0002-BJS0003 0834-0841, BJ03B BJS0003-BJS0007 0852-0856", describe(routes.get(0)));
        // Arrive-by lists the latest departure first, then goes back 10 minutes each time.
        assertEquals(List.of("0820", "0810", "0800", "0750", "0740", "0730"), departures(routes));
        // Fuxingmen -> Xuanwumen: ready at Xidan 08:07 after the change, BJ02A leaves Xidan at 08:07; 2.39 km costs 3.
        routes = TestHost.plan("BJS0001", "BJS0006", "202005110800", 0, 0);
        // The 2590 m is the 2.39 km ride plus one 200 m change.
        assertEquals("0800-0810 transfers 1 fare 3 2590 m: BJ01A BJS0001-BJS0002 0800-0804,"
                + " BJ02A BJS0002-BJS0006 0807-0810", describe(routes.get(0)));
    }

    @Test
    public void firstAndLastTrainOfTheDay() {
        TestHost.start();
        // The clock time is ignored: the first run leaves Xinjiekou 05:30; the last one that still makes both
        // changes leaves 23:00 (BJ03B's last run leaves Dongdan 23:32).
        List<Itinerary> routes = TestHost.plan("BJS0005", "BJS0007", "202005110800", 2, 0);
        assertEquals("0530-0606 transfers 2 fare 4 9630 m: BJ02A BJS0005-BJS0002 0530-0537,"
                + " BJ01A BJS0002-BJS0003 0544-0551, BJ03B BJS0003-BJS0007 0602-0606", describe(routes.get(0)));
        // The first 12 characters keep the given date, 20200511, together with the first run's
        // time.
        assertEquals("202005110530", routes.get(0).departureTime.substring(0, 12));
        routes = TestHost.plan("BJS0005", "BJS0007", "202005110800", 3, 0);
        assertEquals("2300-2336 transfers 2 fare 4 9630 m: BJ02A BJS0005-BJS0002 2300-2307,"
                + " BJ01A BJS0002-BJS0003 2314-2321, BJ03B BJS0003-BJS0007 2332-2336", describe(routes.get(0)));
        // Last-train results also go back 10 minutes at a time from the last run.
        assertEquals(List.of("2300", "2250", "2240", "2230", "2220", "2210"), departures(routes));
    }

    @Test
    public void arriveBySortsByTimeOrByTransfers() {
        TestHost.start();
        // Jianguomen -> Dongdan, Sunday (15-minute service), arrive by 08:20: BJ01B direct, or walking to
        // Beijing Railway Station and BJ03B. By time the latest departure leads; by transfers the walk
        // counts as a change and goes last. (Depart-at sorting: searchTabChecksStationsAndOpensResults.)
        assertEquals(List.of("0815", "0804", "0800", "0749", "0745", "0734"),
                departures(TestHost.plan("BJS0004", "BJS0003", "202005100820", 1, 0)));
        // Sorted by transfers, the direct runs come first and the 08:04 walk route goes last.
        assertEquals(List.of("0815", "0800", "0745", "0730", "0715", "0804"),
                departures(TestHost.plan("BJS0004", "BJS0003", "202005100820", 1, 1)));
    }

    @Test
    public void sameOrUnknownStationGivesNoRoute() {
        TestHost.start();
        WideRecord xidan = Timetable.findUnoByCode("BJS0002");
        // All four search types give nothing for the same station or an unknown one at either end.
        for (int type = 0; type < 4; type++) {
            assertEquals(0, TestHost.plan(xidan, xidan, "202005110800", type, 0).size());
            assertEquals(0, TestHost.plan(UNKNOWN, xidan, "202005110800", type, 0).size());
            assertEquals(0, TestHost.plan(xidan, UNKNOWN, "202005110800", type, 0).size());
        }
    }

    @Test
    public void searchTabChecksStationsAndOpensResults() {
        MainActivity activity = TestHost.start();
        View search = TestHost.shown(activity, SearchFragment.class).getView().findViewById(R.id.search_search);
        search.performClick();
        // The departure is checked first, then the arrival, then whether the two are the same.
        assertEquals("Please choose a departure station.", ShadowToast.getTextOfLatestToast());
        // The station and time screens set these.
        AppState.departureStation = Timetable.findUnoByCode("BJS0004");
        search.performClick();
        assertEquals("Please choose an arrival station.", ShadowToast.getTextOfLatestToast());
        AppState.arrivalStation = Timetable.findUnoByCode("BJS0004");
        search.performClick();
        assertEquals("The departure and arrival stations are the same.", ShadowToast.getTextOfLatestToast());
        AppState.arrivalStation = Timetable.findUnoByCode("BJS0003");
        AppState.searchTypeState = 0;
        // 2020-05-10 is a Sunday, so the 15-minute Sunday service applies.
        AppState.searchDate = DateUtils.parseMinuteDate("202005100801");
        AppState.searchOptionState = 0;
        search.performClick();
        TestHost.idle();

        ResultFragment result = TestHost.shown(activity, ResultFragment.class);
        RecyclerView list = result.getView().findViewById(R.id.result_recycler_view);
        // Sunday 08:01: walking to Beijing Railway Station and BJ03B (08:17) beats BJ01B (08:19).
        assertEquals(8, list.getAdapter().getItemCount());
        String walk = "1 | 08:04 → 08:17  (13 min) | Transfers: 0 time(s)  Fare: ¥3  1.7km | Dep→Beijing Railway Station→Arr";
        assertEquals(walk, Rows.text(list, 1));
        assertEquals("2 | 08:15 → 08:19  (4 min) | Transfers: 0 time(s)  Fare: ¥3  1.5km | Dep→Arr", Rows.text(list, 2));
        // "Fewest transfers" reloads the routes: the walk counts as a change and goes last.
        result.getView().findViewById(R.id.result_transfer_radio).performClick();
        TestHost.idle();
        assertEquals(1, AppState.searchOptionState);
        assertEquals("1 | 08:15 → 08:19  (4 min) | Transfers: 0 time(s)  Fare: ¥3  1.5km | Dep→Arr", Rows.text(list, 1));
        // The walk route moves from row 1 to row 6 and takes the number 6.
        assertEquals(walk.replace("1 |", "6 |"), Rows.text(list, 6));

        activity.onBackPressed();
        TestHost.idle();
        AppState.departureStation = UNKNOWN;
        search.performClick();
        TestHost.idle();
        assertEquals("No route was found.", ShadowToast.getTextOfLatestToast());
        list = TestHost.shown(activity, ResultFragment.class).getView().findViewById(R.id.result_recycler_view);
        // No route still shows the two rows that are not routes.
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(AppState.routeList.isEmpty());
    }
}
