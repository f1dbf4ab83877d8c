/*
 * No-op DlgListener adapter, so subclasses override only the button callbacks they need.
 */
package melvotra.gui;

public class AbstractDlgListener implements DlgListener {
    public void okPressed() {
    }

    public void applyPressed() {
    }

    public void resetPressed() {
    }

    public void cancelPressed() {
    }

    public void closePressed() {
    }

    public void helpPressed() {
    }

    public void runPressed() {
    }
}
