/*
 * Holds an x, y pair, given directly or parsed as doubles from the first two comma fields.
 */
package app.geo;

public class Coordinate  {
    
  public Coordinate(double x2, double y2) {
    x=x2;
    y=y2;
  };

  public Coordinate(String data) {
    var words = data.split(",",-1);
    
    x  = Double.parseDouble(words[0]);
    y  = Double.parseDouble(words[1]);
  }

  public double x;
  public double y;
};
