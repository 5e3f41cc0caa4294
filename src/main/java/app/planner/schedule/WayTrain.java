package app.planner.schedule;

/**
 * One line of waytrain.csv (way code, schedule name, runs per link); it is loaded but none of its
 * fields is read yet, so none is kept.
 */
public class WayTrain {

  /**
   * The line is never read, so any text, null included, gives the same empty object.
   */
  public WayTrain(String data)
  {
  };
};
