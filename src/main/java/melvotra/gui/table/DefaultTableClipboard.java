package melvotra.gui.table;

import java.awt.Component;
import java.text.ParseException;

import javax.swing.table.TableCellEditor;
import javax.swing.text.JTextComponent;

import melvotra.units.UnitDouble;
import melvotra.util.Global;

/**
 * A default implementation of a  TableClipboard designed to be used
 * with tables which use default editors and renderers.
 */
public class DefaultTableClipboard implements guiTableClipboard {


  /**
   *  Pastes the newObject into the specified row and column
   *  of the table. If newObject is a string it needs to be
   *  converted to is data type. This conversion can be altered
   *  by switching out the table cell editor from within the gui
   *  and having the JTextField call the guiTextField.stopCellEditing
   *  function.
   *
   */

  @Override
  public boolean pasteObject(guiTable table, Object newObject, int row, int column){

    // Any exception during conversion or the model update is reported as false and not passed on.
    try{
      // Null is written to the model without conversion.
      if(newObject!=null){
        newObject = this.formatData(table,newObject,row,column);
        if(newObject==null)
          return false;

        newObject = this.checkData(table,newObject,row,column);
        if(newObject==null)
          return false;
      }
      // The table's view indices are converted to model indices, so pasting still works with
      // sorted rows or moved columns.
      table.getModel().setValueAt(newObject,table.convertRowIndexToModel(row),table.convertColumnIndexToModel(column));
      return true;
    }catch(Exception e){
      return false;
    }
  }

  /**
   *  Converts the specified newObject into a type that is compatible
   *  with the type associated with the specified table column (determined
   *  by using the tables getColumnClass() method). If newObject is already
   *  of that type then nothing need to be done, otherwise
   *  it must be converted to the desired type. This can be done
   *  to two ways either through the table cell editor or by detecting
   *  what type of object the string wants to be. If after all these
   * attempts it is still not possible to determine what object it
   * should be then null should be returned.
   */
   private Object formatData(guiTable table, Object newObject, int row, int column){
    Class valueClass = table.getColumnClass(column);
    if(valueClass.isInstance(newObject))
      return newObject;

  // Otherwise newObject must be converted to an
  // appropriate class.

    TableCellEditor editor = table.getCellEditor(row,column);
    if(editor!=null){
      // The text goes through the column's own editor first, so it is parsed the same way as typed
      // input. If the editor rejects it, the edit is cancelled and the generic conversions below
      // are tried.
      Component comp      = table.prepareEditor(editor,row,column);
      if(comp instanceof JTextComponent){
        JTextComponent txt = (JTextComponent)comp; txt.setText(newObject.toString());
        if(editor.stopCellEditing())
          return editor.getCellEditorValue();
        else
          editor.cancelCellEditing();
      }
    }

    // Columns whose class is a supertype of String take the text form of any value.
    if(valueClass.isAssignableFrom(String.class))
      return newObject.toString();

    // A Number pasted into a numeric column is converted directly. For example, Double 3.7 pasted
    // into an Integer column becomes 3.
    if(Number.class.isAssignableFrom(valueClass)){
      if(newObject instanceof Number)
        return castNumberToDesiredNumberType(valueClass, (Number)(newObject));
      try{
        // Unparsable text gives null, so the paste is refused.
        return getStringAsNumber(valueClass,newObject.toString());
      }catch(java.lang.NumberFormatException ex){
        return null;
      }
    }

    // Parse failure gives null, so the paste is refused.
    if(valueClass.isAssignableFrom(UnitDouble.class)){
      try{
        return Global.parseUnitDouble(newObject.toString(),null);
      }catch(java.text.ParseException ex){
        return null;
      }
    }

    return null; // if nothing matches then return null.
  }


  /**
   * After previous copies it is possible that the table now contains slightly
   * illegit data. In particular if a unit double is coppied it may result
   * in a unit double with inapropriate dimensions possibly because the
   * dimensions are pulled from a guitable.UnitDoubleEditor's default
   * units. This can be corrected by converting the value the guitable.UnitDoubleEditor's
   * default units.
   */
  private Object checkData(guiTable table, Object newObject, int row, int column){
    // A UnitDouble is re-expressed in the default unit of the column's UnitDoubleEditor. Other
    // values pass through unchanged.
    if(newObject instanceof UnitDouble){
      TableCellEditor editor = table.getCellEditor(row,column);
      if(editor instanceof guiTable.UnitDoubleEditor){
        newObject = ((UnitDouble)newObject).reinterpret(((guiTable.UnitDoubleEditor)editor).getDefaultUnit());
      }else{
        return newObject;
      }
    }
    return newObject;
  }

  /**
   *  Attempts to convert a string into a number that is the same
   *  class as the specified type.
   */
  private Object getStringAsNumber(Class type, String num) throws NumberFormatException{
    // Branch order matters. A column declared as Number matches this first branch, so its text is
    // parsed as a Double. If the Double.valueOf fallback fails, its NumberFormatException reaches
    // the caller.
    if(type.isAssignableFrom(Double.class)){

      try{
        return Global.parseDouble(num);
      }catch(ParseException e){
        return (Double.valueOf(num));
      }

    }else if(type.isAssignableFrom(Float.class)){
      return(Float.valueOf(num));
    }else if(type.isAssignableFrom(Integer.class)){
      return(Integer.valueOf(num));
    }else if(type.isAssignableFrom(Long.class)){
      return(Long.valueOf(num));
    }else if(type.isAssignableFrom(Short.class)){
      return(Short.valueOf(num));
    }else if(type.isAssignableFrom(Byte.class)){
      return(Byte.valueOf(num));
    }
    // Reached for any other Number subclass. With assertions off the result is null, and
    // pasteObject reports failure.
    assert false;
    return null;
  }

  /**
   * Narrowing can truncate or wrap. For example, 300 converted for a Byte column becomes 44.
   */
  public Object castNumberToDesiredNumberType(Class type, Number num){
    if(type.isAssignableFrom(Double.class)){
      return num.doubleValue();
    }else if(type.isAssignableFrom(Float.class)){
      return num.floatValue();
    }else if(type.isAssignableFrom(Integer.class)){
      return num.intValue();
    }else if(type.isAssignableFrom(Long.class)){
      return num.longValue();
    }else if(type.isAssignableFrom(Short.class)){
      return num.shortValue();
    }else if(type.isAssignableFrom(Byte.class)){
      return num.byteValue();
    }
    assert false;
    return null;
  }


}
