package app.collect.csv;

import java.util.List;

import static java.util.Arrays.asList;

/**
 * One line of fare.csv: the way codes it prices ("|" between them), a flat fare (empty for a
 * table), the station codes of the table ("|" between them) and the table's fares ("|" between
 * them) row by row, one row per arrival station and one column per departure station.
 */
public class CsvRow {

  public CsvRow(String data)
  {
    // The -1 limit keeps trailing empty fields, so a line with an empty fare table still yields
    // four words.
    var words = data.split(",",-1);

    codes  = asList(words[0].split("\\|"));
    flatFare = words[1];
    labels = asList(words[2].split("\\|"));
    values = words[3].split("\\|");
  };

  public float valueAt(int column, int row)
  {
    // The values run row by row with labels.size() columns; with 3 labels, column 1 of row 2 is
    // values[7].
    return Float.parseFloat(values[row * labels.size() + column]);
  }

  public List<String> codes;
  public String flatFare;
  public List<String> labels;
  private String[] values;
};
