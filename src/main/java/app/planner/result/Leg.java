package app.planner.result;

import java.util.ArrayList;
import java.util.List;

/**
 * One ride of a route; stations are station codes, times "yyyyMMddHHmm", times holds one time per
 * intermediate station.
 */
public class Leg {
  public String fromStation;
  public String toStation;
  public String departureTime;
  public String arrivalTime;
  /**
   * RouteAdapter reads this list and times by one index, so the two need the same length.
   */
  public List<String> intermediateCodes = new ArrayList<String>();
  public List<String> times = new ArrayList<String>();
  public String stopCount;
  public String lineCode;
  public String routeName;
  public String fare;
  public String distance;
  // "0" while the time list is closed
  public String shownTimeCount;
}
