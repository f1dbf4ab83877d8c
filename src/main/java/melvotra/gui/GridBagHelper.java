package melvotra.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Box;

/**
 * Lays out a container row by row with a GridBagLayout: labels and fields in
 * columns, full-width rows, and a filler row at the end.
 */
public class GridBagHelper {
    public enum Anchor { RIGHT }

    private final Container d_container;
    private final boolean d_fillBottom;
    private final int d_hgap;
    private final int d_vgap;
    private int d_row = 0;

    public GridBagHelper(Container container) {
        this(container, true, 12, 6);
    }

    /**
     * @param fillBottom whether finalizeRows() adds a filler row taking the extra height
     * @param hgap gap between columns
     * @param vgap gap between rows
     */
    public GridBagHelper(Container container, boolean fillBottom, int hgap, int vgap) {
        d_container = container;
        d_fillBottom = fillBottom;
        d_hgap = hgap;
        d_vgap = vgap;
        if (!(container.getLayout() instanceof GridBagLayout))
            container.setLayout(new GridBagLayout());
    }

    /** Adds a row of components, one per column. */
    public void addRow(Component... comps) {
        for (int i = 0; i < comps.length; i++)
            add(comps[i], i, i == comps.length - 1 ? GridBagConstraints.REMAINDER : 1,
                GridBagConstraints.NONE, 0.0, GridBagConstraints.WEST);
        d_row++;
    }

    public void addRow(Component comp, int fill) {
        add(comp, 0, GridBagConstraints.REMAINDER, fill, fill == GridBagConstraints.NONE ? 0.0 : 1.0, GridBagConstraints.WEST);
        d_row++;
    }

    /** Adds a label and a value text. */
    public void addRow(String label, String value) {
        addRow(new guiLabel(label), new guiLabel(value));
    }

    /** Adds a text (may be html) spanning the whole row. */
    public void addRow(String text, int fill, double weightx) {
        add(new guiLabel(text), 0, GridBagConstraints.REMAINDER, fill, weightx, GridBagConstraints.WEST);
        d_row++;
    }

    /** Adds a component spanning the whole row and filling its width. */
    public void addFilledRow(Component comp) {
        addRow(comp, GridBagConstraints.HORIZONTAL);
    }

    /** Adds a row with a main component filling the row and a second one placed at its right. */
    public void add(Component main, Component side, Anchor anchor) {
        add(main, 0, 1, GridBagConstraints.BOTH, 1.0, GridBagConstraints.WEST);
        add(side, 1, 1, GridBagConstraints.NONE, 0.0, GridBagConstraints.NORTH);
        d_row++;
    }

    /** Ends the rows: with fillBottom, a filler row keeps them at the top. */
    public void finalizeRows() {
        if (d_fillBottom)
            d_container.add(Box.createGlue(), new GridBagConstraints(0, d_row++, GridBagConstraints.REMAINDER, 1,
                    1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    }

    private void add(Component comp, int col, int width, int fill, double weightx, int anchor) {
        Insets insets = new Insets(d_row == 0 ? 0 : d_vgap, col == 0 ? 0 : d_hgap, 0, 0);
        d_container.add(comp, new GridBagConstraints(col, d_row, width, 1, weightx, 0.0, anchor, fill, insets, 0, 0));
    }
}
