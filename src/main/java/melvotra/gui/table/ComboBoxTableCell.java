/*
 * Edits a table cell through a guiComboBox and renders it as plain text with a stock renderer.
 * Every constructor leads to the combo-box form, and setValues replaces the items of that same
 * box. Each time editing starts, the row and column of the edited cell are stored, so callers can
 * ask which cell the box belongs to.
 */
package melvotra.gui.table;

import java.awt.Component;
import java.util.Arrays;
import java.util.Collection;
import java.util.EventObject;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

import melvotra.gui.guiComboBox;

public class ComboBoxTableCell<T> extends DefaultCellEditor implements TableCellRenderer {

  private final TableCellRenderer d_ren = new DefaultTableCellRenderer();

  private int d_row;
  private int d_col;

  public ComboBoxTableCell( T[] values) {
    this(Arrays.asList(values));
  }

  public ComboBoxTableCell( Collection<? extends T  > values) {
    this(new guiComboBox<T>(values));
  }

  public ComboBoxTableCell( guiComboBox<T> box){
    super(box);
  }

  public int getEditedRow(){
    return d_row;
  }

  public int getEditedColumn(){
    return d_col;
  }

  public void setValues( T[] values){
    ((guiComboBox)editorComponent).setItems(values);
  }

  public void setValues( Collection<? extends T> values){
    ((guiComboBox)editorComponent).setItems(values);
  }

  @Override
  public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
    // Stored before delegating; the values stay from the latest edit until the next one starts,
    // and are 0 before any edit.
    d_row = row;
    d_col = column;
    return super.getTableCellEditorComponent(table, value,isSelected, row, column);
  }

  @Override
  public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
    return d_ren.getTableCellRendererComponent(table,value,isSelected,hasFocus,row,column);
  }

  @Override
  public boolean isCellEditable(EventObject anEvent){
    // When the event comes from a component, a disabled source blocks editing even where the
    // default rules would allow it.
    if(anEvent!=null && (anEvent.getSource() instanceof Component))
      return (((Component)anEvent.getSource()).isEnabled() && super.isCellEditable(anEvent));
    return super.isCellEditable(anEvent);
  }

}
