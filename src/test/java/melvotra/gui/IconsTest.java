/*
 * Loads icons and a cursor by file name through guiUtil. It checks the natural size, resizing,
 * null for an unknown name, and the custom cursor's type and name.
 */
package melvotra.gui;

import static org.junit.Assert.*;

import java.awt.Cursor;

import javax.swing.ImageIcon;

import org.junit.Test;

/** guiUtil loads icons (resized on request) and creates a cursor from the graphics folder. */
public class IconsTest {
    @Test
    public void loadsIconsAndCursor() {
        ImageIcon copy = guiUtil.loadTeciIcon("Copy16.gif");
        assertEquals(16, copy.getIconWidth());
        // The size argument brings the 16-pixel icon to 32 pixels high.
        assertEquals(32, guiUtil.loadTeciIcon("Copy16.gif", 32).getIconHeight());
        assertNotNull(guiUtil.loadTeciIcon("pin.png"));
        assertNull(guiUtil.loadTeciIcon("NoSuchIcon.gif"));

        Cursor c = guiUtil.createTeciCursor("drag", "DRAG.gif", 0, 0);
        assertEquals(Cursor.CUSTOM_CURSOR, c.getType());
        assertEquals("drag", c.getName());
    }
}
