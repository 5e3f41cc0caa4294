package app.planner.schedule;

/**
 * One line of schedule.csv: the name (the English label, and the key a way's labels use), the
 * Chinese, Taiwanese and Japanese labels, then ten flags for the day categories 0 to 9 (0 to 6
 * Sunday to Saturday, 7 workday, 8 day before a holiday, 9 holiday); "1" marks a category the
 * schedule runs on.
 */
public class Schedule {

  public Schedule(String data)
  {
    // The -1 limit keeps empty trailing flags. A line with fewer than fourteen fields throws
    // ArrayIndexOutOfBoundsException.
    var words = data.split(",",-1);

    name    = words[0];
    nameCn  = words[1];
    nameTw  = words[2];
    nameJa  = words[3];
    // The flags stay as text; flagN is day category N, and a category runs only when its flag is
    // exactly "1".
    flag0   = words[4];
    flag1   = words[5];
    flag2   = words[6];
    flag3   = words[7];
    flag4   = words[8];
    flag5   = words[9];
    flag6   = words[10];
    flag7   = words[11];
    flag8   = words[12];
    flag9   = words[13];
  };

  public String name;
  public String nameCn;
  public String nameTw;
  public String nameJa;
  public String flag0;
  public String flag1;
  public String flag2;
  public String flag3;
  public String flag4;
  public String flag5;
  public String flag6;
  public String flag7;
  public String flag8;
  public String flag9;
};
