/*
 * Menu built from a title, with no behavior beyond JMenu.
 */
package melvotra.gui;

import javax.swing.JMenu;

public class guiMenu extends JMenu {
    public guiMenu(String title) {
        super(title);
    }
}
