/*
 * Pairs a copy of a RouteStats with a copy of an IndexList; the default constructor leaves both
 * null.
 */
package app.journey;

public class Itinerary {
  public Itinerary() {
  stats=null;
  path =null;
  };
   
  public Itinerary(final RouteStats st, final IndexList hs) {
    stats = new RouteStats(st);
    path  = new IndexList(hs);
  };

  public RouteStats stats;
  public IndexList path;
};
