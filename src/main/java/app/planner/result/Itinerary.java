package app.planner.result;

import java.util.ArrayList;
import java.util.List;

/**
 * One planned route as the screens show it; times are "yyyyMMddHHmm", the other values numbers as
 * text.
 */
public class Itinerary {
  public String number;
  public String departureTime;
  public String arrivalTime;
  public String duration;
  public String travelTime;
  public String waitTime;
  public String distance;
  public String transfers;
  public String fare;
  /**
   * Never null. RouteAdapter draws the legs' rows in this list order.
   */
  public List<Leg> legs = new ArrayList<Leg>();
}
