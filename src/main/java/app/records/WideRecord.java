package app.records;

/**
 * Splits on the literal three-character separator "<,>", so a plain comma inside a field stays
 * part of that field.
 */
public class WideRecord {

  public WideRecord(String data)
  {
    // Needs at least 13 fields, otherwise words[12] throws ArrayIndexOutOfBoundsException.
    var words = data.split("<,>",-1);
    
    part1    = words[0];
    part2    = words[1];
    part3    = words[2];
    part4    = words[3];
    part5    = words[4];
    part6    = words[5];
    part7    = words[6];
    part8    = words[7];
    part9    = words[8];
    part10    = words[9];
    part11    = words[10];
    part12    = words[11];
    part13    = words[12];
  };

  public String part1;
  public String part2;
  public String part3;
  public String part4;
  public String part5;
  public String part6;
  public String part7;
  public String part8;
  public String part9;
  public String part10;
  public String part11;
  public String part12;
  public String part13;
};
