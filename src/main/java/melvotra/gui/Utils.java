package melvotra.gui;

import java.awt.Component;
import java.awt.Container;

import javax.swing.SwingUtilities;

public class Utils {
    /** Enables or disables the component and, for a container, everything inside it. */
    public static void setEnabled(Component c, boolean b) {
        c.setEnabled(b);
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents())
                setEnabled(child, b);
        }
    }

    public static void setEnabled(Component[] comps, boolean b) {
        for (Component c : comps)
            setEnabled(c, b);
    }

    /** @return the window holding the component (the component itself if it is one), or null */
    public static Component findParentWindow(Component c) {
        if (c == null || c instanceof java.awt.Window)
            return c;
        return SwingUtilities.getWindowAncestor(c);
    }
}
