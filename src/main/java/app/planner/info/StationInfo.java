package app.planner.info;

/**
 * One line of info_cn.csv, info_tw.csv or info_en.csv, split on "<,>": the station code, the exit
 * text, the exit page, the facility text, the facility page and the floor map page. Texts use
 * "<;>" between paragraphs and "<n>" for a line break; any field may be empty.
 */
public class StationInfo {

  /**
   * Leaves every field null.
   */
  public StationInfo()
  {
  };

  public StationInfo(String data)
  {
    // The -1 limit keeps trailing empty fields; a line with fewer than six fields throws
    // ArrayIndexOutOfBoundsException.
    var words = data.split("<,>",-1);

    name         = words[0];
    exitInfo     = words[1];
    exitUrl      = words[2];
    facilityInfo = words[3];
    facilityUrl  = words[4];
    floorUrl     = words[5];
  };

  public String name;
  public String exitInfo;
  public String exitUrl;
  public String facilityInfo;
  public String facilityUrl;
  public String floorUrl;
};
