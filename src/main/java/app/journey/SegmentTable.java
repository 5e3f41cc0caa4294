package app.journey;

import app.planner.RedBlackMap;
import java.util.ArrayList;
import java.util.List;

/**
 * Three parallel lists: the same index in keys, firsts and seconds belongs to one key.
 */
public  class SegmentTable {

  public  RedBlackMap getSecond(int index) {
    return seconds.get(index);
  }

  public  int getKey(int index) {
    return keys.get(index);
  }

  public RedBlackMap getFirst(int index) {
    return firsts.get(index);
  }

  /**
   * Adds to both maps of a key, creating the pair on first use so the lists stay aligned.
   */
  public void put(int key,final  RouteSegment v1,final  RouteSegment v2) {
    int found;
    // indexOf is a linear scan, so each put takes time in proportion to the number of keys.
    found = keys.indexOf(key);
    if (found == -1) {
      var a1 = new RedBlackMap(12);
      var a2 = new RedBlackMap(12);
      a1.add(v1);
      a2.add(v2);
      keys.add(key);
      firsts.add(a1);
      seconds.add(a2);
    } else {
      var a1 = getFirst(found);
      var a2 = getSecond(found);
      a1.add(v1);
      a2.add(v2);
    }
  }

  /**
   * Only the second map receives the value, but an empty first map is still created to keep the
   * lists aligned.
   */
  public boolean putSecond(int key,final  RouteSegment v2) {
    int found;
    boolean added=false;
    found = keys.indexOf(key);
    if (found == -1) {
      var a1 = new RedBlackMap(12);
      var a2 = new RedBlackMap(12);
      a2.add(v2);
      keys.add(key);
      firsts.add(a1);
      seconds.add(a2);
      added=true;
    } else {
      var a2 = getSecond(found);
      // Returns what the map's add reports, so an entry that was not taken yields false.
      added=a2.add(v2);
    }
    return added;
  }

  public boolean putFirst(int key,final  RouteSegment v1) {
    int found;
    boolean added=false;    
    found = keys.indexOf(key);
    if (found == -1) {
      var a1 = new RedBlackMap(12);
      var a2 = new RedBlackMap(12);
      a1.add(v1);
      keys.add(key);
      firsts.add(a1);
      seconds.add(a2);
      // A new key always counts as added.
      added=true;
    } else {
      var a1 = getFirst(found);
      added=a1.add(v1);
    }
    return added;
  }

  
  public List<RedBlackMap> firsts = new ArrayList<RedBlackMap>();
  public List<RedBlackMap> seconds = new ArrayList<RedBlackMap>();
  public List<Integer> keys = new ArrayList<Integer>();
}
