/*
 * Stores a new SearchState copied from v and a new IntPair for each leg of hopPath; the default
 * constructor leaves both null.
 */
package app.journey;

import app.planner.IntPair;
import java.util.ArrayList;
import java.util.List;

public class Snapshot {
  
  public Snapshot(final SearchState v, final List<IntPair> hopPath) {
    state = new SearchState(v);
    legs = new ArrayList<IntPair>(hopPath.size());
    for (int i = 0; i < hopPath.size(); i++) {
      var p = hopPath.get(i);
      legs.add(new IntPair(p));
    }
  }

  public Snapshot() {
    state = null;
    legs = null;
  }

  public SearchState state;
  public List<IntPair> legs;
}
