/*
 * Combo box of typed items whose list can be replaced while keeping the selection when it is still
 * present.
 */
package melvotra.gui;

import java.util.Arrays;
import java.util.Collection;

import javax.swing.JComboBox;

public class guiComboBox<T> extends JComboBox<T> {
    public guiComboBox(Collection<? extends T> items) {
        setItems(items);
    }

    public void setItems(T[] items) {
        setItems(Arrays.asList(items));
    }

    /** Replaces the items, keeping the selection if it is still among them. */
    public void setItems(Collection<? extends T> items) {
        // Read before removeAllItems clears it. For example, selection B with new items [A, B, C]
        // keeps B; with [A, C] the selection is whatever adding left.
        Object sel = super.getSelectedItem();
        removeAllItems();
        for (T item : items)
            addItem(item);
        if (sel != null && items.contains(sel))
            setSelectedItem(sel);
    }

    @SuppressWarnings("unchecked")
    @Override
    public T getSelectedItem() {
        return (T) super.getSelectedItem();
    }
}
