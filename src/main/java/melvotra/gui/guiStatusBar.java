package melvotra.gui;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;

/**
 * Status bar
 */
public class guiStatusBar extends JPanel implements guiStatusMessageListener {

    public static Border BEVEL_BORDER = BorderFactory.createBevelBorder(BevelBorder.LOWERED);
    public static final Border EMPTY_BORDER = BorderFactory.createEmptyBorder(3,3,3,3);
    public static final double SEPARATOR_HEIGHT_SCALE = 1.1;

    /**
     * Indexed by pane number, not grid column. Pane i sits at grid and component index 2i, and the
     * separator in front of it at 2i-1.
     */
    private ArrayList<JComponent> d_labels; // labels OR panes
    private int d_paneHeight;
    private int d_nextX;
    private Border d_border = EMPTY_BORDER;
    private guiStatusMessage d_message;

    public guiStatusBar() {
        super(new GridBagLayout());
        // A width of -1 gives one pane that stretches with weight 1.
        init(new double[] { -1 } );
    }

    public guiStatusBar(String[] titles) {
        super(new GridBagLayout());
        init(new double[] { -1 } );
    }

    public guiStatusBar(double[] widths) {
        super(new GridBagLayout());
        init(widths);
    }

    private void init(double[] widths) {
        d_labels = new ArrayList<>();

        d_nextX = 0;

        // A single space gives the label a one-line text height. This height is used for
        // fixed-width panes and separators.
        JLabel pane = new JLabel(" ");
        d_paneHeight = pane.getPreferredSize().height;
        for(int i=0; i < widths.length; i++) {
            addNextPane(pane, widths[i]);
            pane = new JLabel(" ");
        }
    }

    /**
     * Adds or removes a pane.
     *
     * @param columnIndex the column index for the pane
     * @param showPane true to show pane, false to hide it
     */
    public void togglePane(int columnIndex, boolean showPane) {
        if(showPane) {
            // if pane is already at this location, we can skip re-adding it
            if((getComponentCount() > 2 * columnIndex) && (getComponent(2 * columnIndex).equals(d_labels.get(columnIndex)))) return;
            // Example: column 2 gives gridX 3. addPane puts the separator at 3 and the pane at 4.
            int gridX = (columnIndex == 0) ? 0 : (2 * columnIndex) - 1;
            addPane(d_labels.get(columnIndex), 0, gridX, false);
        } else {
            // Hiding keeps the pane in d_labels, so column numbers stay stable and togglePane can
            // show it again.
            removePane(columnIndex, true);
        }
    }

    /**
     * Adds a pane to the row, preserving order.
     *
     * @param col the component to place in the cell
     * @param width width of the cell, or 0 for minimum size
     * @return the column index
     */
    public int addPane(JComponent col, double width) {
        return addNextPane(col, width);
    }

    /**
     * Adds a pane to the end of the row.
     *
     * @param col the component to place in the cell
     * @param width width of the cell, or 0 for minimum size
     * @return the column index
     */
    public int addNextPane(JComponent col, double width) {
        // Example: the third pane gets column 3. addPane shifts it to 4, after the separator at 3,
        // and d_nextX becomes 5.
        int column = d_nextX;
        d_nextX += d_labels.isEmpty() ? 1 : 2; // a pane after the first takes a separator too
        return addPane(col, width, column);
    }

    /**
     * Adds a pane to the row at the given index.
     *
     * @param column which column to add the component to
     * @param width width of the cell, or 0 for minimum size
     * @return the column index
     */
    public int addPane(JComponent col, double width, int column) {
        return addPane(col, width, column, true);
    }

    /**
     * With addToIndex false, the pane is already listed and is only placed back into the grid.
     */
    protected int addPane(JComponent col, double width, int gridX, boolean addToIndex) {
        int index = addToIndex ? d_labels.size() : d_labels.indexOf(col);
        // add separator?
        if(index > 0) {
            addSeparator(gridX++);
        }

        // check if we should add to collection
        if(addToIndex) {
            d_labels.add(col);
            Border innerBdr = col.getBorder();
            // The existing border goes inside the status-bar border. setLabelBorder depends on
            // this CompoundBorder to swap the outer part.
            col.setBorder(BorderFactory.createCompoundBorder(d_border, innerBdr));
        }

        int fill = GridBagConstraints.VERTICAL;
        double weightx = 0;
        // A negative width is a stretch weight, so -2 takes twice the spare width of -1. A
        // positive width is a fixed pixel width at pane height.
        if (width < 0) {
            weightx = -width;
            fill = GridBagConstraints.BOTH;
        } else if (width != 0) {
            col.setPreferredSize(new Dimension((int)width, d_paneHeight));
        }
        GridBagUtil.add(this, col, gridX, 0, 1,1,0,0,0,0,fill, weightx,1.0);
        
        return index;
    }

    public JComponent getPane(int column) {
        return d_labels.get(column);
    }


    /**
     * Removes a pane. This should be equivalent to removePane(column), but
     * uses a linear search to find the column.
     * @param col to remove
     * @return true if removed, false if not found
     */
    public boolean removePane(JComponent col) {
        int column = d_labels.indexOf(col);
        if(column == -1) return false;
        return removePane(column);
    }
    
    /**
     * Removes a pane
     * @param column to remove
     * @return true if removed, false if not found
     */
    public boolean removePane(int column) {
        return removePane(column, false);
    }
    
    protected boolean removePane(int column, boolean permanent) {
        // The component count check makes sure the pane is currently in the grid.
        if(column >= 0 && column < d_labels.size() && (2*column < getComponentCount())) {
            // With permanent true, the pane stays listed and is only hidden. Otherwise it leaves
            // d_labels and later panes move down one column.
            JComponent col = permanent ? d_labels.get(column) : d_labels.remove(column); 
            remove(col);
            // must remove column separator as well
            if(column != 0) {
                // The separator sits just before its pane, so its index is unchanged after the
                // pane is removed.
                int sepColumn = (2 * column) - 1;
                assert (getComponent(sepColumn) instanceof JSeparator);
                remove(sepColumn);
            }
            return true;
        }
        return false;
    }

    protected void addSeparator(int column) {
        GridBagUtil.add(this, new JSeparator(JSeparator.VERTICAL) {
            @Override
            public Dimension getPreferredSize() {
                // 10% taller than a pane and anchored to the bottom.
                return new Dimension((int)super.getPreferredSize().getWidth(), 
                        (int)Math.round(d_paneHeight * SEPARATOR_HEIGHT_SCALE));
            }
        }, column, 0, 1,1,0,0,0,0,GridBagConstraints.NONE, 0,0, GridBagConstraints.SOUTH);
    }

    public void setLabelBorder(Border borderStyle) {
        d_border = borderStyle;
        for(JComponent col : d_labels) {
            // Only the inside of an existing compound border is kept. The outer status-bar border
            // is replaced.
            Border inner = col.getBorder() instanceof CompoundBorder ? ((CompoundBorder) col.getBorder()).getInsideBorder() : null;
            col.setBorder(BorderFactory.createCompoundBorder(borderStyle, inner));
        }
    }

    public void setStatusMessage(guiStatusMessage docMessage) {
        new JButton().addActionListener(null);

        // Detach from the old message first, so it stops updating this bar.
        if(d_message != null) d_message.removeStatusListener(this);
        d_message = docMessage;
        if(d_message != null) d_message.addStatusListener(this);
    }

    public guiStatusMessage getStatusMessage() {
        return d_message;
    }

    /**
     * Internal routine. Called from guiStatusMessageListener.
     *
     * @param message to set
     */
    public void setMessage(String message) {
        setMessage(0, message);
    }

    public void setMessage(int column, String message) {
        // A single space keeps a label at text height instead of collapsing.
        if((message == null) || message.equals("")) message = " ";
        
        JComponent col = d_labels.get(column);
        if(col instanceof JLabel) {
            ((JLabel)col).setText(message);
        } else {
            // Panes that are not labels get the message as their component name.
            col.setName(message);
        }
    }

    public Font getFont(int column) {
        return d_labels.get(column).getFont();
    }

    public void clearMessages() {
        for(int i=0; i < d_labels.size(); i++) {
            setMessage(i, "");
        }
    }

    @Override
    public void statusMessageChanged(String oldText, String newText) {
        // Messages from a guiStatusMessage always go to column 0.
        setMessage(newText);
    }

}
