package melvotra.gui.table;

import javax.swing.table.TableModel;

/**
 * A table model whose rows can be inserted and removed, up to getMaxRows rows.
 */
public interface ResizableTableModel extends TableModel {

    public void removeRow(int row);

    public void insertRow(int row, Object[] data);

    /**
     *
     * @return the maximum number of rows
     * allowed in the table.
     */
    public int getMaxRows();
}
