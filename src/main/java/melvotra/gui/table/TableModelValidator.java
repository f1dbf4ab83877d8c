/*
 * Checks a table model and reports the outcome as ValidationResults.
 */
package melvotra.gui.table;

import javax.swing.table.TableModel;

public interface TableModelValidator {
   public ValidationResults validate( TableModel model);
}
