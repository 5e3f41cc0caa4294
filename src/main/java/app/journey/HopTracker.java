/*
 * Keeps every StopRef ever added plus a list of visited positions. bestIndex caches the position
 * of the best unvisited entry under Comparators, or -1 when there is none. addHop, markVisited and
 * unmarkVisited each update that cache, so getBestHop needs no scan.
 */
package app.journey;

import app.planner.Comparators;
import java.util.ArrayList;
import java.util.List;

public class HopTracker {

  public HopTracker() {
    hops = new ArrayList<StopRef>();
    visited = new ArrayList<Integer>();
    bestIndex=-1;
  };

  private int compareWithBest(int hopId) {
    var hop = getBestHop();
    return Comparators.compareStopRefs(getHop(hopId),hop);
  }

  private int compareHeadWithBest(final SearchState st) {
    var hop = getBestHop();
    return Comparators.compareStates(st, hop.state);
  }

  public  int addHop(final SearchState st, int ix) {
    var ref = new StopRef(st, ix);
    hops.add(ref);
    // Only a result of -1 means the new state beats the best; any other result, ties included,
    // keeps the current best.
    if ((bestIndex != -1) && (compareHeadWithBest(st) != -1)) {
      return hops.size() - 1;
    }

    bestIndex = hops.size() - 1;
    return bestIndex;
  };

  public void markVisited(int hopId) {
    if (visited.contains(hopId)) {
      return;
    }

    visited.add(hopId);
    if (hops.size() == visited.size()) {
      bestIndex = -1;
      return;
    }

    if (hopId != bestIndex) {
      return;
    }

    // Only losing the best forces this linear rescan; the short-circuit keeps compareWithBest from
    // reading position -1.
    bestIndex = -1;
    for (int i = 0; i < hops.size(); ++i) {
      if (visited.contains(i)) {
        continue;
      }
      if (bestIndex == -1 || compareWithBest(i) == -1) {
        bestIndex = i;
      }
    }
  }

  public void unmarkVisited(int ix) {
    if (this.visited.contains(ix)) {
      var el = visited.indexOf(ix);
      // el is an int, so remove drops the entry at that position, not the value.
      visited.remove(el);
      if ((bestIndex == -1) || compareWithBest(ix) == -1) {
        bestIndex = ix;
      }
    }
  }

  public StopRef getHop(int iy) {
    return hops.get(iy);
  };

  public StopRef getBestHop() {
    return getHop(bestIndex);
  };

  public boolean isUnvisited(int iy) {
    return !visited.contains(iy);
  };

  public List<StopRef> hops;
  public List<Integer> visited;
  public int bestIndex;

}
