/*
 * Table whose rows are shown in a sort order kept by SortMod, which maps view rows to model rows.
 * The row conversion overrides send JTable's row lookups through that map, and header clicks
 * choose the sort column and direction. Model events re-sort before the table reacts, except while
 * a paste runs. A TransferHandler copies the selected cells as tab-separated lines and pastes such
 * text cell by cell through a replaceable guiTableClipboard, re-sorting once at the end.
 */
package melvotra.gui.table;

import java.awt.Color;
import java.awt.Component;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.ParseException;

import javax.swing.DefaultCellEditor;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.TransferHandler;
import javax.swing.border.LineBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import melvotra.units.UnitDouble;
import melvotra.util.Global;

import org.jscience.physics.units.Unit;

/**
 * A table which sorts on a column when its header is clicked, copies the
 * selected cells to the clipboard as tab separated text and pastes such text
 * through a guiTableClipboard.
 */
public class guiTable extends JTable {

  /**
   * Resource paths given to the header renderers that mark an ascending or a descending column.
   */
  private static final String SORT_UP   = "/melvotra/gui/graphics/SortUp.gif";
  private static final String SORT_DOWN = "/melvotra/gui/graphics/SortDown.gif";

  private final SortMod      d_sortMod    = new SortMod();
  private final CustomHeader d_ascHeader  = new CustomHeader(SORT_UP);
  private final CustomHeader d_descHeader = new CustomHeader(SORT_DOWN);
  private guiTableClipboard  d_clipboard  = new DefaultTableClipboard();
  /**
   * True while a paste writes cells, so tableChanged does not re-sort after each one.
   */
  private boolean            d_pasting;

  public guiTable(TableModel model){
    super(model);
    setTransferHandler(new TableTransfer());
    getTableHeader().addMouseListener(new MouseAdapter(){
      @Override
      public void mouseClicked(MouseEvent e){
        int col = getTableHeader().columnAtPoint(e.getPoint());
        if(col<0)
          return;
        // The header reports a view column; sorting works on model columns, so moved columns still
        // sort the right data.
        col = convertColumnIndexToModel(col);
        // Clicking the column already sorted ascending makes it descending; any other click sorts
        // ascending. Clicks therefore cycle ascending, descending, ascending, and only
        // setSortOrder can return to NONE.
        if(col==getSortColumn() && getSortOrder()==SortMod.ASCENDING)
          sort(col,SortMod.DESCENDING);
        else
          sort(col,SortMod.ASCENDING);
      }
    });
  }

  public void setClipboard(guiTableClipboard clipboard){
    d_clipboard = clipboard;
  }

  /**
   *  Sorts the sort column in the given order, SortMod.NONE (0), ASCENDING (1) or DESCENDING (2).
   */
  public void setSortOrder(int order){
    // Keeps the current column; with NONE every header icon is cleared.
    sort(getSortColumn(),order);
  }

  public int getSortOrder(){
    return d_sortMod.getSortOrder();
  }

  /**
   *  @return the model index of the sorted column.
   */
  public int getSortColumn(){
    return d_sortMod.getSortColumn();
  }

  private void sort(int column, int order){
    d_sortMod.sort(getModel(),column,order);
    for(int i=0;i<getColumnCount();i++){
      TableColumn tc = getColumnModel().getColumn(i);
      // Only the sorted column gets an icon renderer. Each other column gets null, which restores
      // the header's default renderer.
      if(order==SortMod.NONE || tc.getModelIndex()!=column)
        tc.setHeaderRenderer(null);
      else
        tc.setHeaderRenderer(order==SortMod.ASCENDING ? d_ascHeader : d_descHeader);
    }
    getTableHeader().repaint();
    repaint();
  }

  @Override
  public int convertRowIndexToModel(int viewRowIndex){
    // JTable reads cells through this conversion, so getValueAt with a view row returns the model
    // row that SortMod places there.
    return d_sortMod.getModelIndex(viewRowIndex);
  }

  @Override
  public int convertRowIndexToView(int modelRowIndex){
    return d_sortMod.getSortIndex(modelRowIndex);
  }

  @Override
  public void tableChanged(TableModelEvent e){
    // called by the JTable constructor before the fields are set
    if(d_sortMod!=null && !d_pasting && getSortOrder()!=SortMod.NONE){
      // A null event or a header-row event means the columns change, so sorting is reset to NONE.
      if(e==null || e.getFirstRow()==TableModelEvent.HEADER_ROW){
        d_sortMod.sort(getModel(),0,SortMod.NONE); // columns are rebuilt
      }else{
        d_sortMod.sort(getModel(),getSortColumn(),getSortOrder());
        // An update keeps the row count, so the re-sort and a repaint are enough. Inserts and
        // deletes continue to JTable so it can resize and fix the selection.
        if(e.getType()==TableModelEvent.UPDATE){
          repaint();
          return;
        }
      }
    }
    super.tableChanged(e);
  }

  /**
   *  Sets the preferred width of each column to fit its cells,
   *  and its header too if includeHeader.
   */
  public void autoSizeColumns(boolean includeHeader){
    for(int c=0;c<getColumnCount();c++){
      TableColumn tc = getColumnModel().getColumn(c);
      int width = 0;
      if(includeHeader && getTableHeader()!=null){
        TableCellRenderer ren = tc.getHeaderRenderer();
        if(ren==null)
          ren = getTableHeader().getDefaultRenderer();
        // Row -1 is JTable's convention for rendering a header cell.
        width = ren.getTableCellRendererComponent(this,tc.getHeaderValue(),false,false,-1,c).getPreferredSize().width;
      }
      for(int r=0;r<getRowCount();r++)
        width = Math.max(width,prepareRenderer(getCellRenderer(r,c),r,c).getPreferredSize().width);
      // Adds the intercell gap plus 4 pixels, so text is not clipped at the cell edge.
      tc.setPreferredWidth(width+getIntercellSpacing().width+4);
    }
  }

  /**
   *  Pastes tab separated lines of text, starting at the selected cell.
   */
  private boolean paste(String text){
    // With no selection, getSelectedRow gives -1, so the paste starts at row 0 and column 0.
    int row0 = Math.max(getSelectedRow(),0);
    int col0 = Math.max(getSelectedColumn(),0);
    boolean pasted = false;
    // split drops trailing empty strings, so copied text ending in "\n" gives no extra blank line.
    String[] lines = text.split("\r?\n");
    d_pasting = true; // rows keep their places until all cells are in
    try{
      for(int i=0;i<lines.length;i++){
        // The -1 limit keeps trailing empty cells, so "a\t" gives ["a", ""] and the empty cell is
        // pasted too.
        String[] cells = lines[i].split("\t",-1);
        // Cells past the last column are dropped. The result is true if any pasteObject call
        // reported a paste.
        for(int j=0;j<cells.length && col0+j<getColumnCount();j++)
          pasted |= d_clipboard.pasteObject(this,cells[j],row0+i,col0+j);
      }
    }finally{
      d_pasting = false;
    }
    // A single re-sort once all cells are in replaces the per-cell re-sorts that d_pasting
    // suppressed.
    if(getSortOrder()!=SortMod.NONE)
      sort(getSortColumn(),getSortOrder());
    return pasted;
  }

  // Copies the selected cells as text and pastes text through the guiTableClipboard.
  private class TableTransfer extends TransferHandler {

    @Override
    public int getSourceActions(JComponent c){
      return COPY;
    }

    @Override
    protected Transferable createTransferable(JComponent c){
      // These are view indexes; getValueAt converts them, so the copied text follows the displayed
      // order.
      int[] rows = getSelectedRows();
      int[] cols = getSelectedColumns();
      // When a whole dimension cannot be selected, every row or column is copied instead.
      if(!getRowSelectionAllowed()){
        rows = new int[getRowCount()];
        for(int i=0;i<rows.length;i++)
          rows[i] = i;
      }
      if(!getColumnSelectionAllowed()){
        cols = new int[getColumnCount()];
        for(int i=0;i<cols.length;i++)
          cols[i] = i;
      }
      if(rows.length==0 || cols.length==0)
        return null;

      StringBuilder buf = new StringBuilder();
      for(int r : rows){
        for(int i=0;i<cols.length;i++){
          Object val = getValueAt(r,cols[i]);
          if(i>0)
            buf.append('\t');
          buf.append(val==null ? "" : val.toString());
        }
        // Each row ends with a newline, so 2x2 cells a, b, c, d copy as "a\tb\nc\td\n", which
        // paste reads back.
        buf.append('\n');
      }
      return new StringSelection(buf.toString());
    }

    @Override
    public boolean canImport(TransferSupport support){
      return support.isDataFlavorSupported(DataFlavor.stringFlavor);
    }

    @Override
    public boolean importData(TransferSupport support){
      if(!canImport(support))
        return false;
      try{
        return paste((String)support.getTransferable().getTransferData(DataFlavor.stringFlavor));
      }catch(Exception e){
        // Any failure to read the clipboard text is reported as no import.
        return false;
      }
    }
  }

  /**
   * Edits UnitDouble cells; a value typed without a unit takes the default unit.
   */
  public static class UnitDoubleEditor extends DefaultCellEditor {

    private final Unit d_defaultUnit;
    private UnitDouble d_value;

    public UnitDoubleEditor(Unit defaultUnit){
      super(new JTextField());
      d_defaultUnit = defaultUnit;
    }

    public Unit getDefaultUnit(){
      return d_defaultUnit;
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column){
      // Cleared so a failed or cancelled edit cannot return the value of an earlier edit; the
      // border is reset from a previous error.
      d_value = null;
      ((JComponent)getComponent()).setBorder(new LineBorder(Color.black));
      // A UnitDouble is shown as formatted text, because the editor is a plain text field.
      if(value instanceof UnitDouble)
        value = Global.format((UnitDouble)value);
      return super.getTableCellEditorComponent(table,value,isSelected,row,column);
    }

    @Override
    public boolean stopCellEditing(){
      try{
        // Text typed without a unit takes d_defaultUnit.
        d_value = Global.parseUnitDouble((String)super.getCellEditorValue(),d_defaultUnit);
      }catch(ParseException e){
        ((JComponent)getComponent()).setBorder(new LineBorder(Color.red));
        // The red border marks the error, and returning false keeps the editor open.
        return false;
      }
      return super.stopCellEditing();
    }

    @Override
    public Object getCellEditorValue(){
      // Gives the table the parsed UnitDouble rather than the text, or null before a successful
      // stop.
      return d_value;
    }
  }
}
