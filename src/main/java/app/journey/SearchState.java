package app.journey;

import app.planner.IntPair;

/**
 * The stats after the legs applied so far, together with the last leg used.
 */
public class SearchState {  
    public SearchState(){
    stats=new RouteStats();
    lastLeg=null;
  };

  public SearchState(final SearchState t) {
    stats=new RouteStats(t.stats);
    // Copying a state whose lastLeg is null hands null to the IntPair copy constructor.
    lastLeg = new IntPair(t.lastLeg);
  };

  public boolean applyLeg(final IntPair connection) {
    lastLeg = new IntPair(connection);
    // A row of -1 marks the first leg, which starts the stats instead of extending them.
    if (connection.primary == -1) {
      return stats.initLeg(connection.secondary);
    } else {
      return stats.extendLeg(connection.primary,connection.secondary);
    }
  }
 
  public RouteStats stats;
  public IntPair lastLeg;
}
