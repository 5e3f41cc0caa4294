package app.planner;

import app.records.IndexedLabel;
import app.util.DateUtils;
import java.util.Date;

public class ServiceCalendar {
  public static String code;
  public static String region;
  public static String lineCode;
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

  /**
   * Workdays (7) take precedence over days before holidays (8), which take precedence over
   * holidays (9); other dates fall back to their weekday.
   */
  static int categoryOf(String date) {
    return Timetable.workdays.contains(date)
        ? 7
        : Timetable.beforeHolidays.contains(date)
            ? 8
            : !Timetable.holidays.contains(date) ? DateUtils.weekdayOf(date) : 9;
  }

  public static int lookupIndex(String code) {
    // The first matching label wins; no match gives -1.
    for (IndexedLabel sof : Timetable.stations) if (sof.label.equals(code)) return sof.id;
    return -1;
  }

  public static void restoreServiceDate() {
    serviceDate = savedDate;
  }

  public static void restoreVariant() {
    variant = savedVariant;
  }

  public static void parseCode(String code) {
    // The code must have at least 32 characters after trimming, or the substring calls throw.
    ServiceCalendar.code = code.trim().toUpperCase();
    String rn, dt, ts, s0, s1, v;
    rn = ServiceCalendar.code.substring(0, 2);
    dt = ServiceCalendar.code.substring(2, 10);
    ts = ServiceCalendar.code.substring(10, 14);
    s0 = ServiceCalendar.code.substring(14, 21);
    s1 = ServiceCalendar.code.substring(21, 28);
    v = ServiceCalendar.code.substring(28, 32);
    region = rn;
    lineCode = dt;
    timeCode = ts;
    serviceDate = DateUtils.parseMinuteDate(lineCode + timeCode);
    firstStop = lookupIndex(s0);
    secondStop = lookupIndex(s1);
    version = 6;
    // The direction digit is shifted by one, so 0 to 3 become directions 1 to 4.
    direction = Integer.parseInt(v.substring(2, 3)) + 1;
    variant = Integer.parseInt(v.substring(3, 4));
    // Directions 3 and 4 discard the given time and restart from midnight of the date plus the
    // minimum or maximum travel time.
    if (direction == 3 || direction == 4) {
      int delta =
          (direction == 3
              ? Timetable.getMinTravelTime(firstStop, lineCode)
              : Timetable.getMaxTravelTime(secondStop, lineCode));
      serviceDate = DateUtils.parseMinuteDate(lineCode + "0000");
      serviceDate = DateUtils.addMinutes(serviceDate, delta);
      String date0 = DateUtils.formatMinute(serviceDate);
      lineCode = date0.substring(0, 8);
      timeCode = date0.substring(8, 12);
    }
    // A direction outside 1 to 4 leaves ascending at its previous value.
    if (direction == 1 || direction == 3) ascending = true;
    else if (direction == 2 || direction == 4) ascending = false;
    Date zero = DateUtils.parseMinuteDate("202001010000");
    epoch = zero;
    // Saved values let restoreServiceDate and restoreVariant undo later changes.
    savedDate = serviceDate;
    savedVariant = variant;
    // The service day starts at 02:00, so times before that belong to the previous day.
    String previous, current, next;
    // Minutes since the fixed midnight, modulo 1440, give the time of day; 01:30 gives 90, which
    // counts as the prior service day.
    long znow = DateUtils.minutesBetween(savedDate, zero) % 1440;
    if (znow < 120) {
      previous = DateUtils.formatCompactDate(DateUtils.addMinutes(serviceDate, -60 * 24 * 2));
      current = DateUtils.formatCompactDate(DateUtils.addMinutes(serviceDate, -60 * 24));
      next = lineCode;
    } else {
      previous = DateUtils.formatCompactDate(DateUtils.addMinutes(serviceDate, -60 * 24));
      current = lineCode;
      next = DateUtils.formatCompactDate(DateUtils.addMinutes(serviceDate, 60 * 24));
    }
    // The window runs from 02:00 of the current day to 02:00 of the next; categorize uses it.
    windowStart = DateUtils.parseMinuteDate(current + "0200");
    windowEnd = DateUtils.parseMinuteDate(next + "0200");
    previousCategory = categoryOf(previous);
    currentCategory = categoryOf(current);
    nextCategory = categoryOf(next);
  }
}
