/*
 * Shows the warnings of a WarningReport in a read-only, sortable table with one column per info
 * type. An error or warning icon and a message sit above the table, and buttons below it save or
 * copy the report. The constructor copies the report's warnings, builds the table and layout, and
 * fills the table through loadValues. Table rows map to that copy by model index. Double-clicking
 * a row shows all of that warning's info in a message box. Before saving or copying,
 * prepareForReport sorts the report by the table's current sort column and order, so the output
 * follows the view.
 */
package melvotra.gui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.event.CellEditorListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;

import melvotra.Intl;
import melvotra.gui.table.guiTable;
import melvotra.gui.table.guiTableEditor;
import melvotra.gui.table.guiTableUtil;
import melvotra.util.IWarning;
import melvotra.util.WarningReport;

/** Dialog displaying warning information and allowing warnings to be saved to
 * a file or copied to the clipboard.
 */
public class WarningDlg<T extends IWarning> extends guiDialog {
  /**
   * Chooses the look-and-feel icon shown beside the message.
   */
  public enum Severity {ERROR, WARNING}

  /**
   * Uses the dialog or frame that contains c as the owner. If c is in neither, it falls back to
   * the application's active frame.
   */
  public static <T extends IWarning> WarningDlg create(Component c,
                                                       String title, String message, WarningReport<T> report)
  {
    Component w = Utils.findParentWindow(c);
    if(w instanceof JDialog)
      return new WarningDlg<T>((JDialog)w, title, message, report);
    else if(w instanceof JFrame)
      return new WarningDlg<T>((JFrame)w, title, message, report);
    else
      return new WarningDlg<T>(Application.getApp().getActiveFrame(),
                               title, message, report);
  }

  public WarningDlg(Window owner, String title, String message,
                    WarningReport<T> report)
  {
    // Defaults to an OK button and the warning icon.
    this(owner, title, message, report, OK, Severity.WARNING);
  }

  public WarningDlg(Window owner, String title, String message,
                    WarningReport<T> report, int buttons, Severity severity)
  {
    super(owner, title, buttons);
    d_report = report;
    // The table's model rows are filled from this copy in order. removeIf keeps the copy and the
    // report's own list in step.
    d_warnings = new ArrayList<T>(d_report.getWarnings());

    // Create
    Class [] infoTypeClass = new Class[d_report.getInfoTypes().length];
    Arrays.fill(infoTypeClass, String.class);
    d_table = guiTableUtil.fixedColumnTable(d_report.getInfoDescriptions(),
                                            infoTypeClass,
                                            7);
    d_table.setSortOrder(0);
    d_table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    d_editor = new guiTableEditor(d_table, 0);
    d_table.setCellSelectionEnabled(false);
    d_table.setRowSelectionAllowed(true);
    CellRenderer cellRenderer = new CellRenderer();
    CellEditor cellEditor = new CellEditor();
    // Every info-type column gets the HTML-escaping renderer and the editor that never edits,
    // which makes the whole table read-only.
    for(int i = 0; i < d_report.getInfoTypes().length; i++)
    {
      d_table.getColumnModel().getColumn(i).setCellRenderer(cellRenderer);
      d_table.getColumnModel().getColumn(i).setCellEditor(cellEditor);
    }
    d_table.addMouseListener(new MouseMessageListener());

    // Save
    d_saveReportToFileButton =
        new JButton(Intl.intl("Save to File..."));
    d_saveReportToFileButton.
        setToolTipText(Intl.intl("Save the list of errors to a file."));
    d_saveReportToFileButton.addActionListener(new SaveToFileAction());

    // Copy
    d_copyReportToClipBoardButton =
        new JButton(Intl.intl("Copy to Clipboard"));
    d_copyReportToClipBoardButton.
        setToolTipText(Intl.intl("Copy the list of errors to the clipboard."));
    d_copyReportToClipBoardButton.addActionListener(new CopyToClipboardAction());

    // Layout
    guiPanel dialogPane = getDialogPane();
    dialogPane.setLayout(new GridBagLayout());

    Icon icon = null;
    switch(severity) {
      case ERROR: icon = UIManager.getIcon("OptionPane.errorIcon"); break;
      case WARNING: icon = UIManager.getIcon("OptionPane.warningIcon"); break;
    }

    // Layout rows: row 0 holds the icon and message, row 1 holds the table across both columns and
    // takes all extra space (weights 1.0, 1.0), and row 2 holds the action buttons.
    int row = 0;
    JLabel iconLabel = new JLabel(icon);
    d_messageLab = new MultiLineLabel(message);
    GridBagUtil.add(dialogPane, iconLabel, 0, row, 1, 1,
                    0, 0, 12, 6,
                    GridBagConstraints.HORIZONTAL, 0.0, 0.0, GridBagConstraints.CENTER);
    GridBagUtil.add(dialogPane, d_messageLab, 1, row++, 1, 1,
                    0, 0, 12, 0,
                    GridBagConstraints.HORIZONTAL, 1.0, 0.0, GridBagConstraints.CENTER);
    GridBagUtil.add(dialogPane, d_editor, 0, row++, 2, 1,
                    0, 0, 12, 0,
                    GridBagConstraints.BOTH, 1.0, 1.0, GridBagConstraints.CENTER);

    d_actionPnl = new guiPanel(new FlowLayout(FlowLayout.CENTER, 6, 0));
    d_actionPnl.add(d_saveReportToFileButton);
    d_actionPnl.add(d_copyReportToClipBoardButton);

    GridBagUtil.add(dialogPane, d_actionPnl, 0, row++, 2, 1,
                    0, 0, 0, 0,
                    GridBagConstraints.HORIZONTAL, 1.0, 0.0, GridBagConstraints.CENTER);

    // Init
    loadValues();
    // Runs after loadValues, so column widths are computed from the loaded contents.
    d_table.autoSizeColumns(true);

    // Size
    setResizable(true);
    setMinimumSizeEnabled(true);
    setPreferredSize(new Dimension(500, 300));
  }

  public guiTable getTable()
  { return d_table; }

  public void setMessage(String message)
  { d_messageLab.setText(message); }

  /** Panel for buttons at the bottom of the dialog.
    */
  public guiPanel getActionPanel()
  { return d_actionPnl; }

  /** Returns list of selected warnings.
    */
  public List<T> getSelectedWarnings()
  {
    List<T> warnings = new ArrayList<T>();
    for(int i : d_table.getSelectedRows())
    {
      // Selected rows are view indices in sorted order. Converting gives the model row, which is
      // the index into d_warnings; for example, view row 0 may be model row 3.
      i = d_table.convertRowIndexToModel(i);
      warnings.add(d_warnings.get(i));
    }
    return warnings;
  }

  /** Removes any warnings matching the given predicate.
    */
  public void removeIf(Predicate<? super T> predicate)
  {
    // Removing from the report as well keeps saved and copied output consistent with the table.
    // The table is reloaded only if the local list actually changed.
    d_report.getWarnings().removeIf(predicate);
    if(d_warnings.removeIf(predicate))
      loadValues();
  }

  private class CellRenderer extends DefaultTableCellRenderer {
    public Component getTableCellRendererComponent(JTable table, Object value,
                                                   boolean isSelected, boolean hasFocus, int row, int column)
    {
      // The "<html>" prefix makes the label render HTML, and escaping makes the value show as
      // literal text. A null value shows empty with no tooltip, and the tooltip holds the raw
      // text.
      Component c = super.getTableCellRendererComponent(table,
                                                        "<html>" + (value == null ? "" : guiUtil.escapeHTML(value.toString())), isSelected, hasFocus, row, column);
      if(c instanceof JComponent && value != null)
        ((JComponent)c).setToolTipText(value.toString());
      return c;
    }
  }

  private class CellEditor implements TableCellEditor {
    public Component getTableCellEditorComponent(JTable table, Object value,
                                                 boolean isSelected, int row, int column)
    { return null; }

    public Object getCellEditorValue()
    { return null; }

    /**
     * Returning false for every event means no cell ever starts editing, so the remaining methods
     * have nothing to do.
     */
    public boolean isCellEditable(EventObject anEvent)
    { return false; }

    public boolean shouldSelectCell(EventObject anEvent)
    {
      return true;
    }

    public boolean stopCellEditing() {
      return true;
    }

    public void cancelCellEditing() {

    }

    public void addCellEditorListener(CellEditorListener l) {

    }

    public void removeCellEditorListener(CellEditorListener l) {

    }
  }


  private class MouseMessageListener extends MouseAdapter
  {
    public void mouseClicked(MouseEvent e)
    {
      if(e.getClickCount() >= 2)
      {
        int row = d_table.rowAtPoint(e.getPoint());
        int column = d_table.columnAtPoint(e.getPoint());
        // rowAtPoint and columnAtPoint return -1 outside the table, so clicks on empty space are
        // ignored.
        if(row >= 0
           && column >= 0
           && row < d_report.getWarnings().size()
           && column < d_report.getInfoTypes().length)
        {
          T warning = d_warnings.get(d_table.convertRowIndexToModel(row));
          String msg = getMessageForWarning(warning);
          JOptionPane.showMessageDialog(WarningDlg.this, msg,
                                        Intl.intl("Warning"), JOptionPane.WARNING_MESSAGE);
        }
      }
    }
  }


  /**
   * Builds one "description:  value" line per info type, with null values printed empty. For
   * example, descriptions File and Line with values a.txt and 12 give "File:  a.txt\nLine:  12\n".
   */
  private String getMessageForWarning(T warning)
  {
    String text = "";
    int[] infoTypes = d_report.getInfoTypes();
    String[] infoDescriptions = d_report.getInfoDescriptions();
    for(int i = 0; i < infoTypes.length; i++)
    {
      Comparable o = warning.getWarningInfo(infoTypes[i]);
      text += infoDescriptions[i] + ":  " + (o == null ? "" : o) + "\n";
    }
    return text;
  }

  private class SaveToFileAction extends AbstractAction
  {
    public void actionPerformed(ActionEvent e)
    {
      guiFileChooser fChooser =
          new guiFileChooser("txt", Intl.intl("Text Files"));
      fChooser.setAcceptAllFileFilterUsed(true);
      // Suggests a default file name. The user may still pick any file, since the all-files filter
      // is enabled.
      fChooser.setSelectedFile(new File("warning_log.txt"));
      int status = fChooser.showSaveDialog(WarningDlg.this);
      if(status == JFileChooser.APPROVE_OPTION)
      {
        // Sorts before writing so the file lists warnings in the table's current order. A write
        // failure is reported in a message box.
        prepareForReport();
        File file = fChooser.getSelectedFile();
        try {
          d_report.writeReport(file.getAbsolutePath());
        }
        catch(IOException ex)
        { showMessageBox(ex.getMessage()); }
      }
    }
  }

  private class CopyToClipboardAction extends AbstractAction
  {
    public void actionPerformed(ActionEvent e)
    {
      prepareForReport();
      String report = d_report.prepareReport();
      // Passes no clipboard owner, so the dialog is not told when other content replaces the text.
      Toolkit.getDefaultToolkit().getSystemClipboard().setContents(
          new StringSelection(report), null);
    }
  }

  private void prepareForReport() {
    int column = d_table.getSortColumn();
    // The table column index selects the matching report info type; column 1 sorts by
    // getInfoTypes()[1].
    int infoType = d_report.getInfoTypes()[column];
    int sortOrder;
    // Sort orders 0, 1 and 2 pass through unchanged. Any other value fails the assertion when
    // assertions are on, and otherwise falls back to 0.
    switch(d_table.getSortOrder()) {
      case 0: sortOrder = 0; break;
      case 1: sortOrder = 1; break;
      case 2: sortOrder = 2; break;
      default: assert(false);
        sortOrder = 0;
    }
    d_report.sortWarnings(infoType, sortOrder);
  }

  private void loadValues()
  {
    int[] infoTypes = d_report.getInfoTypes();
    DefaultTableModel tm = (DefaultTableModel)d_table.getModel();
    // Resizing the model to the warning count drops or adds rows before every cell is overwritten,
    // so reloading after removeIf leaves no stale rows.
    tm.setNumRows(d_warnings.size());

    for(int row = 0; row < d_warnings.size(); row++)
    {
      for(int col = 0; col < infoTypes.length; col++)
      {
        Comparable o = getObjectAt(row, col);
        tm.setValueAt(o, row, col);
      }

    }
  }

  public Comparable getObjectAt(int row, int col)
  {
    // row is a model index into d_warnings, and col selects the info type, so the value matches
    // what loadValues put in that cell.
    T warning = d_warnings.get(row);
    int[] infoTypes = d_report.getInfoTypes();
    return warning.getWarningInfo(infoTypes[col]);
  }

  private WarningReport<T> d_report;
  private final List<T> d_warnings;
  /**
   * The component placed in the layout; it is built around d_table and shows that table.
   */
  private final guiTableEditor d_editor;
  private final guiTable d_table;
  private final JButton d_saveReportToFileButton;
  private final JButton d_copyReportToClipBoardButton;
  private final MultiLineLabel d_messageLab;
  private final guiPanel d_actionPnl;
}
