/*
 * Exercises a guiTable inside a guiTableEditor in a shown frame. Header clicks drive sorting, copy
 * and paste run through the table's action map, and swapped clipboard objects control what is
 * pasted. An editor validator selects the failing cell. Once rows are sorted, view and model order
 * differ: table.getValueAt reads view order and model.getValueAt reads stored rows. A second test
 * covers column classes on guiDefaultTableModel and SortMod keeping its index mapping until it
 * sorts again.
 */
package melvotra.gui.table;

import static org.junit.Assert.*;

import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.Arrays;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

import org.junit.Test;

public class guiTableTest {

  /**
   * A click is built at the centre of the header cell and dispatched straight to the header's
   * listeners.
   */
  private static void clickHeader(guiTable table, int col) {
    JTableHeader header = table.getTableHeader();
    Rectangle r = header.getHeaderRect(col);
    header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_CLICKED, 0, 0,
        r.x + r.width / 2, r.y + r.height / 2, 1, false, MouseEvent.BUTTON1));
  }

  /**
   * Runs the named action directly, with no key events.
   */
  private static void action(guiTable table, String name) {
    table.getActionMap().get(name).actionPerformed(new ActionEvent(table, ActionEvent.ACTION_PERFORMED, name));
  }

  @Test
  public void sortsCopiesPastesAndValidates() throws Exception {
    SwingUtilities.invokeAndWait(() -> {
      try {
        guiTable table = guiTableUtil.fixedColumnTable(new String[] {"Name", "Count"},
            new Class[] {String.class, Integer.class}, 5);
        TableModel model = table.getModel();
        Object[][] rows = {{"b", 2}, {"c", 1}, {"a", 3}};
        for (int r = 0; r < rows.length; r++)
          for (int c = 0; c < 2; c++)
            model.setValueAt(rows[r][c], r, c);
        guiTableEditor editor = new guiTableEditor(table, 0);
        JFrame frame = new JFrame();
        frame.add(editor);
        frame.pack();
        frame.setVisible(true);

        clickHeader(table, 1);
        assertEquals(1, table.getSortColumn());
        assertEquals(SortMod.ASCENDING, table.getSortOrder());
        // Ascending by count, 1, 2, 3, gives c, b, a.
        assertEquals(Arrays.asList("c", "b", "a"), Arrays.asList(table.getValueAt(0, 0), table.getValueAt(1, 0), table.getValueAt(2, 0)));
        clickHeader(table, 1);
        assertEquals(SortMod.DESCENDING, table.getSortOrder());
        assertEquals("a", table.getValueAt(0, 0));
        // Descending by count, 3, 2, 1, puts a first, and a is model row 2.
        assertEquals(2, table.convertRowIndexToModel(0));

        // sorted by name, copy the row "c 1" and paste it over the row "a 3": the whole row
        // lands in that row, the Integer column gets an Integer, then the rows re-sort
        clickHeader(table, 0);
        table.setRowSelectionInterval(2, 2);
        action(table, "copy");
        // Copying the selected row gives tab-separated cells ending in a newline. View row 2 is c,
        // since names sort to a, b, c.
        assertEquals("c\t1\n", Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
        table.setRowSelectionInterval(0, 0);
        action(table, "paste");
        // View row 0 was a, model row 2, so that model row now holds c and 1. Re-sorting then puts
        // b first.
        assertEquals("c", model.getValueAt(2, 0));
        assertEquals(Integer.valueOf(1), model.getValueAt(2, 1));
        assertEquals("b", table.getValueAt(0, 0));

        // a limited clipboard pastes only its own values; a bad number is not pasted
        table.setClipboard(new LimitedTableClipboard(Arrays.asList("x")));
        table.setRowSelectionInterval(0, 0);
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection("y\tq"), null);
        // The limited clipboard is given "x" as its allowed value. Only the x paste is asserted:
        // model row 0, shown first as b, becomes x.
        action(table, "paste");
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection("x"), null);
        action(table, "paste");
        assertEquals("x", model.getValueAt(0, 0));
        table.setClipboard(new DefaultTableClipboard());
        table.setRowSelectionInterval(2, 2);
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection("z\tq"), null);
        // Names now sort c, c, x, so view row 2 is model row 0. z replaces x there, but the
        // non-numeric q leaves the Integer count at 2.
        action(table, "paste");
        assertEquals("z", model.getValueAt(0, 0));
        assertEquals(2, model.getValueAt(0, 1));

        // the validator reports the first negative count; the editor selects that cell
        editor.setValidator(m -> {
          for (int r = 0; r < m.getRowCount(); r++)
            if ((Integer) m.getValueAt(r, 1) < 0)
              return new ValidationResults(r, 1, "Count must not be negative");
          return new ValidationResults();
        });
        assertTrue(editor.validateData(false, false));
        model.setValueAt(-5, 0, 1);
        assertFalse(editor.validateData(false, false));
        // The failing cell is model row 0, column 1. It is compared through convertRowIndexToModel
        // because the view order differs.
        assertEquals(0, table.convertRowIndexToModel(table.getSelectedRow()));
        assertEquals(1, table.getSelectedColumn());
        frame.dispose();
      } catch (Exception e) {
        // Runnable cannot throw checked exceptions such as those from clipboard reads, so they are
        // wrapped here.
        throw new RuntimeException(e);
      }
    });
  }

  @Test
  public void addedColumnsTakeClassesAndDescendingSortOutlivesAddedRows() {
    guiDefaultTableModel cols = new guiDefaultTableModel();
    cols.addColumn("Count");
    // A newly added column reports Object until a class is set.
    assertEquals(Object.class, cols.getColumnClass(0));
    cols.setColumnClass(0, Integer.class);
    assertEquals(Integer.class, cols.getColumnClass(0));

    DefaultTableModel rows = new DefaultTableModel(new Object[][] {{2}, {1}, {3}}, new Object[] {"Count"});
    SortMod sort = new SortMod();
    sort.sort(rows, 0, SortMod.DESCENDING);
    rows.addRow(new Object[] {0}); // not yet sorted again
    assertEquals(2, sort.getModelIndex(0));
    // Descending on 2, 1, 3 puts model row 2 (value 3) at view 0. That mapping stays after addRow
    // until sort runs again.
    assertEquals(0, sort.getSortIndex(2));
  }
}
