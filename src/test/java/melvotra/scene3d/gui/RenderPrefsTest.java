/*
 * Checks that RenderPrefs stores the detected video adapter in TeciProps and applies preferences
 * to a RenderComponent. It then builds the preferences UI and the GPU information panel in a frame
 * on the event thread and saves the UI values back. shows searches a component tree recursively
 * for a label with the given text.
 */
package melvotra.scene3d.gui;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.util.stream.Stream;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.Test;

import melvotra.gui.GridBagHelper;
import melvotra.gui.guiPanel;
import melvotra.scene3d.nativebuffered.ModelScene;
import melvotra.scene3d.nativebuffered.RenderComponent;
import melvotra.util.TeciProps;

public class RenderPrefsTest
{
    private static boolean shows(Container c, String text)
    {
        for (Component k : c.getComponents()) {
            // JLabel is itself a Container, so a label that does not match is searched for
            // children as well.
            if (k instanceof JLabel && text.equals(((JLabel)k).getText())
                    || k instanceof Container && shows((Container)k, text)) {
                return true;
            }
        }
        return false;
    }

    // The GPU information fills its panel; preferences follow the adapter and are applied and shown.
    @Test
    public void gpuInfoAndPrefs() throws Exception
    {
        TeciProps props = new TeciProps();
        RenderComponent rc = new RenderComponent(RenderPrefs.getDefaultSurfaceProps(props));
        // The first detection returns true and stores the render id; with that id already stored,
        // the repeat returns false.
        assertTrue(RenderPrefs.detectVideoAdapter(props, false, rc, false, (p, s) -> { }));
        assertEquals(rc.getRenderID(), props.getString(RenderPrefs.VIDEO_ADAPTER));
        assertFalse(RenderPrefs.detectVideoAdapter(props, false, rc, false, (p, s) -> { }));
        // By this point props holds an anisotropic filtering value of 16 that the test never set.
        assertEquals(16.0, props.getDouble(RenderPrefs.PREF_ANISOTROPIC_FILTERING), 0);

        props.set(RenderPrefs.PREF_SCENESHADERS, false);
        // applyPrefs passes the false scene shader setting to the component, which then reports
        // material shaders as off.
        RenderPrefs.applyPrefs(props, Stream.of(rc), Stream.of(new ModelScene()), Stream.empty());
        assertFalse(rc.getMaterialShadersEnabled());

        JFrame frame = new JFrame();
        SwingUtilities.invokeAndWait(() -> {
            GPUInfoPnl info = new GPUInfoPnl(rc::getOpenGLInfo, false);
            assertTrue(shows(info, rc.getOpenGLInfo().renderer));
            guiPanel pnl = new guiPanel();
            RenderPrefs.PrefsUI ui = new RenderPrefs.PrefsUI("Test");
            ui.addTo(new GridBagHelper(pnl));
            ui.loadData(props, false, true);
            pnl.add(info);
            pnl.add(RenderPrefs.getRenderPrefsBtns(TeciProps::new, RenderPrefs::getPreferredPrefs,
                    RenderPrefs::getCompatibilityPrefs, p -> { }));
            frame.add(pnl);
            frame.pack();
            frame.setVisible(true);
            TeciProps saved = new TeciProps();
            ui.saveData(saved);
            // The UI was loaded from props, so saving writes scene shaders back as false.
            assertEquals(Boolean.FALSE, saved.get(RenderPrefs.PREF_SCENESHADERS));
            frame.dispose();
        });
    }
}
