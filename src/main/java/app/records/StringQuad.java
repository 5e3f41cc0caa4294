/*
 * Splits on commas and keeps the first four fields as strings; any extra fields are ignored.
 */
package app.records;

public class StringQuad {
  
  public StringQuad(String data)
  {
    var words = data.split(",",-1);
    
    first    = words[0];
    second    = words[1];
    third    = words[2];
    fourth    = words[3];

  };

  public String first;
  public String second;
  public String third;
  public String fourth;
};
