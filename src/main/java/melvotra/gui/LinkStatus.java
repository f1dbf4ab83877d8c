package melvotra.gui;

import java.awt.Component;

import javax.swing.AbstractButton;

/**
 * Links the enabled state of components to the selected state of a button
 * (XOR an invert flag). link2 enables the components through a ComponentGroup2.
 */
public class LinkStatus {
    public static void link(AbstractButton btn, boolean invert, Component... comps) {
        btn.addItemListener(new RecursiveLinkStatusListener(btn, invert, comps));
    }

    public static void link(AbstractButton btn, boolean invert, ComponentGroup group) {
        btn.addItemListener(new RecursiveLinkStatusListener(btn, group, invert));
    }

    public static void link(AbstractButton btn, Component... comps) {
        link(btn, false, comps);
    }

    public static void link(AbstractButton btn, ComponentGroup group) {
        link(btn, false, group);
    }

    public static void link2(AbstractButton btn, Component... comps) {
        link2(btn, false, comps);
    }

    public static void link2(AbstractButton btn, boolean invert, Component... comps) {
        link(btn, invert, new ComponentGroup2<Component>(comps));
    }
}
