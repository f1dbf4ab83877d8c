package melvotra.gui.table;

import java.awt.Dimension;

public class guiTableUtil {

  /**
   *  Creates a table with the given columns which grows in rows only,
   *  sized to show visibleRows rows.
   */
  public static guiTable fixedColumnTable(String[] headers, Class[] columnClasses, int visibleRows){
    guiDefaultTableModel model = new guiDefaultTableModel(0, headers.length, true, Integer.MAX_VALUE, false, headers.length);
    model.setColumnIdentifiers(headers);
    for(int i=0;i<columnClasses.length;i++)
      model.setColumnClass(i,columnClasses[i]);

    guiTable table = new guiTable(model);
    Dimension size = table.getPreferredScrollableViewportSize();
    table.setPreferredScrollableViewportSize(new Dimension(size.width, visibleRows*table.getRowHeight()));
    return table;
  }
}
