/*
 * An Action that also carries a selected state and receives item events.
 */
package melvotra.gui;

import java.awt.event.ItemListener;

import javax.swing.Action;

public interface SelectableAction extends Action, ItemListener {
    public boolean isSelected();
    public void setSelected(boolean selected);
}
