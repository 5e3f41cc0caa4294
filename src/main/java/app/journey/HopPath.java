/*
 * Turns a chain of timetable links into a list of hops while a RouteStats adds up the totals for
 * the same legs. The IndexList's current value is the starting link id, and its indices are
 * transfer ids. Each transfer is resolved through Timetable to the next link, charged to
 * stats.extendLeg, and appended as a pair of way id (the link's first field) and a link field.
 * ServiceCalendar.ascending selects the transfer lookup and the link field used, and
 * ServiceCalendar.variant selects whether repeated ways are merged.
 */
package app.journey;

import app.planner.IntPair;
import app.planner.ServiceCalendar;
import app.planner.Timetable;
import app.records.IndexedNumbers;
import app.records.TimeTable;
import java.util.ArrayList;
import java.util.List;

public class HopPath {

  public HopPath(final IndexList wayIds) {
    
    // A fresh RouteStats starts both dates at ServiceCalendar.serviceDate, which the dated variant
    // measures from.
    stats = new RouteStats();
    hops = new ArrayList<IntPair>();
    TimeTable timeTable,nextTime;

    int linkId = wayIds.current;

    timeTable = Timetable.getLink(linkId);

    // If the first leg fails, the constructor returns with hops empty.
    if (!stats.initLeg(linkId))
      return;

    int lastWayId = timeTable.first;
 
    if (!ServiceCalendar.ascending) {
      int mode;
      mode=ServiceCalendar.variant;

      // Descending order pairs each way id with the link's third field; the ascending branch uses
      // the second.
      addHop(lastWayId, timeTable.third);
      IndexedNumbers connection= null;

      var hopIx = wayIds.indices.iterator();

      switch (mode) {
      case 1:
        while (hopIx.hasNext()) {
          int ix = hopIx.next();

          // Descending order resolves each index with getTransferTo and takes the next link from
          // the transfer's first field.
          connection = Timetable.getTransferTo(ix);
          nextTime = Timetable.getLink(connection.first);
          
          if (!stats.extendLeg(connection.id,nextTime.id)) {
            // Any failed leg empties hops, so an empty list marks failure; stats keeps the totals
            // added before that leg.
            hops.clear();
            return;
          }
          
          lastWayId = nextTime.first;
          addHop(lastWayId, nextTime.third);
        }
        break;
      default:
        while (hopIx.hasNext()) {
          int ix = hopIx.next();

          connection = Timetable.getTransferTo(ix);
          nextTime = Timetable.getLink(connection.first);

          if (!stats.extendLeg(connection.id,nextTime.id)) {
            hops.clear();
            return;
          }
          int next = nextTime.first;
          // Outside the dated variant, consecutive hops on the same way are merged into one.
          if (lastWayId != next) {
            addHop(next, nextTime.third);
            lastWayId = nextTime.first;
          }
        }
      }

     } else {

      int mode;
      mode=ServiceCalendar.variant;

      addHop(lastWayId, timeTable.second);

      IndexedNumbers connection= null;
      var hopIx = wayIds.indices.iterator();

      switch (mode) {
      case 1:
        while (hopIx.hasNext()) {
          int ix = hopIx.next();

          // Ascending order uses getTransferFrom and takes the next link from the transfer's
          // second field instead.
          connection = Timetable.getTransferFrom(ix);
          nextTime = Timetable.getLink(connection.second);
          if (!stats.extendLeg(connection.id,nextTime.id)) {
            hops.clear();
            return;
          }
          
          // The dated variant records every leg, even when the way repeats.
          addHop(nextTime.first, nextTime.second);
          lastWayId = nextTime.first;
        }
        break;
      default:
        while (hopIx.hasNext()) {
          int ix = hopIx.next();

          connection = Timetable.getTransferFrom(ix);
          nextTime = Timetable.getLink(connection.second);

          if (!stats.extendLeg(connection.id,nextTime.id)) {
            hops.clear();
            return;
          };

          int next = nextTime.first;
          // Example: a start on way 4 followed by links on ways 4, 4, 7 adds only one more hop,
          // for way 7.
          if (lastWayId != next) {
            addHop(next, nextTime.second);
            lastWayId = nextTime.first;
          }
        }
      }
    }
  };

  public HopPath(final  List<IntPair> hopList, final  RouteStats stats1) {

    hops = new ArrayList<IntPair>(hopList.size());
    for (IntPair hop : hopList) {
      hops.add(new IntPair(hop));
    }
    stats = new RouteStats(stats1);
  };

  public HopPath(final HopPath hopPath) {
  hops = new ArrayList<IntPair>(hopPath.hops.size());
  for (IntPair hop : hopPath.hops) {
    hops.add(new IntPair(hop));
  }
  stats = new RouteStats(hopPath.stats);
};

  public void addHop(int i1, int i2) {
    var m = new IntPair(i1,i2);
    hops.add(m);
  }

  public List<IntPair> hops;
  public RouteStats stats;
}
