/*
 * Building from ids copies them and runs HopPath's leg accumulation under the current
 * ServiceCalendar flags; the copy constructor deep-copies both parts.
 */
package app.journey;

public class TripPlan {
  
  public TripPlan(final TripPlan o) {
    path= new IndexList(o.path);
    hopPath = new HopPath(o.hopPath);
  };

  public TripPlan(final IndexList ids) {
    path= new IndexList(ids);
    hopPath = new HopPath(ids);
  };

  public IndexList path;
  public  HopPath hopPath;
}
