/*
 * Parses one comma-separated line into a stop's code, coordinates, name, zone, language, currency
 * symbol and two ad identifiers, each taken from a fixed column.
 */
package app.planner;

public class StopRecord {
  public String code;
  public double latitude;
  public double longitude;
  public String name;
  public String zone;
  public String adAppId;
  public String adUnitId;
  public String language;
  public String currencySymbol;

  public StopRecord(String line) {
    // The -1 limit keeps trailing empty fields, so blank final columns still count. A line needs
    // at least 26 fields or indexing throws, and non-numeric coordinates make parseDouble throw.
    String[] f = line.split(",", -1);
    this.code = f[0];
    this.latitude = Double.parseDouble(f[1]);
    this.longitude = Double.parseDouble(f[2]);
    this.name = f[3];
    this.zone = f[4];
    // Fields 7 to 20 and 23 to 25 are read but not kept; only their presence is required.
    this.language = f[5];
    this.currencySymbol = f[6];
    String s7 = f[7];
    String s8 = f[8];
    String s9 = f[9];
    String s10 = f[10];
    String s11 = f[11];
    String s12 = f[12];
    String s13 = f[13];
    String s14 = f[14];
    String s15 = f[15];
    String s16 = f[16];
    String s17 = f[17];
    String s18 = f[18];
    String s19 = f[19];
    String s20 = f[20];
    this.adAppId = f[21];
    this.adUnitId = f[22];
    String s23 = f[23];
    String s24 = f[24];
    String s25 = f[25];
  }
}
