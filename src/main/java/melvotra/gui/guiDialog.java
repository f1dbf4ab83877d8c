package melvotra.gui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.function.Predicate;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

import melvotra.Intl;

/**
 * Dialog with a content pane (getDialogPane()) and a row of buttons chosen by
 * a mask: OK (1), Cancel (8), or both (9). OK validates the content before
 * closing; Cancel asks the cancel validator. The dialog is disposed when it
 * closes; doModal() returns the button that closed it.
 */
public class guiDialog extends JDialog implements Validateable {
    public static final int OK = 1;
    public static final int CANCEL = 8;

    private final guiPanel d_dialogPane;
    private final guiPanel d_buttonPane;
    private JButton d_okBtn;
    private JButton d_cancelBtn;
    private Predicate<guiDialog> d_cancelValidator;
    private boolean d_minimumSizeEnabled;
    private int d_result;
    private WaitCursorMgr d_waitMgr;

    public guiDialog(Window owner, String title) {
        this(owner, title, 0);
    }

    public guiDialog(Window owner, String title, int buttons) {
        super(owner, title);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        d_dialogPane = new guiPanel();
        d_buttonPane = new guiPanel(new FlowLayout(FlowLayout.RIGHT, 6, 0));
        d_buttonPane.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        guiPanel content = new guiPanel(new BorderLayout());
        content.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        content.add(d_dialogPane, BorderLayout.CENTER);
        content.add(d_buttonPane, BorderLayout.SOUTH);
        setContentPane(content);

        if ((buttons & OK) != 0) {
            d_okBtn = new JButton(Intl.intl("OK"));
            d_okBtn.addActionListener(e -> okPressed());
            d_buttonPane.add(d_okBtn);
            getRootPane().setDefaultButton(d_okBtn);
        }
        if ((buttons & CANCEL) != 0) {
            d_cancelBtn = new JButton(Intl.intl("Cancel"));
            d_cancelBtn.addActionListener(e -> cancelPressed());
            d_buttonPane.add(d_cancelBtn);
            getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
                .put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancel");
            getRootPane().getActionMap().put("cancel", new AbstractAction() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    cancelPressed();
                }
            });
        }
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                if (getDefaultCloseOperation() != DO_NOTHING_ON_CLOSE)
                    d_result = CANCEL;
            }
        });
    }

    /** The panel that holds the dialog's content. */
    public guiPanel getDialogPane() {
        return d_dialogPane;
    }

    /** @return the OK (1) or Cancel (8) button, or null */
    public JButton getButton(int id) {
        return id == OK ? d_okBtn : id == CANCEL ? d_cancelBtn : null;
    }

    /** Replaces the button row by the given buttons. */
    public void setButtons(JButton... buttons) {
        d_buttonPane.removeAll();
        d_okBtn = null;
        d_cancelBtn = null;
        for (JButton b : buttons)
            d_buttonPane.add(b);
    }

    /** Asked when Cancel is pressed; the dialog closes only if it answers true. */
    public void setCancelValidator(Predicate<guiDialog> validator) {
        d_cancelValidator = validator;
    }

    /** When enabled, the dialog cannot be made smaller than its packed size. */
    public void setMinimumSizeEnabled(boolean enabled) {
        d_minimumSizeEnabled = enabled;
    }

    @Override
    public boolean validateData(boolean alert, boolean commit) {
        return d_dialogPane.validateData(alert, commit);
    }

    protected void okPressed() {
        if (validateData(true, true)) {
            d_result = OK;
            setVisible(false);
        }
    }

    protected void cancelPressed() {
        if (d_cancelValidator == null || d_cancelValidator.test(this)) {
            d_result = CANCEL;
            setVisible(false);
        }
    }

    /** Shows the dialog and waits until it closes. @return OK (1), CANCEL (8), or 0 if closed otherwise */
    public int doModal() {
        d_result = 0;
        setModal(true);
        prepare();
        setVisible(true);
        return d_result;
    }

    /** Shows the dialog without blocking. */
    public void doModeless() {
        d_result = 0;
        setModal(false);
        prepare();
        setVisible(true);
    }

    private void prepare() {
        pack();
        if (d_minimumSizeEnabled)
            setMinimumSize(getSize());
        setLocationRelativeTo(getOwner());
    }

    /** Hiding the dialog closes it: it is disposed. */
    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        if (!visible)
            dispose();
    }

    protected void showMessageBox(String message) {
        JOptionPane.showMessageDialog(this, message, getTitle(), JOptionPane.WARNING_MESSAGE);
    }

    public synchronized WaitCursorMgr getWaitCursorMgr() {
        if (d_waitMgr == null)
            d_waitMgr = new WaitCursorMgr(this);
        return d_waitMgr;
    }
}
