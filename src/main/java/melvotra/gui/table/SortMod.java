/*
 * Keeps a sorted ordering of model rows for one column and translates row indices between that
 * order and the model. sort must run first: it takes a snapshot of the column's values paired with
 * their row numbers. Later model changes go unseen until sort runs again. Descending order reads
 * the same ascending array from its end.
 */
package melvotra.gui.table;

import java.util.Arrays;

import javax.swing.table.TableModel;

// Maps between sorted row indices and model row indices
// for a single sorted column of a table model.
class SortMod {

  public static final int NONE=0;
  public static final int ASCENDING=1;
  public static final int DESCENDING=2;

  private TableModel   d_model;
  private SortObject[] d_sortArray;
  private int          d_sortColIndex;
  private int          d_sortDir;

  public SortMod(){
  }

  public int getSortOrder(){
    return d_sortDir;
  }

  public int getSortColumn(){
    return d_sortColIndex;
  }

  public void sort(TableModel model, int sortColIndex, int sortDir){
    d_model = model;
    d_sortColIndex = sortColIndex;
    d_sortDir      = sortDir;
    d_sortArray    = null;
    if(sortDir!=NONE){
      int numrows = d_model.getRowCount();

      d_sortArray=new SortObject[numrows];
      for (int i = 0; i < numrows; i++){
        // Every cell value in the column must implement Comparable or this cast throws. SortObject
        // places null values last in ascending order.
        d_sortArray[i] = new SortObject( (Comparable)    d_model.getValueAt(i,sortColIndex),i);
      }
      Arrays.sort(d_sortArray);
    }
  }

  public int getModelIndex(int sortIndex){
    if(d_sortArray==null)
      return sortIndex;
    if(sortIndex<0)
      return -1;
    // Indices beyond the snapshot, such as rows added after sort, pass through unchanged.
    if(sortIndex>=d_sortArray.length)
      return sortIndex;
    // Example with three rows: in descending order, sortIndex 0 reads array slot 2, the largest
    // value.
    if(d_sortDir==ASCENDING)
      return d_sortArray[sortIndex].getIndex();
    else if(d_sortDir==DESCENDING)
      return d_sortArray[d_sortArray.length-1 - sortIndex].getIndex();
    else
      return sortIndex;
  }

  public int getSortIndex(int modelIndex){
    if(modelIndex<0)
      return -1;
    if(d_sortDir==NONE)
      return modelIndex;
    // Linear search for the model row; it gives -1 when that row was not in the snapshot.
    for(int i=0;i<d_sortArray.length;i++){
      if(d_sortArray[i].getIndex()==modelIndex){
        if(d_sortDir==ASCENDING)
          return i;
        else
          return d_sortArray.length - 1 - i;
      }
    }
    return -1;
  }

}
