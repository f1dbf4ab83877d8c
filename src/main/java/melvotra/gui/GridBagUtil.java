/*
 * Static helpers that build GridBagConstraints from cell position, span, insets, fill, weights and
 * anchor, then add a component with them. Each shorter overload calls the next longer one,
 * supplying NONE fill, zero weights and a WEST anchor.
 */
package melvotra.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.Box;

/** Shortcuts for adding components to a GridBagLayout container. */
public class GridBagUtil {
    public static void add(Container c, Component comp, int x, int y, int w, int h,
            int top, int left, int bottom, int right) {
        add(c, comp, x, y, w, h, top, left, bottom, right, GridBagConstraints.NONE, 0.0, 0.0);
    }

    public static void add(Container c, Component comp, int x, int y, int w, int h,
            int top, int left, int bottom, int right, int fill, double weightx, double weighty) {
        add(c, comp, x, y, w, h, top, left, bottom, right, fill, weightx, weighty, GridBagConstraints.WEST);
    }

    public static void add(Container c, Component comp, int x, int y, int w, int h,
            int top, int left, int bottom, int right, int fill, double weightx, double weighty, int anchor) {
        c.add(comp, new GridBagConstraints(x, y, w, h, weightx, weighty, anchor, fill,
                new Insets(top, left, bottom, right), 0, 0));
    }

    /** Adds a filler below and right of everything so that the content keeps to the top left. */
    public static void addGlue(Container c) {
        // RELATIVE cell positions place the glue relative to the previously added component, and
        // REMAINDER spans with 1.0 weights let it take all spare width and height.
        c.add(Box.createGlue(), new GridBagConstraints(GridBagConstraints.RELATIVE, GridBagConstraints.RELATIVE,
                GridBagConstraints.REMAINDER, GridBagConstraints.REMAINDER, 1.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    }
}
