/*
 * Parses a label and two integers from the first three comma fields; id comes from record.
 */
package app.records;

public class IndexedLabel {
    
  public IndexedLabel(int record,String data){
    var words = data.split(",",-1);
     
   id  = record;
    
   label = words[0];
   low   = Integer.parseInt(words[1]);
   high  = Integer.parseInt(words[2]);
 };
  
  public int id;
  public String label;
  public int low;
  public int high;
};
