/*
 * Parses a comma record into a code, two station strings, and two integers taken from fields 3 and
 * 4.
 */
package app.geo;

public class CodedEntry {

  public CodedEntry(String data)
  {
    var words = data.split(",",-1);
    code      = words[0];
    fromStation = words[1];
    toStation = words[2];
    start     = Integer.parseInt(words[3]);
    end       = Integer.parseInt(words[4]);
  }

  public String code;
  public String fromStation;
  public String toStation;
  public int start;
  public int end;
};
