/*
 * Displays and edits Color cells of a JTable with color buttons, one object serving as both
 * renderer and editor. Each request first gets a stock text-based component for the same cell.
 * getComponent then copies that component's background, foreground and border onto a button, so
 * the swatch looks like the cells around it. Editing uses its own button, whose completion
 * callback ends or cancels the edit, and the committed value is read back from that button.
 */
package melvotra.gui.table;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import melvotra.gui.colorscheme.ColorButton;

public class ColorTableCell extends AbstractCellEditor implements TableCellEditor,TableCellRenderer{

  /**
   * Editor button: when it reports that editing has finished, ok decides whether the table commits
   * the value through stopCellEditing or discards it through cancelCellEditing.
   */
  private final ColorButton d_editor   = new ColorButton(){
    @Override
    protected void editingFinished(boolean ok){
      if(ok)
        stopCellEditing();
      else
        cancelCellEditing();
    }
  };

  /**
   * A separate button for painting, so rendering other cells never resets the color held by the
   * button being edited.
   */
  private final ColorButton d_renderer = new ColorButton();

  private DefaultTableCellRenderer d_defaultRend = new DefaultTableCellRenderer();
  /**
   * Only prepares a text field whose colors and border are copied; the field itself is never
   * returned.
   */
  private DefaultCellEditor        d_defaultEditor = new DefaultCellEditor(new JTextField());


  public ColorTableCell(){
    super();
  }

  @Override
  public boolean isCellEditable(EventObject e){
    // A mouse click starts editing only when its click count is 2 or more; key events, other
    // events and null start it at once.
    if(e instanceof MouseEvent)
      return (((MouseEvent) e).getClickCount()>=2);
    else
      return true;
  }


  @Override
  public Object getCellEditorValue(){
    return d_editor.getColor();
  }

  @Override
  public Component getTableCellEditorComponent( JTable table, Object value, boolean isSelected, int row, int column){
     Component c = d_defaultEditor.getTableCellEditorComponent(table,value,isSelected,row,column);
     return getComponent(d_editor,c,table,value,row,column,true,true);
  }

  @Override
  public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column){
    Component c = d_defaultRend.getTableCellRendererComponent(table,value,isSelected, hasFocus, row, column);
    return getComponent(d_renderer,c,table,value,row,column,isSelected,hasFocus);
  }

  private Component getComponent( ColorButton but, Component c, JTable table, Object value, int row, int column, boolean isSelected, boolean hasFocus){
    // A non-Color value makes this cast throw ClassCastException, while null passes the cast.
    but.setColor((Color)value);
    but.setModified(false);

    Color bkgClr  = c.getBackground();
    Color foreClr = c.getForeground();
    // Fallback border when the stock component is not a JComponent.
    Border border = BorderFactory.createEmptyBorder(0,0,0,0);
    if(c instanceof JComponent){
      border = ((JComponent)c).getBorder();
    }

    but.setContentAreaFilled(false);
    but.setBorder(border);
    but.setBackground(bkgClr);
    but.setForeground(foreClr);
    but.setText("");
    return but;
  }
}
