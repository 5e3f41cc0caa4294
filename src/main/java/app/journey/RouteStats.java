/*
 * Accumulates a journey's totals one leg at a time. initLeg, extendLeg and retractLeg reject -1
 * ids, then dispatch on the static ServiceCalendar.ascending and variant flags. The undated
 * families add link, transfer and way fields read through Timetable; the dated families (variant
 * 1) search the timetable from departure or arrival and move those dates. Every call reads the
 * flags afresh, so they must stay the same across the calls that build one total.
 */
package app.journey;

import app.planner.ServiceCalendar;
import app.planner.Timetable;
import app.planner.schedule.Span;
import java.util.Date;

/**
 * Running totals for a journey (minutes, distance in metres, transfers), plus departure and
 * arrival dates when the date-based variant is active.
 */
public class RouteStats  {
  /**
   * A null source leaves the ints at zero and both dates null. Otherwise the same Date objects are
   * shared; this class only ever replaces its dates and never changes one in place.
   */
  public RouteStats(final RouteStats o) {
    if (o == null) {
      return;
    }
    travelTime = o.travelTime;
    waitTime = o.waitTime;
    distance = o.distance;
    transfers = o.transfers;
    departure=o.departure;
    arrival=o.arrival;
  }

  /**
   * Dated searches start from ServiceCalendar.serviceDate as both departure and arrival.
   */
  public RouteStats() {
    travelTime = 0;waitTime = 0; distance = 0; transfers = 0;
    departure=ServiceCalendar.serviceDate;
    arrival=ServiceCalendar.serviceDate;
  }

  /**
   * Assigns rather than adds, so any earlier totals are replaced; transfers is left as it was.
   */
  private boolean initForward(int timeId) {
    var timeTable = Timetable.getLink(timeId);
    var route = Timetable.getWay(timeTable.first);
    // Undated mode: the way's wait is counted as wait and the link's fourth and fifth fields
    // as distance and travel.
    waitTime = route.wait;
    travelTime = timeTable.fifth;
    distance = timeTable.fourth;
    return true;
  }

  /**
   * A transfer counts only when its third field is nonzero; then waitTime gains the transfer's
   * fifth field plus the new way's wait. Example: wait 4, transfer fifth 3 and way wait 5 give
   * wait 12, plus one more transfer.
   */
  private boolean extendForward(int transferId, int timeId) {
    var timeTable = Timetable.getLink(timeId);
    var transfer = Timetable.getTransferTo(transferId);
    var route = Timetable.getWay(timeTable.first);
    travelTime = travelTime + timeTable.fifth;
    distance = distance + timeTable.fourth;
    if (transfer.third != 0) {
      ++transfers;
      waitTime = waitTime + transfer.fifth + route.wait;
      distance = distance + transfer.fourth;
    }
    return true;
  }

  private boolean initForwardDate(int timeId) {
    boolean success = true;
    // the lookup reads the search time from dateBox[0] and writes the matched time back into it
    var dateBox = new Date[] { arrival };
    var r = Timetable.findDepartureBefore(-1, timeId, dateBox);
    var dep = dateBox[0];
    if (r == null) {
      success = false;
    } else {
      // The cast applies to the millisecond difference before dividing, so the result is whole
      // minutes: arrival 10:00 and matched time 09:45 give 900000 / 60000 = 15.
      waitTime = (int) (arrival.getTime() - dep.getTime()) / (60 * 1000);
      travelTime = r.endTime - r.startTime;
      distance = Timetable.getLink(timeId).fourth;
      // The leg ends at the matched time and began travelTime minutes earlier: a span of 600 to
      // 620 gives 20 minutes, so a matched time of 09:45 yields departure 09:25.
      departure = new Date(dep.getTime() + (travelTime * 60 * 1000) * -1);
      arrival = dep;
    }
    return success;
  }

  private boolean extendBackwardDate(int transferId, int timeId) {
    var transfer = Timetable.getTransferTo(transferId);
    boolean success = true;
    Span r;
    var dateBox = new Date[] { departure };
    // When the transfer does not count, the search passes -1 instead of transferId.
    if (transfer.third == 0){
      r = Timetable.findDepartureBefore(-1, timeId, dateBox);
    } else	{
      r = Timetable.findDepartureBefore(transferId, timeId, dateBox);
    }
    var dep = dateBox[0] ;
    if (r == null) {
      success = false;
    } else {
      waitTime = (int) (waitTime + (departure.getTime() - dep.getTime()) / (60 * 1000));
      travelTime = travelTime + r.endTime - r.startTime;
      distance = distance + Timetable.getLink(timeId).fourth;
      if (transfer.third != 0) {
        ++transfers;
        distance = distance + transfer.fourth;
      }
      // Only departure moves, earlier by the span length; arrival stays fixed as the journey's
      // end.
      departure = new Date(dep.getTime() + (r.endTime - r.startTime) * 60 * 1000 * -1);
    }
    return success;
  }

  /**
   * Makes the same reads as initForward; the ascending undated mode starts here.
   */
  private boolean initBackward(int timeId) {
    var timeTable = Timetable.getLink(timeId);
    var route = Timetable.getWay(timeTable.first);
    waitTime = route.wait;
    travelTime = timeTable.fifth;
    distance = timeTable.fourth;
    return true;
  }

  /**
   * Mirrors extendForward but resolves the transfer through getTransferFrom.
   */
  private boolean extendBackward(int transferId, int timeId) {
    var timeTable = Timetable.getLink(timeId);
    var transfer = Timetable.getTransferFrom(transferId);
    var route = Timetable.getWay(timeTable.first);
    travelTime = travelTime + timeTable.fifth;
    distance = distance + timeTable.fourth;
    if (transfer.third != 0) {
      ++transfers;
      waitTime = waitTime + transfer.fifth + route.wait;
      distance = distance + transfer.fourth;
    }
    return true;
  }

  private boolean initBackwardDate(int timeId) {
    boolean success = true;
    var dateBox = new Date[] { departure };
    var r = Timetable.findDepartureAfter(-1, timeId, dateBox);
    var arr = dateBox[0] ;
    if (r == null) {
      success = false;
    } else {
      waitTime = (int) (arr.getTime() - departure.getTime()) / (60 * 1000);
      travelTime = r.endTime - r.startTime;
      distance = Timetable.getLink(timeId).fourth;
      // Departure becomes the matched time and arrival follows travelTime minutes later: a matched
      // time of 08:10 with a 15-minute span gives arrival 08:25.
      departure = arr;
      arrival = new Date(arr.getTime() + (travelTime * 60 * 1000));
    }
    return success;
  }

  private boolean extendForwardDate(int transferId, int timeId) {
    var transfer = Timetable.getTransferFrom(transferId);
    boolean success = true;
    Span r;
    int trs;
    // A transfer whose third field is zero is searched as no transfer (-1).
    if (transfer.third == 0) {
    	trs=-1;
    } else {
    	trs=transferId;
    };

    var dateBox = new Date[] { arrival };
    r = Timetable.findDepartureAfter(trs, timeId, dateBox);
    var arr = dateBox[0];

    if (r == null) {
      success = false;
    } else {
      waitTime = (int) (waitTime + (arr.getTime() - arrival.getTime()) / (60 * 1000));
      travelTime = travelTime + r.endTime - r.startTime;
      distance = distance + Timetable.getLink(timeId).fourth;
      if (transfer.third != 0) {
        ++transfers;
        distance = distance + transfer.fourth;
      }
      // Only arrival moves, later by the span length; departure stays at the journey's start.
      arrival = new Date(arr.getTime() + (r.endTime - r.startTime) * 60 * 1000);
    }
    return success;
  }

  /**
   * Subtracts each total. In the dated variant it also shifts the moving end by o's travel plus
   * wait minutes: 20 + 5 moves arrival 25 minutes earlier when ascending, and departure 25 minutes
   * later otherwise.
   */
  public void subtractStats(final RouteStats o) {
    travelTime = travelTime - o.travelTime;
    waitTime = waitTime - o.waitTime;
    transfers = transfers - o.transfers;
    distance = distance - o.distance;      
    if (ServiceCalendar.ascending) {
      if (ServiceCalendar.variant==1) { 
        arrival= new Date(arrival.getTime() + ((o.travelTime+o.waitTime) * 60 * 1000) * -1);
      }
    } else {
      if (ServiceCalendar.variant==1) {
        departure= new Date(departure.getTime() + ((o.travelTime+o.waitTime) * 60 * 1000));
      }
    }
  }

  /**
   * Reverses subtractStats: the same 25-minute example moves arrival later or departure earlier.
   */
  public void addStats(final RouteStats o) {
    travelTime = travelTime + o.travelTime;
    waitTime = waitTime + o.waitTime;
    transfers = transfers + o.transfers;
    distance = distance + o.distance;
    if (ServiceCalendar.ascending) {
      if (ServiceCalendar.variant==1) {
        arrival= new Date(arrival.getTime() + ((o.travelTime+o.waitTime) * 60 * 1000));
      }
    } else {
      if (ServiceCalendar.variant==1) {
        departure= new Date(departure.getTime() + ((o.travelTime+o.waitTime) * 60 * 1000) * -1);
      }
    }
  }

  /**
   * Takes timeId first, the reverse of extendLeg's argument order; a -1 id returns false with
   * nothing changed.
   */
  public boolean retractLeg(int timeId, int transferId) {

    if (transferId==-1) {
      return false;
    }			
    if (timeId==-1) {
      return false;
    }
    // Retraction picks the family that uses the same lookups as the matching extension: descending
    // uses getTransferTo and findDepartureBefore, ascending uses getTransferFrom and
    // findDepartureAfter.
    if (!ServiceCalendar.ascending) { 
      if (ServiceCalendar.variant==1) { 
        return retractForwardDate(timeId, transferId);
      } else {
        return retractForward(timeId, transferId);
      }
    } else {
      if (ServiceCalendar.variant==1) { 
        return retractBackwardDate(timeId, transferId);
      } else {
        return retractBackward(timeId, transferId);
      }
    }
  }

  /**
   * Subtracts exactly what extendForward added for the same ids, as long as the timetable entries
   * are unchanged.
   */
  private boolean retractForward(int timeId, int transferId) {
    var timeTable = Timetable.getLink(timeId);
    var route = Timetable.getWay(timeTable.first);
    var transfer = Timetable.getTransferTo(transferId);
    travelTime = travelTime - timeTable.fifth;
    distance = distance - timeTable.fourth;
    if (transfer.third != 0) {
      --transfers;
      waitTime = waitTime - transfer.fifth - route.wait;
      distance = distance - transfer.fourth;
    }
    return true;
  }

  private boolean retractForwardDate(int timeId, int transferId) {
    var transfer = Timetable.getTransferTo(transferId);
   
    boolean success= true;

    var dateBox = new Date[] { arrival };
    var r = Timetable.findDepartureBefore(-1, timeId, dateBox);
    var dep = dateBox[0] ;
    if (r == null) {
      success = false;
    } else {
      travelTime = travelTime - r.endTime + r.startTime;
      distance = distance - Timetable.getLink(timeId).fourth;
      int tw;
      // tw removes the gap between arrival and the matched time from the wait, in whole minutes.
      tw	= (int) (waitTime - (arrival.getTime() - dep.getTime()) / (60 * 1000));
      if (transfer.third == 0) {
       
        waitTime = tw;
        arrival = new Date(dep.getTime() + ((r.endTime - r.startTime) * 60 * 1000) * -1);
      } else {
        --transfers;
        waitTime = tw - transfer.fifth;
        distance = distance - transfer.fourth;
        // A counted transfer also takes its fifth field off the wait and moves arrival back by it
        // together with the span.
        arrival = new Date(dep.getTime() + (((r.endTime - r.startTime) + transfer.fifth) * 60 * 1000) * -1);
      }
    }
    return success;
  }

  /**
   * Subtracts what extendBackward added for the same ids.
   */
  public boolean retractBackward(int timeId, int transferId) {
    var timeTable = Timetable.getLink(timeId);
    var route = Timetable.getWay(timeTable.first);
    var transfer = Timetable.getTransferFrom(transferId);
    travelTime = travelTime - timeTable.fifth;
    distance = distance - timeTable.fourth;
    if (transfer.third != 0) {
      --transfers;
      waitTime = waitTime - transfer.fifth - route.wait;
      distance = distance - transfer.fourth;
    }
    return true;
  }

  private boolean retractBackwardDate(int timeId, int transferId) {
    var transfer = Timetable.getTransferFrom(transferId);
    boolean success= true;
    var dateBox = new Date[] { departure };
    var r = Timetable.findDepartureAfter(-1, timeId, dateBox);
    var arr = dateBox[0] ;

    if (r == null) {
      success = false;
    } else {
      travelTime = travelTime - r.endTime + r.startTime;
      distance = distance - Timetable.getLink(timeId).fourth;
      int tw;
      
      // Mirrors retractForwardDate but measures from departure; a counted transfer moves departure
      // later by the span plus the transfer's fifth field.
      tw = (int) (waitTime - (arr.getTime() - departure.getTime()) / (60 * 1000)); 
      if (transfer.third == 0) {
        waitTime = tw;  
        departure = new Date(arr.getTime() + ((r.endTime - r.startTime) * 60 * 1000));
      } else {
        --transfers;
        waitTime = tw - transfer.fifth;
        distance = distance - transfer.fourth;
        departure = new Date(arr.getTime() + (((r.endTime - r.startTime) + transfer.fifth) * 60 * 1000));
      }
    }
    return success;
  }

  /**
   * A -1 id fails before any lookup. Ascending searches start with the Backward family and
   * descending ones with the Forward family.
   */
  public boolean initLeg(int timeId) {
    
    if (timeId==-1) {
      return false;
    }

    if (!ServiceCalendar.ascending) {
      if (ServiceCalendar.variant==1) { 
        return initForwardDate(timeId);
      } else {
        return initForward(timeId);
      }
    } else {
      if (ServiceCalendar.variant==1) { 
        return initBackwardDate(timeId);
      } else {
        return initBackward(timeId);
      }
    }
  };

  public boolean extendLeg(int transferId, int timeId) {
    if (transferId==-1) {
      return false;
    }			
    if (timeId==-1) {
      return false;
    }			
    // Descending dated extension uses extendBackwardDate, which searches with findDepartureBefore
    // just as initForwardDate does; ascending dated pairs initBackwardDate with extendForwardDate,
    // both using findDepartureAfter.
    if (!ServiceCalendar.ascending) {
      if (ServiceCalendar.variant==1) { 
        return extendBackwardDate(transferId, timeId);
      } else {
        return extendForward(transferId, timeId);
      }
    } else {
      if (ServiceCalendar.variant==1) { 
        return extendForwardDate(transferId, timeId);
      } else {
        return extendBackward(transferId, timeId);
      }
    }
  }

  public int travelTime = 0;
  public int waitTime = 0;
  public int distance = 0;
  public int transfers = 0;
  /**
   * Only the variant 1 paths and the two combine methods move these dates; the undated families
   * leave them as constructed.
   */
  public Date departure;
  public Date arrival;
};
