package melvotra.io.nativexfer;

import static org.junit.Assert.*;

import java.util.concurrent.RejectedExecutionException;

import javax.vecmath.Point3d;

import org.junit.Test;

import melvotra.scene3d.nativebuffered.BoundsCalculator;
import melvotra.scene3d.nativebuffered.BoxLayout;
import melvotra.scene3d.geom.MatAttrs;
import melvotra.scene3d.nativebuffered.GenericActor;
import melvotra.scene3d.nativebuffered.NativeMaterial;
import melvotra.scene3d.nativebuffered.RenderPanel;

public class NativeManagerTest
{
    // Peers are created, updated, called, read back and deleted through the command stream.
    @Test
    public void peersThroughTheStream() throws Exception
    {
        NativeMaterial mat = new NativeMaterial(new MatAttrs());
        mat.update();
        RenderPanel panel = new RenderPanel();
        BoxLayout layout = new BoxLayout(BoxLayout.Orient.VERTICAL);
        panel.setLayoutManager(layout);
        panel.setVisible(false);
        assertSame(layout, panel.getLayoutManager());
        assertFalse(panel.isVisible());

        // a call bigger than the write buffer is split across flushes
        GenericActor actor = new GenericActor();
        // 3 << 20 is 3 MiB.
        actor.setPolygonStipplePattern(new byte[3 << 20]);
        actor.addLine(new Point3d(1, 2, 3), new Point3d(-1, 5, 0));
        BoundsCalculator calc = new BoundsCalculator();
        calc.add(new Point3d(0, 0, 9));
        actor.getBounds(calc);
        // The bounds combine the point already added, (0, 0, 9), with both line ends.
        assertEquals(new Point3d(-1, 0, 0), calc.getMin());
        assertEquals(new Point3d(1, 5, 9), calc.getMax());

        // the dispatch thread does not hold the JVM open; a dispatch that cannot run fails the flush
        NativeManager other = new NativeManager(64, 64);
        assertTrue(other.getDispatchExecutor().submit(() -> Thread.currentThread().isDaemon()).get());
        other.getDispatchExecutor().shutdown();
        // Queues data so the flush has something to dispatch to the shut-down executor.
        other.writeInt(0);
        try {
            other.flush();
            fail();
        } catch (RejectedExecutionException e) {
        }

        // a deleted peer can no longer be called
        panel.dispose();
        try {
            // Calls on a disposed peer raise JNIException.
            panel.isVisible();
            fail();
        } catch (JNIException e) {
        }
    }
}
