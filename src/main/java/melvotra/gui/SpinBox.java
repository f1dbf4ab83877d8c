/*
 * An integer entry panel made of a guiIntField beside up and down buttons that step the value by
 * one within its IntVR range. The same step actions are bound to the field's Up and Down keys.
 * Enter is bound to a commit action only while action listeners are registered. Listeners are
 * chained through AWTEventMulticaster and notified after a successful step, or after Enter when
 * the field reports a modification. validateData writes back the clamped value when asked to
 * correct.
 */
package melvotra.gui;

import java.awt.AWTEventMulticaster;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.KeyStroke;

import melvotra.util.IntVR;

public class SpinBox extends guiPanel {
    private guiIntField d_intField;
    private JButton d_upButton;
    private JButton d_downButton;
    private UpAction d_upAction;
    private DownAction d_downAction;
    /**
     * A multicaster chain of the registered listeners; null when there are none.
     */
    private ActionListener d_actionListener;    
    
    /**
     * Shared by all constructors. The actions are created first because the buttons and key
     * bindings take them.
     */
    private void init(final int value, final IntVR valueRange) {
        d_upAction = new UpAction();
        d_downAction = new DownAction();
        
        d_intField = new guiIntField(value, valueRange);
        d_upButton = new JButton(d_upAction);
        // The buttons are not focusable, so clicking them leaves keyboard focus in the field.
        d_upButton.setFocusable(false);
        d_downButton = new JButton(d_downAction);
        d_downButton.setFocusable(false);

        // The Up and Down arrow keys in the field run the same actions as the buttons.
        d_intField.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0),
                "up");
        d_intField.getActionMap().put("up", d_upAction);
        d_intField.getInputMap().put(
                KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), "down");
        d_intField.getActionMap().put("down", d_downAction);

        setLayout(new GridBagLayout());

        // Layout: the field spans both rows of column 0 and takes the extra space; the up button
        // sits in row 0 and the down button in row 1 of column 1.
        GridBagConstraints gc = new GridBagConstraints();
        gc.gridx = 0;
        gc.gridy = 0;
        gc.gridwidth = 1;
        gc.gridheight = 2;
        gc.weightx = 1.0;
        gc.weighty = 1.0;
        gc.fill = GridBagConstraints.BOTH;
        add(d_intField, gc);

        d_upButton.setMargin(new Insets(0, 0, 0, 0));
        d_downButton.setMargin(new Insets(0, 0, 0, 0));

        gc.gridx = 1;
        gc.gridheight = 1;
        // gc is reused, so fill BOTH and gridwidth 1 carry over. weightx 0 keeps the buttons at
        // their preferred width.
        gc.weightx = 0.0;
        gc.weighty = 1.0;
        add(d_upButton, gc);
        gc.gridy = 1;
        add(d_downButton, gc);
    }
    
    public SpinBox() {
        init(0, IntVR.unbounded());
    }
    
    public SpinBox(final int value, final int minVal, final int maxVal) {
        init(value, IntVR.between(minVal, maxVal, true, true));
    }
    
    public SpinBox(final int value, final int columns, final IntVR valueRange) {
        init(value, valueRange);
        // The column count is applied after init, because the field is created there.
        d_intField.setColumns(columns);
    }
    
    public SpinBox(final int value, final int minVal, final int maxVal, final int columns) {
        this(value, columns, IntVR.between(minVal, maxVal, true, true));
    }
    
    
    public void setValue(int value) {
        int oldValue = getValue();
        // Skips the field update when the value is unchanged.
        if (value != oldValue) {
            d_intField.setValue(value);
        }
    }
    
    public int getValue() {
        return d_intField.getValue();
    }
    
    public void setAutoValidate(boolean autoValidate) {
        d_intField.setAutoValidate(autoValidate);
    }
    
    public void setValueRange(final IntVR valueRange) {
        d_intField.setValueRange(valueRange);
    }

    @Override
    public boolean validateData(boolean alert, boolean correct) {
        // A failed base validation returns false before any clamping takes place.
        if (!super.validateData(alert, correct)) {
            return false;
        }

        if (correct) {
            // Clamp out of bounds values into the valid range.
            int value = getValue();
            int newValue = d_intField.getValueRange().clampValue(value);
            // The value is written back and marked modified only when clampValue gives a different
            // value, so this marks the panel modified only when it changes the value.
            if (newValue != value) {
                setValue(newValue);
                setModified(true);
            }
        }
        
        return true;
    }
       
    public void addActionListener(ActionListener l) {
        // Each call rebinds Enter and replaces the commit action with an equivalent new instance,
        // so repeated adds keep a single binding.
        d_actionListener = AWTEventMulticaster.add(d_actionListener, l);
        d_intField.getInputMap().put(
                KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "commit");
        d_intField.getActionMap().put("commit", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                validateData(true, true);
                // Listeners fire on Enter only when the field is modified, including a change made
                // by the clamp above. The flag is then cleared, so a second Enter without an edit
                // fires nothing.
                if (d_intField.isModified() && d_actionListener != null) {
                    d_actionListener.actionPerformed(new ActionEvent(SpinBox.this,
                            ActionEvent.ACTION_PERFORMED, null));
                    d_intField.setModified(false);
                }
            }
        });
    }
    
    public void removeActionListener(ActionListener l) {
        d_actionListener = AWTEventMulticaster.remove(d_actionListener, l);
        // The Enter binding is removed only once the last listener is gone. getListeners on a null
        // chain returns an empty array.
        if (AWTEventMulticaster.getListeners(d_actionListener,
                ActionListener.class).length == 0) {
            d_intField.getInputMap().remove(
                    KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0));
            d_intField.getActionMap().remove("commit");
        }
    }
    
    private class UpAction extends AbstractAction {
        public UpAction() {
            super("", guiUtil.loadTeciIcon("SpinUp.gif"));
        }

        public void actionPerformed(ActionEvent e) {
            // Ensure data is verified.
            validateData(true, true);
            
            // The value is validated, which may clamp it, before the step is added. Example: if
            // the value is 10 and checkValue rejects 11, nothing changes and no event is sent.
            int newValue = SpinBox.this.getValue() + 1;
            if (d_intField.getValueRange().checkValue(newValue)) {
                setValue(newValue);
                // Unlike Enter, a successful step notifies listeners whatever the modified flag
                // says.
                if (d_actionListener != null) {
                    d_actionListener.actionPerformed(new ActionEvent(SpinBox.this,
                            ActionEvent.ACTION_PERFORMED, null));
                }
            }
        }
    }

    private class DownAction extends AbstractAction {
        public DownAction() {
            super("", guiUtil.loadTeciIcon("SpinDown.gif"));
        }

        public void actionPerformed(ActionEvent e) {
            // Ensure data is verified.
            validateData(true, true);
            
            // Mirrors UpAction with a step of minus one; a rejected value leaves the field
            // unchanged and sends no event.
            int newValue = SpinBox.this.getValue() - 1;
            if (d_intField.getValueRange().checkValue(newValue)) {
                setValue(newValue);
                if (d_actionListener != null) {
                    d_actionListener.actionPerformed(new ActionEvent(SpinBox.this,
                            ActionEvent.ACTION_PERFORMED, null));
                }
            }
        }
    }
}
