/*
 * Parses a comma record of at least 29 fields. Fields 0 to 8 become the nine ints first through
 * ninth, fields 9 to 18 fill firstList, and fields 19 to 28 fill secondList, ten values each.
 * Later fields are ignored; fewer fields, or any non-numeric one among them, makes the constructor
 * throw.
 */
package app.records;

import java.util.ArrayList;
import java.util.List;

public class TimeTable {

  public TimeTable(int record,String data) {
    var words = data.split(",",-1);
    int i;
    final int headerend=9;
    // The bounds work out to headerend 9, firstend 19 and secondend 29, so each loop reads exactly
    // ten positions.
    final int firstend=headerend+10;
    final int secondend=firstend+10;
    
    id            = record;
    first         = Integer.parseInt(words[0]);
    second        = Integer.parseInt(words[1]);
    third         = Integer.parseInt(words[2]);
    fourth        = Integer.parseInt(words[3]);
    fifth         = Integer.parseInt(words[4]);
    sixth         = Integer.parseInt(words[5]);
    seventh       = Integer.parseInt(words[6]);
    eighth        = Integer.parseInt(words[7]);
    ninth         = Integer.parseInt(words[8]);
    
    firstList     = new ArrayList<Integer>(firstend-headerend);

    i=headerend;
    while (i<firstend)
    {
      firstList.add(Integer.parseInt(words[i]));
      i++;
    }
    
    secondList    = new ArrayList<Integer>(secondend-firstend);

    i=firstend;
    while (i<secondend)
    {
      secondList.add(Integer.parseInt(words[i]));
      i++;
    }
  };

  /**
   * Position 0 to 9 here corresponds to record field 19 plus the position.
   */
  public Integer getSecondEntry(int index) {
    return secondList.get(index);
  }
  
  
  public Integer getFirstEntry(int index) {
    return firstList.get(index);
  }

  public int id;
  public int first;
  public int second;
  public int third;
  public int fourth;
  public int fifth;
  public int sixth;
  public int seventh;
  public int eighth;
  public int ninth;
  public List<Integer> firstList;
  public List<Integer> secondList;
};
