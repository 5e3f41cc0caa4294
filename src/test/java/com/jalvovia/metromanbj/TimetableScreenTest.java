package com.jalvovia.metromanbj;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gjiazhe.wavesidebar.WaveSideBar;
import com.jalvovia.metromanbj.ui.station.StationFragment;
import com.jalvovia.metromanbj.ui.station.StationInfoFragment;
import com.jalvovia.metromanbj.ui.station.TimetableFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A station's departures by hour for one direction, the side index of hours, the schedule chooser. */
@RunWith(RobolectricTestRunner.class)
public class TimetableScreenTest {
    /** Touches the side bar on its k-th of n items. */
    private static void index(WaveSideBar bar, int k, int n) {
        // Splits the bar's height inside its padding into n equal slots and taps the middle of
        // slot k. With k = 7 of 19, the tap lands at paddingTop + 7.5 slot heights.
        float item = (bar.getHeight() - bar.getPaddingTop() - bar.getPaddingBottom()) / (float) n;
        ScreenTaps.tap(bar, bar.getWidth() / 2f, bar.getPaddingTop() + item * (k + 0.5f));
    }

    @Test
    public void fuxingmenEastboundByHourWithIndexAndSchedules() {
        MainActivity activity = TestHost.start();
        ScreenTaps.tab(activity, 3);
        StationFragment tab = TestHost.shown(activity, StationFragment.class);
        ((SearchView) tab.getView().findViewById(R.id.toolbar_search)).setQuery("fuxing", false);
        ScreenTaps.settle();
        ScreenTaps.tapRow((RecyclerView) tab.getView().findViewById(R.id.station_recycler_view), 1);
        StationInfoFragment info = TestHost.shown(activity, StationInfoFragment.class);
        ScreenTaps.tapRow((RecyclerView) info.getView().findViewById(R.id.info_recycler_view), 7);

        View screen = TestHost.shown(activity, TimetableFragment.class).getView();
        RecyclerView list = screen.findViewById(R.id.timetable_recycler_view);
        WaveSideBar bar = screen.findViewById(R.id.timetable_side_bar);
        assertEquals("Fuxingmen", ScreenTaps.rowText(list, 0, R.id.timetable_header_station));
        assertEquals("Line 1 | For Jianguomen", ScreenTaps.rowText(list, 0, R.id.timetable_header_direction));
        assertEquals("Weekday", ScreenTaps.rowText(list, 0, R.id.timetable_header_schedule_name));
        // 05:30-23:30 every 10 minutes: hours 5 to 23, one row of minutes each.
        assertEquals(1 + 19 * 2, list.getAdapter().getItemCount());
        // Row 2 holds hour 5's minutes 30, 40 and 50, so slot 3 is "50" and slot 4 is empty. Row
        // 38 is hour 23: 00, 10, 20, 30, so slot 3 there is "20".
        assertEquals("5:00", ScreenTaps.rowText(list, 1, R.id.timetable_hour));
        assertEquals("50", ScreenTaps.rowText(list, 2, R.id.timetable_minute_3));
        assertEquals("", ScreenTaps.rowText(list, 2, R.id.timetable_minute_4));
        assertEquals("20", ScreenTaps.rowText(list, 38, R.id.timetable_minute_3));

        index(bar, 7, 19);
        LinearLayoutManager rows = (LinearLayoutManager) list.getLayoutManager();
        // Slot 7 is hour 5 + 7 = 12, whose hour row is 1 + 7 × 2 = 15, and the list is scrolled to
        // put it first.
        assertEquals(15, rows.findFirstVisibleItemPosition());
        assertEquals("12:00", ScreenTaps.rowText(list, 15, R.id.timetable_hour));

        // Scrolls back so header row 0 is laid out again and its schedule view can be found and
        // clicked.
        list.scrollToPosition(0);
        ScreenTaps.settle();
        list.findViewById(R.id.timetable_header_schedule).performClick();
        // Item 1 of the schedule dialog is the weekend schedule.
        ScreenTaps.choose(ScreenTaps.dialog(), 1);
        assertEquals("Weekend", ScreenTaps.rowText(list, 0, R.id.timetable_header_schedule_name));
        // 06:00-23:30 every 15 minutes: hours 6 to 23.
        assertEquals(1 + 18 * 2, list.getAdapter().getItemCount());
        // At 15-minute steps, hour 6 has 00, 15, 30 and 45, so slot 4 is "45".
        assertEquals("45", ScreenTaps.rowText(list, 2, R.id.timetable_minute_4));
        // The bar now has 18 items. Slot 8 is hour 6 + 8 = 14, at row 1 + 8 × 2 = 17.
        index(bar, 8, 18);
        assertEquals(17, rows.findFirstVisibleItemPosition());
        assertEquals("14:00", ScreenTaps.rowText(list, 17, R.id.timetable_hour));
    }
}
