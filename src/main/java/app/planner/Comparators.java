/*
 * Static three-way comparisons for planner types, each returning a negative, zero or positive int.
 * Plans, hop paths, segments, search states and stop refs all order first by compareTimeKeys on
 * their RouteStats, then break ties on hop, index or leg data. compareTimeKeys reads
 * ServiceCalendar.ascending and ServiceCalendar.variant, and the Itinerary comparisons read
 * ascending, so those statics must be set, as ServiceCalendar.parseCode does, before any sort
 * relies on them.
 */
package app.planner;

import app.planner.result.Itinerary;
import app.journey.HopPath;
import app.journey.IndexList;
import app.journey.RouteSegment;
import app.journey.RouteStats;
import app.journey.SearchState;
import app.journey.Snapshot;
import app.journey.StopRef;
import app.journey.TripPlan;
import java.util.Date;
import java.util.List;

public class Comparators {
  public static int compareDates(Date a, Date b) {
    return a.compareTo(b);
  }

  public static int compareFloats(float a, float b) {
    if (a < b) return -1;
    if (a > b) return 1;
    return 0;
  }

  public static int compareInts(int x, int y) {
    if (x < y) return -1;
    if (x > y) return 1;
    return 0;
  }

  public static int compareIntPairs(IntPair a, IntPair b) {
    int c = compareInts(a.primary, b.primary);
    return c == 0 ? compareInts(a.secondary, b.secondary) : c;
  }

  public static int comparePlans(TripPlan a, TripPlan b) {
    int c = compareTimeKeys(a.hopPath.stats, b.hopPath.stats);
    return c == 0 ? compareIndexLists(a.path, b.path) : c;
  }

  public static int comparePlanTimes(TripPlan a, TripPlan b) {
    return compareTimeKeys(a.hopPath.stats, b.hopPath.stats);
  }

  public static int comparePlanHops(TripPlan a, TripPlan b) {
    return compareIntPairLists(a.hopPath.hops, b.hopPath.hops);
  }

  public static int compareIndexLists(IndexList a, IndexList b) {
    // Orders by current first, then by list length. The element loop runs only when the lengths
    // are equal, so it never indexes past either list; for example, current 2 with [4,1] against
    // current 2 with [4,3] gives -1 at the second element.
    int c = compareInts(a.current, b.current);
    if (c == 0) c = compareInts(a.indices.size(), b.indices.size());
    if (c == 0) {
      for (int i = 0, s = a.indices.size(); i < s; i++) {
        c = compareInts(a.indices.get(i), b.indices.get(i));
        if (c != 0) return c;
      }
    }
    return c;
  }

  // Ordering depends on the search direction and the selected sort variant.
  public static int compareTimeKeys(RouteStats a, RouteStats b) {
    int c, d;
    // Ascending search: variant 1 ranks earliest arrival, then later departure (the negated date
    // comparison), then fewer transfers, then shorter distance. Variant 2 puts transfers first and
    // compares travel plus wait time before distance, and variant 3 puts distance first and
    // transfers last. With equal arrivals, a departing 08:10 against b at 08:00 gives compareDates
    // 1, negated to -1, so a sorts first.
    if (ServiceCalendar.ascending) {
      switch (ServiceCalendar.variant) {
        case 1:
          c = compareDates(a.arrival, b.arrival);
          if (c == 0) c = compareDates(a.departure, b.departure) * -1;
          if (c == 0) c = compareInts(a.transfers, b.transfers);
          if (c != 0) return c;
          d = a.distance;
          return compareInts(d, b.distance);
        case 2:
          d = a.travelTime + a.waitTime;
          c = b.travelTime + b.waitTime;
          int e, f;
          e = compareInts(a.transfers, b.transfers);
          if (e == 0) e = compareDates(a.arrival, b.arrival);
          if (e == 0) e = compareDates(a.departure, b.departure) * -1;
          if (e == 0) e = compareInts(d, c);
          if (e != 0) return e;
          f = a.distance;
          return compareInts(f, b.distance);
        case 3:
          d = a.travelTime + a.waitTime;
          c = b.travelTime + b.waitTime;
          int g;
          g = compareInts(a.distance, b.distance);
          if (g == 0) g = compareDates(a.arrival, b.arrival);
          if (g == 0) g = compareDates(a.departure, b.departure) * -1;
          if (g == 0) g = compareInts(d, c);
          if (g != 0) return g;
          return compareInts(a.transfers, b.transfers);
      }
      // Any variant other than 1 to 3, including the initial -1, makes every pair compare equal.
      return 0;
    } else {
      // Descending search mirrors the ascending cases but tests the negated departure before
      // arrival, so later departures come first.
      switch (ServiceCalendar.variant) {
        case 1:
          c = compareDates(a.departure, b.departure) * -1;
          if (c == 0) c = compareDates(a.arrival, b.arrival);
          if (c == 0) c = compareInts(a.transfers, b.transfers);
          if (c != 0) return c;
          d = a.distance;
          return compareInts(d, b.distance);
        case 2:
          d = a.travelTime + a.waitTime;
          c = b.travelTime + b.waitTime;
          int h, j;
          h = compareInts(a.transfers, b.transfers);
          if (h == 0) h = compareDates(a.departure, b.departure) * -1;
          if (h == 0) h = compareDates(a.arrival, b.arrival);
          if (h == 0) h = compareInts(d, c);
          if (h != 0) return h;
          j = a.distance;
          return compareInts(j, b.distance);
        case 3:
          d = a.travelTime + a.waitTime;
          c = b.travelTime + b.waitTime;
          int k, m;
          k = compareInts(a.distance, b.distance);
          if (k == 0) k = compareDates(a.departure, b.departure) * -1;
          if (k == 0) k = compareDates(a.arrival, b.arrival);
          if (k == 0) k = compareInts(d, c);
          if (k != 0) return k;
          m = a.transfers;
          return compareInts(m, b.transfers);
      }
    }
    return 0;
  }

  public static int compareSegments(RouteSegment a, RouteSegment b) {
    return compareHopPaths(a.journey, b.journey);
  }

  public static int compareIntPairLists(List<IntPair> a, List<IntPair> b) {
    // Compares pairwise over the common prefix, primary then secondary, and only then by length,
    // so a list that is a prefix of a longer one sorts first: [(1,2)] against [(1,2),(0,0)] gives
    // -1.
    int s = (a.size() < b.size() ? a.size() : b.size());

    for (int i = 0; i < s; i++) {
      int c = compareIntPairs(a.get(i), b.get(i));
      if (c != 0) return compareIntPairs(a.get(i), b.get(i));
    }

    return compareInts(a.size(), b.size());
  }

  public static int compareHopPaths(HopPath a, HopPath b) {
    int c = compareTimeKeys(a.stats, b.stats);
    return c == 0 ? compareIntPairLists(a.hops, b.hops) : c;
  }

  public static int compareStates(SearchState a, SearchState b) {
    // If either state is null the result is 0, so a null ties with everything. Otherwise ties on
    // time keys are broken by the last leg's primary value and then its secondary value.
    int c = 0;
    if (a != null && b != null) {
      c = compareTimeKeys(a.stats, b.stats);
      if (c == 0) c = compareInts(a.lastLeg.primary, b.lastLeg.primary);
      if (c == 0) c = compareInts(a.lastLeg.secondary, b.lastLeg.secondary);
      return c;
    }
    return c;
  }

  public static int compareSnapshots(Snapshot a, Snapshot b) {
    int c;
    c = compareStates(a.state, b.state);
    // Once states and leg counts match, only each leg's secondary value is compared, so legs that
    // differ only in primary leave the snapshots equal.
    if (c == 0) c = compareInts(a.legs.size(), b.legs.size());
    if (c == 0) {
      for (int i = 0, s = a.legs.size(); i < s; i++) {
        IntPair x = a.legs.get(i);
        IntPair y = b.legs.get(i);
        c = compareInts(x.secondary, y.secondary);
        if (c != 0) return c;
      }
    }
    return c;
  }

  public static int compareStopRefs(StopRef a, StopRef b) {
    return compareStates(a.state, b.state);
  }

  public static int compareStrings(String a, String b) {
    return a.compareTo(b);
  }

  public static int compareSchedules(Itinerary a, Itinerary b) {
    int c;
    // Times are compared as strings, character by character. Transfers go through
    // Integer.parseInt, which throws NumberFormatException on non-numeric text.
    if (ServiceCalendar.ascending) {
      c = compareStrings(a.arrivalTime, b.arrivalTime);
      if (c == 0) c = compareStrings(a.departureTime, b.departureTime) * -1;
      if (c == 0) c = compareInts(Integer.parseInt(a.transfers), Integer.parseInt(b.transfers));
    } else {
      c = compareStrings(a.departureTime, b.departureTime) * -1;
      if (c == 0) c = compareStrings(a.arrivalTime, b.arrivalTime);
      if (c == 0) c = compareInts(Integer.parseInt(a.transfers), Integer.parseInt(b.transfers));
    }
    if (c == 0) {
      // The fare counts only when both split on '-' into exactly two parts, and its first part is
      // parsed as a float: '3.5-7' against '4-8' gives -1. Any other shape leaves the result at 0.
      String[] ax = a.fare.split("-"), bx = b.fare.split("-");
      if (ax.length == 2 && bx.length == 2)
        c = compareFloats(Float.parseFloat(ax[0]), Float.parseFloat(bx[0]));
    }
    return c;
  }

  public static int compareSchedulesAlt(Itinerary a, Itinerary b) {
    int c;
    if (ServiceCalendar.ascending) {
      // Uses the same keys as compareSchedules, but transfers rank ahead of both times in either
      // direction.
      c = compareInts(Integer.parseInt(a.transfers), Integer.parseInt(b.transfers));
      if (c == 0) c = compareStrings(a.arrivalTime, b.arrivalTime);
      if (c == 0) c = compareStrings(a.departureTime, b.departureTime) * -1;
    } else {
      c = compareInts(Integer.parseInt(a.transfers), Integer.parseInt(b.transfers));
      if (c == 0) c = compareStrings(a.departureTime, b.departureTime) * -1;
      if (c == 0) c = compareStrings(a.arrivalTime, b.arrivalTime);
    }
    if (c == 0) {
      String[] ax = a.fare.split("-"), bx = b.fare.split("-");
      if (ax.length == 2 && bx.length == 2)
        c = compareFloats(Float.parseFloat(ax[0]), Float.parseFloat(bx[0]));
    }
    return c;
  }
}
