package app.records;

import app.planner.schedule.Span;
import java.util.ArrayList;
import java.util.List;

/**
 * Parses name, line id and wait, then any number of integer stops from field 3 onward.
 */
public class IndexedRoute {

  public IndexedRoute(int record,String data) {
    var words = data.split(",",-1);
    int i=3;
    
    id          = record;
    name        = words[0];
    lineId       = Integer.parseInt(words[1]);
    wait         = Integer.parseInt(words[2]);
    // Capacity is the stop count; a line with fewer than three fields fails before this.
    stops       = new ArrayList<Integer>(words.length-3);

    while (i<words.length) {
      stops.add(Integer.parseInt(words[i]));
      i++;
    }
  };
 
  public int id;
  public String name;
  public int lineId;
  public int wait;
  public List<Integer> stops;
  /**
   * labels, details and count are not set by the constructor; labels and details stay null.
   */
  public List<String> labels;
  public List<Span> details;
  public int count;
 };
