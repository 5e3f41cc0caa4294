package app.planner.schedule;

/**
 * One run over a link: its departure and arrival as minutes of the day (after midnight they go on
 * past 1440).
 */
public class Span {

  /**
   * times is one row of the way's time file: departure, arrival.
   */
  public Span(int way, int[] times)
  {
    // Only the first two entries of times are read. The way is not kept.
    startTime = times[0];
    endTime   = times[1];
  };

  /**
   * A run made up for a link without a timetable (walking); link is the link id.
   */
  public Span(int way, int link, int start, int end)
  {
    // Neither way nor link is kept; start and end are stored as given.
    startTime = start;
    endTime   = end;
  };

  public int startTime;
  public int endTime;
};
