package app.journey;

import app.planner.IntPair2;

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
    // Copying a state whose lastLeg is null hands null to the IntPair2 copy constructor.
    lastLeg = new IntPair2(t.lastLeg);
  };

  public boolean applyLeg(final IntPair2 connection) {
    lastLeg = new IntPair2(connection);
    // A row of -1 marks the first leg, which starts the stats instead of extending them.
    if (connection.row == -1) {
      return stats.initLeg(connection.column);
    } else {
      return stats.extendLeg(connection.row,connection.column);
    }
  }
 
  public RouteStats stats;
  public IntPair2 lastLeg;
}
