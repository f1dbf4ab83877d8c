package melvotra.gui.table;

import java.awt.BorderLayout;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

import melvotra.Intl;
import melvotra.gui.guiPanel;

/**
 * A panel showing a guiTable in a scroll pane. Its validateData() stops any
 * cell edit and checks the table model through a TableModelValidator.
 */
public class guiTableEditor extends guiPanel {

  private final guiTable      d_table;
  private TableModelValidator d_validator;

  /**
   *  @param options  no options are defined; callers pass 0.
   */
  public guiTableEditor(guiTable table, int options){
    super(new BorderLayout());
    d_table = table;
    add(new JScrollPane(table), BorderLayout.CENTER);
  }

  public void setValidator(TableModelValidator validator){
    d_validator = validator;
  }

  @Override
  public boolean validateData(boolean alert, boolean correct){
    if(d_table.isEditing() && !d_table.getCellEditor().stopCellEditing())
      return false;
    if(d_validator!=null){
      ValidationResults res = d_validator.validate(d_table.getModel());
      if(res.hasErrors()){
        d_table.changeSelection(d_table.convertRowIndexToView(res.getErrorRow()),
                                d_table.convertColumnIndexToView(res.getErrorColumn()), false, false);
        if(alert)
          JOptionPane.showMessageDialog(this, res.getMessage(), Intl.intl("Error"), JOptionPane.ERROR_MESSAGE);
        return false;
      }
    }
    return super.validateData(alert, correct);
  }
}
