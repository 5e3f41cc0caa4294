/*
 * Parses the first five comma-separated fields as integers in order, with id taken from record;
 * fewer fields or a non-numeric field makes the constructor throw.
 */
package app.records;

  public class  IndexedNumbers {

  public IndexedNumbers(int record,String data) {
    var words = data.split(",",-1);
     
    id     = record;
    first  = Integer.parseInt(words[0]);
    second = Integer.parseInt(words[1]);
    third  = Integer.parseInt(words[2]);
    fourth = Integer.parseInt(words[3]);
    fifth  = Integer.parseInt(words[4]);
  };

  public  int id;
  public  int first;
  public  int second;
  public  int third;
  public  int fourth;
  public  int fifth;
};
