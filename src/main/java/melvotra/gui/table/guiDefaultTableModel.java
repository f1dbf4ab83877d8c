/*
 * Extends the default table model with per-column classes and limits on growth. If growth is
 * allowed and under its limit, setValueAt enlarges the table to reach a cell beyond its size;
 * otherwise it drops the write without notice. insertRow likewise refuses rows once the row limit
 * is reached. Column classes are kept in a vector padded to the column count, where null means the
 * inherited default class.
 */
package melvotra.gui.table;

import java.util.Vector;

import javax.swing.table.DefaultTableModel;

public class guiDefaultTableModel extends DefaultTableModel implements ResizableTableModel{

  private int    d_maxRows;
  private int    d_maxColumns;
  private boolean d_canAddRows;
  private boolean d_canAddColumns;
  private Vector  d_columnClasses;

  public guiDefaultTableModel(){
    this(0,0);
  }

  public guiDefaultTableModel(int rows, int cols){
    // Both rows and columns may grow without a practical limit.
    this(rows, cols, true, Integer.MAX_VALUE, true, Integer.MAX_VALUE);
  }

  public guiDefaultTableModel(int rows, int cols, boolean canAddRows, int maxRows, boolean canAddColumns, int maxColumns){
    super(rows,cols);
    d_canAddRows   = canAddRows;
    d_maxRows      = maxRows;
    d_canAddColumns = canAddColumns;
    d_maxColumns    = maxColumns;
    // setSize fills the vector with nulls, so every column starts with the inherited class.
    d_columnClasses = new Vector(cols);
    d_columnClasses.setSize(cols);
  }

  @Override
  public int getMaxRows(){
    return d_maxRows;
  }

  @Override
  public Class getColumnClass(int column){
    // A column past the end reports the class of the last column.
    if(column>=getColumnCount())
      return this.getColumnClass(this.getColumnCount()-1);
    // Columns added without setColumnCount leave the vector short, so it is padded with nulls up
    // to the current count.
    if(column>=d_columnClasses.size()) // columns added by addColumn or setColumnIdentifiers
      d_columnClasses.setSize(getColumnCount());
    Class clss = (Class)(d_columnClasses.get(column));
    if(clss==null)
      return super.getColumnClass(column);
    else
      return clss;
  }

  public void setColumnClass(int column, Class clss){
    if(column>=d_columnClasses.size())
      d_columnClasses.setSize(getColumnCount());
    d_columnClasses.set(column,clss);
  }

  public void setColumnClass(Class clss){
    int cols = this.getColumnCount();
    for(int i=0;i<cols;i++){
      this.setColumnClass(i,clss);
    }
  }

  @Override
  public void setColumnCount(int columnCount){
    // Shrinking also drops the classes of the removed columns.
    d_columnClasses.setSize(columnCount);
    super.setColumnCount(columnCount);
  }

  @Override
  public void setValueAt(Object   aValue, int  row, int column){
    boolean makeChange = true;
    if(row>=getRowCount()){
      // Example: with 3 rows and maxRows 10, writing row 5 grows the table to 6 rows, while
      // writing row 10 is dropped.
      if(d_canAddRows && row<d_maxRows)
        setRowCount(row+1);
      else
        makeChange = false;
    }
    if(column>=getColumnCount()){
      if(d_canAddColumns && column<d_maxColumns)
        setColumnCount(column+1);
      else
        makeChange = false;
    }
    // The write happens only if both the row and the column could be reached.
    if(makeChange)
      super.setValueAt(aValue,row,column);
  }

  @Override
  public void insertRow(int row, Vector values){
    // Ignored when adding rows is disabled or the model already holds maxRows rows.
    if(d_canAddRows && (this.getRowCount()<d_maxRows))
      super.insertRow(row,values);
  }

}
