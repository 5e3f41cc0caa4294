/*
 * Holds a current position (-1 when unset) and an ordered list of integer indices; the copy
 * constructor gives the copy its own list.
 */
package app.journey;

import java.util.ArrayList;
import java.util.List;

public class IndexList {
  public IndexList() {
    indices = new ArrayList<Integer>();
    current=-1;
  }
  public IndexList(final IndexList t) {
    indices = new ArrayList<Integer>();
    current=t.current;
    indices.addAll(t.indices);
  }

  public  void addIndex(int ix) {
    indices.add(ix);
  }

  public int getIndex(int ix) {
    return indices.get(ix);
  }

  public List<Integer> indices;
  public int current;
};
