/*
 * Maps integer keys to two RedBlackMap collections of RouteSegment values, stored as three
 * parallel lists in which position i of keys, firsts and seconds belong together. Keys are found
 * by linear search. getKey, getFirst and getSecond take a list position, not a key. put adds to
 * both maps and ignores what add returns.
 */
package app.journey;

import app.planner.RedBlackMap;
import java.util.ArrayList;
import java.util.List;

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

  public void put(int key,final  RouteSegment v1,final  RouteSegment v2) {
    int found;
    found = keys.indexOf(key);
    if (found == -1) {
      var firstMap = new RedBlackMap(12);
      var secondMap = new RedBlackMap(12);
      firstMap.add(v1);
      secondMap.add(v2);
      keys.add(key);
      firsts.add(firstMap);
      seconds.add(secondMap);
    } else {
      var firstMap = getFirst(found);
      var secondMap = getSecond(found);
      firstMap.add(v1);
      secondMap.add(v2);
    }
  }

  public boolean putSecond(int key,final  RouteSegment v2) {
    int found;
    boolean added=false;
    found = keys.indexOf(key);
    if (found == -1) {
      // Both maps are created even for a one-sided insert, so that the three lists stay the same
      // length and keep sharing positions.
      var firstMap = new RedBlackMap(12);
      var secondMap = new RedBlackMap(12);
      secondMap.add(v2);
      keys.add(key);
      firsts.add(firstMap);
      seconds.add(secondMap);
      // A new key reports true without consulting RedBlackMap.add; an existing key reports add's
      // result.
      added=true;
    } else {
      var secondMap = getSecond(found);
      added=secondMap.add(v2);
    }
    return added;
  }

  public boolean putFirst(int key,final  RouteSegment v1) {
    int found;
    boolean added=false;    
    found = keys.indexOf(key);
    if (found == -1) {
      var firstMap = new RedBlackMap(12);
      var secondMap = new RedBlackMap(12);
      firstMap.add(v1);
      keys.add(key);
      firsts.add(firstMap);
      seconds.add(secondMap);
      added=true;
    } else {
      var firstMap = getFirst(found);
      added=firstMap.add(v1);
    }
    return added;
  }

  
  public List<RedBlackMap> firsts = new ArrayList<RedBlackMap>();
  public List<RedBlackMap> seconds = new ArrayList<RedBlackMap>();
  public List<Integer> keys = new ArrayList<Integer>();
}
