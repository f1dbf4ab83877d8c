package melvotra.gui.table;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The LimitedTableClipboard will only paste particular objects.
 * If the pasted item is not equal to one of these objects
 * nothing is pasted.
 */
public class LimitedTableClipboard extends DefaultTableClipboard {

  private Collection<Object> d_values;

  /**
   * The values are copied into a new list, so later changes to the caller's collection are not
   * seen. Entries must be non-null, because each one is the receiver of equals.
   */
  public LimitedTableClipboard(Collection<?extends Object> values){
    setValues(values);
  }

  public void setValues(Collection<?extends Object> values){
    d_values = new ArrayList<Object>(values);
  }

  /**
   *  If the objects in the table have been properly overwritten so that the equals function returns true
   *  for Objects which should not be distinguished between then this function pasteObject will work properly.
   */
  @Override
  public boolean pasteObject(guiTable table, Object newObject, int row, int column){
    for(Object test : d_values){
      // The stored value, not the pasted one, is handed on, so the table gets the stored instance.
      // A null paste never matches.
      if(test.equals(newObject))
        return super.pasteObject(table,test,row,column);
    }
    return false;
  }


}
