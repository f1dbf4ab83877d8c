package melvotra.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JToggleButton;

/**
 * Action holding a selected state (Action.SELECTED_KEY). Added as a property
 * change or item listener to a button, it follows the button's selection.
 */
public class BooleanAction extends AbstractAction implements SelectableAction, PropertyChangeListener {
    public BooleanAction(String name, boolean selected, Icon icon) {
        super(name, icon);
        putValue(Action.SELECTED_KEY, selected);
    }

    @Override
    public boolean isSelected() {
        return Boolean.TRUE.equals(getValue(Action.SELECTED_KEY));
    }

    @Override
    public void setSelected(boolean selected) {
        putValue(Action.SELECTED_KEY, selected);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // toggle buttons and check/radio items carry their own state; others toggle it
        if (e.getSource() instanceof AbstractButton
                && ((AbstractButton) e.getSource()).getModel() instanceof JToggleButton.ToggleButtonModel)
            setSelected(((AbstractButton) e.getSource()).isSelected());
        else
            setSelected(!isSelected());
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        setSelected(e.getStateChange() == ItemEvent.SELECTED);
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if (evt.getSource() instanceof AbstractButton && ((AbstractButton) evt.getSource()).isSelected() != isSelected())
            setSelected(((AbstractButton) evt.getSource()).isSelected());
    }
}
