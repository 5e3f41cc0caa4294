/*
 * Wraps a RedBlackMap as a bounded collection. Size, head, contents and removal all pass through
 * to the map, and offer trims the map back to limit after each insert.
 */
package app.planner;

public class CappedQueue {
  RedBlackMap buffer;
  public int limit;

  public CappedQueue(int capacity, int limit) {
    this.buffer = new RedBlackMap(capacity);
    this.limit = limit;
  }

  public int size() {
    return this.buffer.size;
  }

  public Object peek() {
    return this.buffer.toList();
  }

  public Object head() {
    return this.buffer.firstKey();
  }

  public boolean offer(Object value) {
    boolean added = this.buffer.add(value);
    if (added) {
      // Past the limit, the first entry is evicted. If the new value compares equal to that entry,
      // the insert is reported as not kept.
      if (this.buffer.size > this.limit) {
        if (this.buffer.compare(value, this.buffer.firstKey()) == 0) added = false;
        this.buffer.pollFirst();
      }
    }
    return added;
  }

  public Object remove(Object v) {
    return this.buffer.remove(v);
  }
}
