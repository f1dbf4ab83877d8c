/*
 * One callback per dialog button: OK, apply, reset, cancel, close, help, run.
 */
package melvotra.gui;

public interface DlgListener {
    public void okPressed();
    public void applyPressed();
    public void resetPressed();
    public void cancelPressed();
    public void closePressed();
    public void helpPressed();
    public void runPressed();
}
