package com.jalvovia.metromanbj;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvovia.metromanbj.adapter.TimetableAdapter;
import com.jalvovia.metromanbj.data.AppState;
import com.jalvovia.metromanbj.fragment.MainFragment;
import com.jalvovia.metromanbj.route.RouteTextBuilder;
import com.jalvovia.metromanbj.ui.station.StationInfoFragment;
import com.jalvovia.metromanbj.ui.station.TimetableFragment;

import app.planner.ServiceCalendar;
import app.planner.Timetable;
import app.planner.result.Itinerary;
import app.util.DateUtils;

import java.lang.reflect.Method;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 9: departures of one station and direction by hour, the schedule chooser, and the service calendar. */
@RunWith(RobolectricTestRunner.class)
public class TimetableTest {
    @Test
    public void timetableListsDeparturesByHourPerSchedule() {
        MainActivity activity = TestHost.start();
        MainFragment main = (MainFragment) activity.getSupportFragmentManager().getFragments().get(0);
        // Xidan's info page, then its BJ01A timetable at the first schedule, as RouteInfoAdapter opens it.
        main.q(StationInfoFragment.newInstance(1, 0));
        TestHost.idle();
        TestHost.shown(activity, StationInfoFragment.class).q(TimetableFragment.newInstance(1, 0, 0));
        TestHost.idle();
        TimetableFragment screen = TestHost.shown(activity, TimetableFragment.class);
        RecyclerView list = screen.getView().findViewById(R.id.timetable_recycler_view);
        TimetableAdapter adapter = (TimetableAdapter) list.getAdapter();
        assertEquals("Xidan | Line 1 | For Jianguomen | Weekday", Rows.text(list, 0));
        // Weekday: BJ01A leaves Fuxingmen 05:30-23:30 every 10 minutes and reaches Xidan 4 minutes later.
        assertEquals(List.of("5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19",
                "20", "21", "22", "23"), adapter.getHourLabels());
        assertEquals(39, adapter.getItemCount());
        assertEquals("5:00", Rows.text(list, 1));
        assertEquals("34 | 44 | 54", Rows.text(list, 2));
        assertEquals("04 | 14 | 24 | 34 | 44 | 54", Rows.text(list, 4));
        assertEquals("04 | 14 | 24 | 34", Rows.text(list, 38));
        assertEquals(3, adapter.positionOfHour("6"));

        // The schedule chooser: Weekend runs every 15 minutes from 06:00.
        RecyclerView.ViewHolder header = adapter.createViewHolder(list, 1);
        adapter.bindViewHolder(header, 0);
        header.itemView.findViewById(R.id.timetable_header_schedule).performClick();
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        choices.performItemClick(choices.getAdapter().getView(1, null, choices), 1, 1);
        TestHost.idle();
        adapter = (TimetableAdapter) list.getAdapter();
        assertEquals("Xidan | Line 1 | For Jianguomen | Weekend", Rows.text(list, 0));
        assertEquals(18, adapter.getHourLabels().size());
        assertEquals("6:00 | 04 | 19 | 34 | 49", Rows.text(list, 1) + " | " + Rows.text(list, 2));
        assertEquals("04 | 19 | 34", Rows.text(list, adapter.getItemCount() - 1));
    }

    @Test
    public void calendarPicksWorkdayHolidayAndBeforeHoliday() throws Exception {
        TestHost.start();
        Method categoryOf = ServiceCalendar.class.getDeclaredMethod("categoryOf", String.class);
        categoryOf.setAccessible(true);
        // 0..6 Sunday..Saturday; 7 workday.csv (a Saturday worked), 8 beforeholiday.csv, 9 holiday.csv.
        String[] dates = {"20200510", "20200511", "20200509", "20200430", "20200501", "20200502"};
        int[] categories = {0, 1, 7, 8, 9, 9};
        for (int index = 0; index < dates.length; index++) {
            assertEquals(dates[index], categories[index], categoryOf.invoke(null, dates[index]));
        }
        // The first trains follow the category: weekday service (05:30) on the worked Saturday,
        // weekend service (06:00) on the Friday holiday.
        assertEquals("202005090530", plan("202005091200", 2).get(0).departureTime);
        assertEquals("202005010600", plan("202005011200", 2).get(0).departureTime);
        // Before 02:00 is the previous service day: arriving by Monday 01:00 takes Sunday's 15-minute runs.
        List<Itinerary> routes = plan("202005110100", 1);
        assertEquals("202005102330 202005102315", routes.get(0).departureTime + " " + routes.get(1).departureTime);
    }

    /** Fuxingmen -> Xidan (Line 1) at that time and search type. */
    private static List<Itinerary> plan(String when, int type) {
        AppState.departureStation = Timetable.findUnoByCode("BJS0001");
        AppState.arrivalStation = Timetable.findUnoByCode("BJS0002");
        AppState.searchDate = DateUtils.parseMinuteDate(when);
        AppState.searchTypeState = type;
        AppState.searchOptionState = 0;
        return RouteTextBuilder.loadRoutes();
    }
}
