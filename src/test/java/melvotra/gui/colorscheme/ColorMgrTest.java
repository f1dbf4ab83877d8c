/*
 * Tests the colour scheme manager and the colour pickers. The first test builds two schemes,
 * switches between them and counts change events. It stores everything into Properties, then loads
 * it into a new manager to get back the schemes, the current scheme and the edited colour. The
 * second test runs on the event thread. It answers each modal chooser through Edt.onDialog, which
 * polls from another thread and presses Cancel or OK, so doModal and the editor calls return.
 */
package melvotra.gui.colorscheme;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Window;
import java.util.Arrays;
import java.util.Properties;

import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.colorchooser.AbstractColorChooserPanel;

import org.junit.Test;

import melvotra.gui.Application;
import melvotra.gui.Edt;
import melvotra.gui.guiDialog;
import melvotra.util.IPropertySet;

public class ColorMgrTest {

  /**
   * White is the default that getColor returns while no scheme is current.
   */
  static final IPropertySet.Prop<Color> BG = new IPropertySet.Prop<>("background", Color.WHITE);

  @Test
  public void switchesSchemesNotifiesAndStores() {
    ColorMgr mgr = new ColorMgr();
    assertEquals(Color.WHITE, mgr.getColor(BG)); // no scheme: the default
    ColorScheme day = new ColorScheme("Day");
    day.setColor(BG, Color.YELLOW);
    ColorScheme night = new ColorScheme("Night");
    night.setColor(BG, Color.BLACK);
    ((ColorScheme) day.clone("Copy")).setColor(BG, Color.RED);
    assertEquals(Color.YELLOW, day.getColor(BG));
    mgr.addScheme(day);
    mgr.addScheme(night);
    int[] fired = {0};
    mgr.addColorChangedListener(e -> fired[0]++);

    mgr.setCurrentColorScheme("Night");
    assertEquals(Color.BLACK, mgr.getColor(BG));
    mgr.setCurrentColorScheme("Dusk"); // unknown: ignored
    // Only the switch to Night has fired. The unknown name fired nothing.
    assertEquals(1, fired[0]);
    mgr.setColor(BG, new Color(0, 0, 0x80));
    assertEquals(2, fired[0]);

    Properties props = new Properties();
    mgr.store(props);
    // Worked: Color(0,0,0x80) has RGB 0x000080 and is stored as "0x80" under
    // Colors.<scheme>.<property>.
    assertEquals("0x80", props.getProperty("Colors.Night.background"));
    assertEquals("Night", props.getProperty("Colors.DefaultScheme"));
    ColorMgr loaded = new ColorMgr();
    loaded.load(props);
    String[] names = loaded.getAvailableSchemes();
    Arrays.sort(names);
    // The "Copy" clone was never added, so only Day and Night load. They are sorted because
    // getAvailableSchemes gives no set order.
    assertArrayEquals(new String[] {"Day", "Night"}, names);
    assertEquals("Night", loaded.getCurrentColorScheme().getName());
    assertEquals(new Color(0, 0, 0x80), loaded.getColor(BG));
  }

  /**
   * The timeout ends the test if a handler never finds its dialog and doModal waits for good.
   */
  @Test(timeout = 30000)
  public void choosersPickAColour() throws Exception {
    SwingUtilities.invokeAndWait(() -> {
      // cancelled: the choice is not taken
      SimpleColorChooser plain = new SimpleColorChooser(null, "Pick", 0);
      JTabbedPane tabs = (JTabbedPane) plain.getDialogPane().getComponent(0);
      assertTrue(tabs.getComponentAt(0) instanceof DoubleRGBChooser);
      assertEquals(UIManager.getString("ColorChooser.rgbNameText"), ((AbstractColorChooserPanel) tabs.getComponentAt(2)).getDisplayName());
      plain.setColor(new Color(1, 2, 3, 4));
      int[] result = {0};
      // The handler starts before doModal, which blocks until the dialog closes.
      Edt.onDialog("Pick", d -> ((SimpleColorChooser) d).getButton(guiDialog.CANCEL).doClick());
      result[0] = plain.doModal();
      assertNotEquals(guiDialog.OK, result[0]);
      // The colour set before showing keeps its alpha of 4 after Cancel.
      assertEquals(4, plain.getColor().getAlpha());

      // ColorChooser's button opens a chooser owned by its window, with its title
      JFrame owner = new JFrame();
      ColorChooser chooser = new ColorChooser(owner, "Edge colour", Color.RED);
      Window[] shown = {null};
      Edt.onDialog("Edge colour", d -> {
        shown[0] = d;
        ((SimpleColorChooser) d).setColor(Color.GREEN);
        ((SimpleColorChooser) d).getButton(guiDialog.OK).doClick();
      });
      chooser.createEditorButton().doClick();
      // The chooser opened by the button is owned by the frame passed to ColorChooser.
      assertSame(owner, shown[0].getOwner());
      assertEquals("Edge colour", ((SimpleColorChooser) shown[0]).getTitle());
      assertEquals(Color.GREEN, chooser.getColor());

      // ColorButton opens its chooser over the application's frame; alpha is dropped
      new Application(".").setMainFrame(owner);
      ColorButton button = new ColorButton(SimpleColorChooser.OPT_EXCLUDE_ALPHA);
      int[] told = {0};
      button.addObserver((o, arg) -> told[0]++);
      Edt.onDialog("Color", d -> {
        ((SimpleColorChooser) d).setColor(new Color(10, 20, 30, 40));
        ((SimpleColorChooser) d).getButton(guiDialog.OK).doClick();
      });
      button.editColor();
      // Color(10,20,30) has alpha 255, so equality shows that the 40 was discarded.
      assertEquals(new Color(10, 20, 30), button.getColor());
      assertTrue(button.isModified());
      // The observer was told exactly once about the edit.
      assertEquals(1, told[0]);
      owner.dispose();
    });
  }
}
