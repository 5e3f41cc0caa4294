/*
 * Pairs a copied SearchState with an index; the default uses -1 and a fresh state.
 */
package app.journey;

public class StopRef {
  
  public StopRef() {
    state = new SearchState();
    index = -1;
  };

  public StopRef(final SearchState v, int l) {
    state = new SearchState(v);
    index = l;
  };

  public SearchState state;
  public int index;
};
