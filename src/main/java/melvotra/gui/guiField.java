/*
 * Base text field that can validate and store its entry when it loses focus, showing a warning
 * dialog for bad input. A flag keeps the dialog itself from triggering another validation.
 */
package melvotra.gui;

import java.awt.Window;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import melvotra.Intl;

/** Base of the text fields that check their entry (guiTextField, guiValueField). */
public abstract class guiField extends JTextField implements Modifiable, Validateable {
    private boolean d_autoValidate = false;
    /**
     * True while the warning dialog is open. The dialog takes focus from the field, and without
     * this flag that focus loss would validate again and open another dialog.
     */
    private boolean d_showingMessage = false;

    protected guiField() {
        addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                // Temporary focus losses, such as to another window, are skipped, so only a real
                // move away validates.
                if (d_autoValidate && !e.isTemporary() && !d_showingMessage)
                    validateData(true, true);
            }
        });
    }

    /** When set, the entry is validated (with an alert) and stored whenever the field loses focus. */
    public void setAutoValidate(boolean autoValidate) {
        d_autoValidate = autoValidate;
    }

    protected void showMessageBox(String message) {
        showMessageBox(message, false);
    }

    protected void showMessageBox(String message, boolean requestFocusOnClose) {
        d_showingMessage = true;
        try {
            JOptionPane.showMessageDialog((Window) SwingUtilities.getAncestorOfClass(Window.class, this),
                    message, Intl.intl("Invalid Entry"), JOptionPane.WARNING_MESSAGE);
        } finally {
            d_showingMessage = false;
        }
        if (requestFocusOnClose)
            requestFocusHack();
    }

    protected void requestFocusHack() {
        // Deferred to a later event so the request runs after the closing dialog has finished
        // moving focus.
        SwingUtilities.invokeLater(this::requestFocus);
    }
}
