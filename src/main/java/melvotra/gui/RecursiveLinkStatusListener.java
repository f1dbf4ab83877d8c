/*
 * Keeps a set of components enabled or disabled in step with a toggle button's selection. The
 * target is either a ComponentGroup or the components handled by Utils.setEnabled for a Container.
 * updateStatus runs once at construction and again on each item event. The constructors do not
 * register the listener, so the caller must add it to the button for later changes to take effect.
 */
package melvotra.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.AbstractButton;

public class RecursiveLinkStatusListener implements ItemListener {
    private AbstractButton d_controller;
    private ComponentGroup d_cg;
    private Container d_container;
    /**
     * Inverts the link: when true, the targets are enabled while the button is not selected.
     */
    private boolean      d_invert = false;

    public RecursiveLinkStatusListener(AbstractButton controller, ComponentGroup cg, boolean invert) {
        d_invert = invert;
        d_controller = controller;
        d_cg = cg;
        updateStatus();
    }

    public RecursiveLinkStatusListener(AbstractButton controller, ComponentGroup cg) {
        d_controller = controller;
        d_cg = cg;
        updateStatus();
    }

    public RecursiveLinkStatusListener(AbstractButton controller, boolean invert, Component... components) {
        this(controller, new ComponentGroup(components), invert);
    }
    
    public RecursiveLinkStatusListener(AbstractButton controller, Component... components) {
        this(controller, new ComponentGroup(components));
    }

    public RecursiveLinkStatusListener(AbstractButton controller, Container container, boolean invert) {
        d_invert = invert;
        d_controller = controller;
        d_container = container;
        updateStatus();
    }

    public RecursiveLinkStatusListener(AbstractButton controller, Container container) {
        d_controller = controller;
        d_container = container;
        updateStatus();
    }

    public void itemStateChanged(ItemEvent e) {
        updateStatus();
    }

    public void updateStatus() {
        // Worked example: selected with invert false gives enabled; selected with invert true
        // gives disabled; unselected with invert true gives enabled.
        boolean isEnabled = d_invert ^ d_controller.isSelected();
        // Each constructor sets only one of the group and the container. When both are null,
        // nothing is changed.
        if (d_cg != null) {
            d_cg.setEnabled(isEnabled);
        }
        else if (d_container != null) {
            Utils.setEnabled(d_container, isEnabled);
        }
    }
}
