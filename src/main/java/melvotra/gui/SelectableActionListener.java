/*
 * Mirrors an action's SELECTED_KEY property onto a button. The constructor copies the current
 * state once, and propertyChange copies each later change, provided this object is added to the
 * action as a property change listener.
 */
package melvotra.gui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractButton;
import javax.swing.Action;

public class SelectableActionListener implements PropertyChangeListener {
    private AbstractButton d_button;

    public SelectableActionListener(AbstractButton button,
            SelectableAction action) {
        d_button = button;
        d_button.setSelected(action.isSelected());
    }

    public void propertyChange(PropertyChangeEvent event) {
        if (Action.SELECTED_KEY.equals(event.getPropertyName())) {
            // The new value must be a non-null Boolean, because it is unboxed directly into
            // setSelected.
            d_button.setSelected((Boolean) event.getNewValue());
        }
    }
}
