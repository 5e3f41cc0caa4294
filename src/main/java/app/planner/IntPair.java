/*
 * Mutable pair of ints; the copy constructor copies both fields from another pair.
 */
package app.planner;

public class IntPair {
  public int primary;
  public int secondary;

  public IntPair(int p, int s) {
    this.primary = p;
    this.secondary = s;
  }

  public IntPair(IntPair p) {
    this.primary = p.primary;
    this.secondary = p.secondary;
  }
}
