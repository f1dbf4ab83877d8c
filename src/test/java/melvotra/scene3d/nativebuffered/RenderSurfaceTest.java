/*
 * Drives the native rendering surfaces. The first test puts a RenderComponent in a shown Swing
 * frame and gives it a root panel whose vertical box layout holds a clearable background, a
 * gradient and an axes scene. It checks that the render window and the rendered viewport match the
 * component's size, then renders the same panel into a 64 by 48 BMP file. The second test makes a
 * native call on an unknown peer while the write buffer is locked. It checks that the lock is
 * released afterwards, so a flush on another thread finishes.
 */
package melvotra.scene3d.nativebuffered;

import static org.junit.Assert.*;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Test;

import melvotra.io.nativexfer.INativeObject;
import melvotra.io.nativexfer.Native;

public class RenderSurfaceTest
{
    // A render component in a frame gets a panel with backgrounds and axes, and renders; so does a file.
    @Test
    public void windowPanelAndFile() throws Exception
    {
        RenderComponent rc = new RenderComponent();
        List<Viewport> rendered = new ArrayList<>();
        // The renderer records each viewport it is handed before passing it on to the window, so
        // the test can inspect the last one.
        rc.setRenderer((w, vp) -> {
            rendered.add(vp);
            w.render(vp);
        });
        JFrame frame = new JFrame();
        // The frame is built and shown on the event thread. invokeAndWait makes the test wait
        // until that work is done.
        SwingUtilities.invokeAndWait(() -> {
            frame.add(rc);
            frame.setSize(320, 240);
            frame.setVisible(true);
        });

        RenderPanel panel = new RenderPanel();
        BoxLayout layout = new BoxLayout(BoxLayout.Orient.VERTICAL);
        panel.setLayoutManager(layout);
        layout.add(new ClearableBackground(true, true), BoxLayout.FLAG_EXPAND);
        layout.add(new GradientBG(Color.BLUE, Color.WHITE, GradientBG.GBORIENT_VERTICAL, GradientBG.GBLOC_MIDDLE));
        AxesScene axes = new AxesScene();
        axes.setAxisColor(Color.RED);
        layout.add(axes, BoxLayout.FLAG_ALIGN_RIGHT, 4);
        rc.setRootPanel(panel);
        // The panel and its layout are set before the frame is validated, so the first layout pass
        // already includes them.
        rc.updateLayout();

        // Validating the frame on the event thread gives the component its real size before the
        // size checks below.
        SwingUtilities.invokeAndWait(frame::validate);
        RenderWindow win = rc.getRenderSurface();
        assertTrue(rc.getWidth() > 0);
        assertEquals(rc.getWidth(), win.getWidth());
        assertEquals(rc.getHeight(), win.getHeight());
        assertTrue(rc.isInitialized());
        SwingUtilities.invokeAndWait(() -> rc.render());
        // The last recorded viewport comes from the render call just above. It must cover the
        // whole component.
        Viewport vp = rendered.get(rendered.size() - 1);
        assertEquals(rc.getWidth(), vp.w());
        assertEquals(rc.getHeight(), vp.h());
        SwingUtilities.invokeAndWait(frame::dispose);

        RenderFile rf = new RenderFile(rc);
        rf.setRootPanel(panel);
        rf.setSize(64, 48);
        File f = File.createTempFile("render", ".bmp");
        rf.setFilename(f.getPath());
        // The file renderer reuses the component's panel but has its own 64 by 48 size. The height
        // of the written image shows that size was used.
        rf.render(new Viewport(0, 0, 64, 48));
        assertEquals(48, ImageIO.read(f).getHeight());
        f.delete();
    }

    // A read-back that fails on the native side leaves the command stream free for other threads
    @Test
    public void failedReadBackUnlocks() throws Exception
    {
        INativeObject unknown = new INativeObject() {
            // The fake peer claims to be a Camera but has the key -1, which no native object is
            // expected to have.
            public Class resolveNativeClass() { return Camera.class; }
            public Integer getKey() { return -1; }
        };
        Native.manager.lockWriteBuffer();
        try {
            // The call is only queued here. The failure is expected to surface when
            // getFirstGoodIntelBuild reads a value back.
            Native.manager.execMethod(Camera.class, unknown, 0);
            RenderWindow.getFirstGoodIntelBuild();
            fail("a call on an unknown peer was taken");
        } catch (RuntimeException e) {
        } finally {
            // The unlock sits in finally, so it runs even when the expected exception is thrown.
            Native.manager.unlockWriteBuffer();
        }
        FutureTask<Void> other = new FutureTask<>(() -> { Native.manager.flush(); return null; });
        new Thread(other).start();
        // If the write-buffer lock were still held, the flush would block and get would throw a
        // TimeoutException after five seconds.
        other.get(5, TimeUnit.SECONDS);
    }
}
