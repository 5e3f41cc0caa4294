package app.geo;

/**
 * Parses three text fields followed by two integers from one comma-separated line.
 */
public class CodedEntry {

  public CodedEntry(String data)
  {
    var words = data.split(",",-1);
    code      = words[0];
    label     = words[1];
    group     = words[2];
    start     = Integer.parseInt(words[3]);
    end       = Integer.parseInt(words[4]);
  }

  public String code;
  public String label;
  public String group;
  public int start;
  public int end;
};
