/*
 * Validates the controls within it and checks or sets their modified state by walking its
 * component tree depth first. A Validateable or Modifiable child handles the call itself, and its
 * subtree is not searched further; any other Container is searched recursively.
 */
package melvotra.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.LayoutManager;

import javax.swing.JPanel;

/**
 * Panel that validates and tracks the modified state of the controls inside
 * it (Validateable and Modifiable children, searched through nested containers).
 */
public class guiPanel extends JPanel implements Modifiable, Validateable {
    public guiPanel() {
        super();
    }

    public guiPanel(LayoutManager layout) {
        super(layout);
    }

    /** Validates the visible, enabled child controls; stops at the first that fails. */
    @Override
    public boolean validateData(boolean alert, boolean commit) {
        return validateChildren(this, alert, commit);
    }

    private static boolean validateChildren(Container c, boolean alert, boolean commit) {
        for (Component child : c.getComponents()) {
            // Skipped children are not searched, so nothing nested inside them is validated
            // either.
            if (!guiUtil.shouldValidateChild(child, 0))
                continue;
            if (child instanceof Validateable) {
                // Returns at the first failure, so controls after it are neither checked nor
                // committed.
                if (!((Validateable) child).validateData(alert, commit))
                    return false;
            } else if (child instanceof Container && !validateChildren((Container) child, alert, commit))
                return false;
        }
        return true;
    }

    @Override
    public boolean isModified() {
        return isModified(this);
    }

    private static boolean isModified(Container c) {
        for (Component child : c.getComponents()) {
            // A Modifiable child answers for its whole subtree. The search ends at the first
            // modified control found.
            if (child instanceof Modifiable) {
                if (((Modifiable) child).isModified())
                    return true;
            } else if (child instanceof Container && isModified((Container) child))
                return true;
        }
        return false;
    }

    @Override
    public void setModified(boolean modified) {
        setModified(this, modified);
    }

    /**
     * Unlike validation, this reaches every child whether or not it is visible or enabled.
     */
    private static void setModified(Container c, boolean modified) {
        for (Component child : c.getComponents()) {
            if (child instanceof Modifiable)
                ((Modifiable) child).setModified(modified);
            else if (child instanceof Container)
                setModified((Container) child, modified);
        }
    }
}
