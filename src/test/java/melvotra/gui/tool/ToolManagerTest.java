/*
 * Drives a ToolManager and a SwingMouse and checks the results through recorded logs and widget
 * state. RecTool is a tool that logs each lifecycle call and each event it gets, and it keeps its
 * listener so the test can end the tool itself. The first test runs one ordered sequence on the
 * event thread: add tools, select, deliver events, switch, pin, then end the tool. The second test
 * calls SwingMouse handlers directly and reads one button's history.
 */
package melvotra.gui.tool;

import static org.junit.Assert.*;

import java.awt.Graphics;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.Test;

import melvotra.gui.guiUtil;

public class ToolManagerTest {

  /** Records what happens to it. */
  static class RecTool extends MouseAdapter implements Tool, KeyListener {
    /**
     * The test compares this list whole or reads its last entry, so each entry's wording must
     * match the assertions exactly.
     */
    final List<String> log = new ArrayList<>();
    IToolListener listener;
    public void repaintSurface() {}
    public void paint(Graphics g) {}
    public String getToolTipText() { return "tip"; }
    public void activate() { log.add("activate"); }
    public void deactivate() { log.add("deactivate"); }
    public void cancel() { log.add("cancel"); }
    /**
     * end calls through this field, so end throws NullPointerException until a listener has been
     * added.
     */
    public void addToolListener(IToolListener l) { listener = l; }
    public void removeToolListener(IToolListener l) { listener = null; }
    /**
     * The x coordinate shows which press reached which tool: 7 for select, 3 for zoom.
     */
    public void mousePressed(MouseEvent e) { log.add("pressed " + e.getX()); }
    public void mouseReleased(MouseEvent e) { log.add("released"); }
    public void keyPressed(KeyEvent e) { log.add("key " + e.getKeyChar()); }
    public void keyReleased(KeyEvent e) {}
    public void keyTyped(KeyEvent e) {}
    /**
     * force true asks for the tool to end even while its button is pinned.
     */
    void end(boolean force) { listener.toolEnded(this, force); }
  }

  @Test
  public void switchesKeepsStickyAndDeliversEvents() throws Exception {
    // ToolManager builds Swing widgets, so everything runs on the event thread; a failed assertion
    // comes back from invokeAndWait as InvocationTargetException and fails the test.
    SwingUtilities.invokeAndWait(() -> {
      JPanel target = new JPanel();
      ToolManager mgr = new ToolManager(target);
      RecTool select = new RecTool();
      RecTool zoom = new RecTool();
      mgr.addTool(select, "Select", "Select things", null);
      mgr.addTool(zoom, "Zoom", "Zoom in", guiUtil.loadTeciIcon("pin.png"), true, null);
      assertEquals("Select", mgr.getToolbarButton(select).getText());
      assertEquals("", mgr.getToolbarButton(zoom).getText()); // icon only
      assertEquals("Zoom", mgr.getMenuItem(zoom).getText());

      // Selecting calls activate, which must be the first entry in the log.
      mgr.setCurrentTool(select);
      assertSame(select, mgr.getCurrentTool());
      assertTrue(mgr.getToolbarButton(select).isSelected());
      assertTrue(mgr.getMenuItem(select).isSelected());

      // events reach the current tool only
      target.dispatchEvent(new MouseEvent(target, MouseEvent.MOUSE_PRESSED, 0, 0, 7, 8, 1, false, MouseEvent.BUTTON1));
      target.dispatchEvent(new MouseEvent(target, MouseEvent.MOUSE_RELEASED, 0, 0, 7, 8, 1, false, MouseEvent.BUTTON1));
      KeyEvent key = new KeyEvent(target, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_A, 'a');
      for (KeyListener l : target.getKeyListeners()) // as the focused target would
        l.keyPressed(key);
      // The exact list shows that activate came first and that select got each event once.
      assertEquals(List.of("activate", "pressed 7", "released", "key a"), select.log);
      // The manager also feeds its own keyboard device, which records the press.
      assertTrue(mgr.getDevices().getKeyboard().getHistory(KeyEvent.VK_A).isPressed);

      // the menu item switches to the modal zoom tool, on top of select
      mgr.getMenuItem(zoom).doClick();
      assertSame(zoom, mgr.getCurrentTool());
      assertEquals("deactivate", select.log.get(select.log.size() - 1));
      assertTrue(mgr.getToolbarButton(zoom).isSelected());
      assertFalse(mgr.getToolbarButton(select).isSelected());
      // select stays the root tool while zoom is current.
      assertSame(select, mgr.getRootTool());
      target.dispatchEvent(new MouseEvent(target, MouseEvent.MOUSE_PRESSED, 0, 0, 3, 3, 1, false, MouseEvent.BUTTON1));
      assertEquals("pressed 3", zoom.log.get(zoom.log.size() - 1));

      // clicking the selected zoom button pins it: ending it keeps it until forced
      mgr.getToolbarButton(zoom).doClick();
      assertTrue(mgr.getToolbarButton(zoom).isSticky());
      // While the button is pinned, an unforced end is ignored.
      zoom.end(false);
      assertSame(zoom, mgr.getCurrentTool());
      // A forced end clears the pin and returns to select.
      zoom.end(true);
      assertSame(select, mgr.getCurrentTool());
      assertFalse(mgr.getToolbarButton(zoom).isSticky());

      // an unpinned modal tool returns to the base tool when it ends
      mgr.setCurrentTool(zoom);
      zoom.end(false);
      assertSame(select, mgr.getCurrentTool());
    });
  }

  @Test
  public void mouseTracksDragsAndLatestButton() {
    // SwingMouse is fed directly, in the order that a real press, drag and release arrive.
    SwingMouse mouse = new SwingMouse();
    JPanel src = new JPanel();
    IMouseDevc.MouseButtonHistory left = mouse.getHistory(IMouseDevc.Button.LEFT);
    assertFalse(left.isDragging() || left.wasDragged()); // untouched
    // Before any press, neither button has been pressed, so the result is NOBUTTON.
    assertEquals(MouseEvent.NOBUTTON, mouse.getMostRecentlyPressed(Stream.of(MouseEvent.BUTTON1, MouseEvent.BUTTON3)));
    mouse.mousePressed(new MouseEvent(src, MouseEvent.MOUSE_PRESSED, 10, 0, 1, 1, 1, false, MouseEvent.BUTTON1));
    // Taken after the press and reused, so the later asserts read this history as it changes.
    left = mouse.getHistory(MouseEvent.BUTTON1);
    assertFalse(left.isDragging()); // pressed, not moved
    // The drag event carries NOBUTTON, so it must be charged to the held button.
    mouse.mouseDragged(new MouseEvent(src, MouseEvent.MOUSE_DRAGGED, 20, 0, 5, 5, 0, false, MouseEvent.NOBUTTON));
    assertTrue(left.isDragging());
    mouse.mouseReleased(new MouseEvent(src, MouseEvent.MOUSE_RELEASED, 30, 0, 5, 5, 1, false, MouseEvent.BUTTON1));
    assertFalse(left.isDragging());
    // wasDragged outlives the release, so the release code can tell a drag from a click.
    assertTrue(left.wasDragged());
    mouse.mousePressed(new MouseEvent(src, MouseEvent.MOUSE_PRESSED, 40, 0, 5, 5, 1, false, MouseEvent.BUTTON1));
    mouse.mouseReleased(new MouseEvent(src, MouseEvent.MOUSE_RELEASED, 50, 0, 5, 5, 1, false, MouseEvent.BUTTON1));
    // A press and release with no drag clears wasDragged.
    assertFalse(left.wasDragged()); // a click after the drag
  }
}
