/*
 * Takes the first field as the name and parses every later field as an integer; an empty field,
 * such as one left by a trailing comma, fails parseInt.
 */
package app.records;

import java.util.ArrayList;
import java.util.List;

public class NamedIntList {
 
    public NamedIntList(int record,String data)
    {
      var words = data.split(",",-1);
      int Column=1;
     
     id   = record;
     name = words[0];
     values = new ArrayList<Integer>(words.length-1);
     while (Column<words.length) {
       values.add(Integer.parseInt(words[Column]));
       Column++;
     }
    };

    public int id;
    public String name;
    public  List<Integer> values;
  };
