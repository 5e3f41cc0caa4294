/*
 * Records a route id and two stop ids, with a HopPath built from copies of the given hops and
 * stats; the empty constructor sets every id to -1 and journey to null.
 */
package app.journey;

import app.planner.IntPair;
import java.util.List;

public class RouteSegment {

  public RouteSegment(final int rFrom, final int stationA, final int stationB, int mode, final  List<IntPair> hopList, final  RouteStats stats) {
    fromStop = stationA;
    toStop = stationB;
    routeId = rFrom;
    journey = new HopPath(hopList, stats);
  }

  public RouteSegment() {
    routeId = -1;
    fromStop = -1;
    toStop = -1;
    journey = null;
  };

  public int routeId;
  public  int fromStop;
  public  int toStop;
  public HopPath journey;
}
