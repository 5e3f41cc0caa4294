package app.planner;

import app.journey.RouteSegment;
import app.journey.Snapshot;
import app.journey.StopRef;
import app.journey.TripPlan;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * A sorted set on a red-black tree; the order number picks the Comparators method. The tree runs
 * from the worst entry (first) to the best one (last), so poll and pollLast take the best.
 */
public class RedBlackMap {
  public int size;
  private final int order;
  private final TreeMap<Object, Object> tree;

  public RedBlackMap(int order) {
    this.order = order;
    // The arguments are swapped, so the tree runs from the greatest entry by compare to the least.
    // A compare of 0 makes two entries one key.
    this.tree = new TreeMap<Object, Object>((a, b) -> compare(b, a));
  }

  public int compare(Object a, Object b) {
    return compare(a, b, order);
  }

  private static int compare(Object a, Object b, int order) {
    switch (order) {
      case 1: return Comparators.compareInts((Integer) a, (Integer) b);
      case 2: return Comparators.compareIntPairs((IntPair) a, (IntPair) b);
      case 6: return Comparators.compareStopRefs((StopRef) a, (StopRef) b);
      case 7: return Comparators.compareSnapshots((Snapshot) a, (Snapshot) b);
      case 9: return Comparators.comparePlans((TripPlan) a, (TripPlan) b);
      case 12: return Comparators.compareSegments((RouteSegment) a, (RouteSegment) b);
      case 15: return Comparators.comparePlanTimes((TripPlan) a, (TripPlan) b);
      case 16: return Comparators.comparePlanHops((TripPlan) a, (TripPlan) b);
    }
    // An unknown order only fails here, at the first comparison; the constructor accepts any
    // number.
    throw new IllegalArgumentException("order " + order);
  }

  /**
   * False when an equal entry is already held.
   */
  public boolean add(Object value) {
    if (tree.containsKey(value)) return false;
    tree.put(value, value);
    // size mirrors tree.size() after every change, so callers can read the field directly.
    size = tree.size();
    return true;
  }

  /**
   * Removes and returns the held entry equal to value, or null.
   */
  public Object remove(Object value) {
    Object old = tree.remove(value);
    size = tree.size();
    return old;
  }

  /**
   * Keeps one entry per equal value: value replaces the held one only when it ranks better by
   * the given order. Returns null when value was new, the replaced entry, or value itself when it
   * was not taken.
   */
  public Object put(Object value, int better) {
    // The lookup uses the tree's own order; the better order only decides which of the two entries
    // stays.
    Object old = tree.get(value);
    if (old == null) {
      add(value);
      return null;
    }
    // Ties keep the held entry; value wins only when it compares lower than old by better.
    if (compare(value, old, better) >= 0) return value;
    // TreeMap.put on an existing key keeps the old key object, so the old entry is removed first
    // to make value the stored key.
    tree.remove(old);
    add(value);
    return old;
  }

  public Object firstKey() {
    // Throws NoSuchElementException when the tree is empty.
    return tree.firstKey();
  }

  public Object pollFirst() {
    return pollEntry(true);
  }

  public Object pollLast() {
    return pollEntry(false);
  }

  public Object poll() {
    return pollEntry(false);
  }

  private Object pollEntry(boolean first) {
    // On an empty tree the poll gives null, and getKey then throws NullPointerException.
    Object value = (first ? tree.pollFirstEntry() : tree.pollLastEntry()).getKey();
    size = tree.size();
    return value;
  }

  /**
   * The entries, best first.
   */
  public List<?> toList() {
    // A copy, so later changes to the tree do not reach the returned list.
    return new ArrayList<Object>(tree.descendingKeySet());
  }
}
