/*
 * A plain JLabel subclass whose two constructors pass a text or an icon straight to JLabel.
 */
package melvotra.gui;

import javax.swing.Icon;
import javax.swing.JLabel;

public class guiLabel extends JLabel {
    public guiLabel(String text) {
        super(text);
    }

    public guiLabel(Icon icon) {
        super(icon);
    }
}
