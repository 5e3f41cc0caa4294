/*
 * Splits on the three-character separator <,>, none of whose characters is special in a regex, and
 * keeps the first thirteen fields as strings. Coordinates and map positions stay unparsed, and
 * fewer than thirteen fields throws.
 */
package app.records;

public class WideRecord {

  public WideRecord(String data)
  {
    var words = data.split("<,>",-1);
    
    code    = words[0];
    type    = words[1];
    name    = words[2];
    nameCn    = words[3];
    nameTw    = words[4];
    nameJa    = words[5];
    pinyin    = words[6];
    shortName    = words[7];
    latitude    = words[8];
    longitude    = words[9];
    mapX    = words[10];
    mapY    = words[11];
    color    = words[12];
  };

  public String code;
  public String type;
  public String name;
  public String nameCn;
  public String nameTw;
  public String nameJa;
  public String pinyin;
  public String shortName;
  public String latitude;
  public String longitude;
  public String mapX;
  public String mapY;
  public String color;
};
