/*
 * Holds the current query as process-wide static state. parseCode decodes a fixed-position query
 * code into region, date, time, stop indices, direction and sort variant, then derives the sort
 * direction and the service-day window. It also saves the date and variant so restoreServiceDate
 * and restoreVariant can undo later changes. categorize maps a date to the previous, current or
 * next day's category and needs parseCode to have run first, since the window bounds start null.
 */
package app.planner;

import app.records.IndexedLabel;
import app.util.DateUtils;
import java.util.Date;

public class ServiceCalendar {
  public static String code;
  public static String region;
  public static String dateCode;
  public static String timeCode;
  public static Date serviceDate;
  public static int firstStop = -1;
  public static int secondStop = -1;
  public static int version = -1;
  public static int direction = -1;
  public static int variant = -1;
  public static boolean ascending;
  public static Date epoch;
  private static Date savedDate;
  private static int savedVariant = -1;
  private static Date windowStart;
  private static Date windowEnd;
  private static int previousCategory = -1;
  private static int currentCategory = -1;
  private static int nextCategory = -1;

  public static void setServiceDate(Date date) {
    serviceDate = date;
  }

  public static void setVariant(int v) {
    variant = v;
  }

  static int categorize(Date d) {
    if (d.getTime() > windowEnd.getTime()) return nextCategory;
    if (d.getTime() < windowStart.getTime()) return previousCategory;
    return currentCategory;
  }

  static int categoryOf(String date) {
    // Checks workdays, then beforeHolidays, then holidays, so a date in several sets takes the
    // first match. Only dates in none of them fall back to DateUtils.weekdayOf.
    return Timetable.workdays.contains(date)
        ? 7
        : Timetable.beforeHolidays.contains(date)
            ? 8
            : !Timetable.holidays.contains(date) ? DateUtils.weekdayOf(date) : 9;
  }

  public static int lookupIndex(String code) {
    // Linear scan returning the id of the first station whose label matches exactly, or -1 when
    // none does.
    for (IndexedLabel station : Timetable.stations) if (station.label.equals(code)) return station.id;
    return -1;
  }

  public static void restoreServiceDate() {
    serviceDate = savedDate;
  }

  public static void restoreVariant() {
    variant = savedVariant;
  }

  public static void parseCode(String code) {
    ServiceCalendar.code = code.trim().toUpperCase();
    String regionPart, datePart, timePart, firstStationCode, secondStationCode, flags;
    // The fixed slices need a trimmed code of at least 32 characters: 2 region, 8 date, 4 time,
    // two 7-character station codes and 4 flags. A shorter code makes substring throw.
    regionPart = ServiceCalendar.code.substring(0, 2);
    datePart = ServiceCalendar.code.substring(2, 10);
    timePart = ServiceCalendar.code.substring(10, 14);
    firstStationCode = ServiceCalendar.code.substring(14, 21);
    secondStationCode = ServiceCalendar.code.substring(21, 28);
    flags = ServiceCalendar.code.substring(28, 32);
    region = regionPart;
    dateCode = datePart;
    timeCode = timePart;
    serviceDate = DateUtils.parseMinuteDate(dateCode + timeCode);
    firstStop = lookupIndex(firstStationCode);
    secondStop = lookupIndex(secondStationCode);
    version = 6;
    // The third flag digit plus one gives direction 1 to 10, and the fourth digit gives the
    // variant; a non-digit makes parseInt throw.
    direction = Integer.parseInt(flags.substring(2, 3)) + 1;
    variant = Integer.parseInt(flags.substring(3, 4));
    if (direction == 3 || direction == 4) {
      // For directions 3 and 4 the time is replaced by midnight of the date plus a minimum or
      // maximum travel time. dateCode and timeCode are then rewritten from that result, which may
      // fall on another day.
      int delta =
          (direction == 3
              ? Timetable.getMinTravelTime(firstStop, dateCode)
              : Timetable.getMaxTravelTime(secondStop, dateCode));
      serviceDate = DateUtils.parseMinuteDate(dateCode + "0000");
      serviceDate = DateUtils.addMinutes(serviceDate, delta);
      String dateTime = DateUtils.formatMinute(serviceDate);
      dateCode = dateTime.substring(0, 8);
      timeCode = dateTime.substring(8, 12);
    }
    // Any direction outside 1 to 4 leaves ascending at its previous value.
    if (direction == 1 || direction == 3) ascending = true;
    else if (direction == 2 || direction == 4) ascending = false;
    Date zero = DateUtils.parseMinuteDate("202001010000");
    epoch = zero;
    savedDate = serviceDate;
    savedVariant = variant;
    // The service day starts at 02:00, so times before that belong to the previous day.
    String previous, current, next;
    long minuteOfDay = DateUtils.minutesBetween(savedDate, zero) % 1440;
    if (minuteOfDay < 120) {
      previous = DateUtils.formatCompactDate(DateUtils.addMinutes(serviceDate, -60 * 24 * 2));
      current = DateUtils.formatCompactDate(DateUtils.addMinutes(serviceDate, -60 * 24));
      next = dateCode;
    } else {
      previous = DateUtils.formatCompactDate(DateUtils.addMinutes(serviceDate, -60 * 24));
      current = dateCode;
      next = DateUtils.formatCompactDate(DateUtils.addMinutes(serviceDate, 60 * 24));
    }
    // The three day categories are fixed here, so categorize needs only two time comparisons.
    windowStart = DateUtils.parseMinuteDate(current + "0200");
    windowEnd = DateUtils.parseMinuteDate(next + "0200");
    previousCategory = categoryOf(previous);
    currentCategory = categoryOf(current);
    nextCategory = categoryOf(next);
  }
}
