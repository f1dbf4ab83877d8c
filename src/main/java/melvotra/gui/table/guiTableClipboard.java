package melvotra.gui.table;

/**
 * Pastes objects into the cells of a guiTable.
 */
public interface guiTableClipboard {

  /**
   *  Pastes newObject into the cell at the view row and column.
   *  @return true if the cell was changed.
   */
  public boolean pasteObject(guiTable table, Object newObject, int row, int column);
}
