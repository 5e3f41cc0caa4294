package app.planner.schedule;

import java.util.ArrayList;
import java.util.List;

import static java.util.Arrays.asList;

/**
 * One line of wayschedule.csv: the way code, the row count of its time file, then the names of
 * the schedules its time file holds, in file order.
 */
public class WaySchedule {

  public WaySchedule(String data)
  {
    var words = data.split(",",-1);

    name   = words[0];
    // A count that is not a number throws NumberFormatException.
    count  = Integer.parseInt(words[1]);
    // This copy is not backed by words. A line of only two fields gives an empty list.
    labels = new ArrayList<String>(asList(words).subList(2, words.length));
  };

  public String name;
  public int count;
  public List<String> labels;
};
