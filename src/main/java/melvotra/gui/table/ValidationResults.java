/*
 * Holds a validation outcome: the no-argument form means no errors, and the other marks an error
 * at a row and column with a message.
 */
package melvotra.gui.table;

public class ValidationResults {

  private int     d_errorRow;
  private int     d_errorColumn;
  private String  d_message;
  private boolean d_hasErrors;

  /**
   * Row and column stay 0 and the message stays null, so check hasErrors before reading them.
   */
  public ValidationResults(){
    d_hasErrors = false;
  }

  public ValidationResults(int row, int col, String message){
    d_errorRow    = row;
    d_errorColumn = col;
    d_message     = message;
    d_hasErrors   = true;
  }

  public int getErrorRow(){
    return d_errorRow;
  }

  public int getErrorColumn(){
    return d_errorColumn;
  }

  public String getMessage(){
    return d_message;
  }

  public boolean hasErrors(){
    return d_hasErrors;
  }

}
