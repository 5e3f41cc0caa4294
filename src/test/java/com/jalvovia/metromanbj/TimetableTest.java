package com.jalvovia.metromanbj;

import static org.junit.Assert.assertEquals;

import app.planner.ServiceCalendar;
import app.planner.Timetable;
import app.planner.result.Itinerary;
import app.records.TimeTable;

import java.lang.reflect.Method;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The service calendar that planning and the timetable screen rest on: the day category and the service day boundary. */
@RunWith(RobolectricTestRunner.class)
public class TimetableTest {
    @Test
    public void calendarPicksWorkdayHolidayAndBeforeHoliday() throws Exception {
        TestHost.start();
        // categoryOf is private, hence the reflection. It is static, so invoke gets a null target.
        Method categoryOf = ServiceCalendar.class.getDeclaredMethod("categoryOf", String.class);
        categoryOf.setAccessible(true);
        // 0..6 Sunday..Saturday; 7 workday.csv (a Saturday worked), 8 beforeholiday.csv, 9 holiday.csv.
        String[] dates = {"20200510", "20200511", "20200509", "20200430", "20200501", "20200502"};
        // Sunday 10 May, Monday 11 May, the worked Saturday 9 May, 30 April before the holiday,
        // then 1 and 2 May as holidays.
        int[] categories = {0, 1, 7, 8, 9, 9};
        for (int index = 0; index < dates.length; index++) {
            assertEquals(dates[index], categories[index], categoryOf.invoke(null, dates[index]));
        }
        // The first trains follow the category: weekday service (05:30) on the worked Saturday,
        // weekend service (06:00) on the Friday holiday.
        assertEquals("202005090530", TestHost.plan("BJS0001", "BJS0002", "202005091200", 2, 0).get(0).departureTime);
        assertEquals("202005010600", TestHost.plan("BJS0001", "BJS0002", "202005011200", 2, 0).get(0).departureTime);
        // Before 02:00 is the previous service day: arriving by Monday 01:00 takes Sunday's 15-minute runs.
        List<Itinerary> routes = TestHost.plan("BJS0001", "BJS0002", "202005110100", 1, 0);
        // Latest first: 23:30, then 23:15, a 15-minute run apart.
        assertEquals("202005102330 202005102315", routes.get(0).departureTime + " " + routes.get(1).departureTime);
    }

    /** A line with no service on the day is no first train through the walk to it. */
    @Test
    public void firstTrainSkipsALineWithoutServiceThatDay() {
        TestHost.start();
        for (TimeTable link : Timetable.links) {
            if (Timetable.getWay(link.first).lineId == 2) { // Line 3: no Sunday service
                link.firstList.set(0, -1);
                link.secondList.set(0, -1);
            }
        }
        // Jianguomen's first trains on Sunday are on Line 1: the search starts at 06:00, not before
        // midnight through the walk to Line 3.
        assertEquals("202005100600", TestHost.plan("BJS0004", "BJS0001", "202005101200", 2, 0).get(0).departureTime);
        // Where the search began: 06:00 on the Sunday itself.
        assertEquals("202005100600", ServiceCalendar.dateCode + ServiceCalendar.timeCode);
    }
}
