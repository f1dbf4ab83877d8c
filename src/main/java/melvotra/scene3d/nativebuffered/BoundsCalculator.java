/*
 * Java-side proxy for a native accumulator of axis-aligned bounds. Points, boxes and Object3D
 * instances are added one way, by calls that return nothing. The minimum and maximum corners are
 * read back with a locked call, a flush and a read of three doubles. getBounds and toString
 * combine both reads into an AABox.
 */
package melvotra.scene3d.nativebuffered;

import javax.vecmath.Point3d;

import melvotra.geometry.AABox;
import melvotra.io.nativexfer.ANativeObject;
import melvotra.io.nativexfer.Native;

public class BoundsCalculator extends ANativeObject {
    public BoundsCalculator() {

    }

    protected BoundsCalculator(Integer id, long addr) {
        super(id, addr);
    }

    @Override
    public Class resolveNativeClass() {
        return BoundsCalculator.class;
    }

    /**
     * Fixed method numbers understood by the native side. The reset number is defined, but no
     * method here sends it.
     */
    private final static int
        method_getMin = 0,
        method_getMax = 1,
        method_reset = 2,
        method_addPoint3d = 3,
        method_addBoundingAABox = 4,
        method_addObject3D = 5
    ;

    /**
     * Holding the lock from the call through the read keeps another request's reply from being
     * read here. The three doubles arrive as x, y, z.
     */
    public Point3d getMin() {
        Native.manager.lockWriteBuffer();
        try {
            Native.manager.execMethod(BoundsCalculator.class, this, method_getMin);
            Native.manager.flush();

            double[] data = Native.manager.readDoubles(3);
            return new Point3d(data[0], data[1], data[2]);
        } finally {
            Native.manager.unlockWriteBuffer();
        }
    }

    public Point3d getMax() {
        Native.manager.lockWriteBuffer();
        try {
            Native.manager.execMethod(BoundsCalculator.class, this, method_getMax);
            Native.manager.flush();
            double[] data = Native.manager.readDoubles(3);
            return new Point3d(data[0], data[1], data[2]);
        } finally {
            Native.manager.unlockWriteBuffer();
        }
    }

    /**
     * Makes two separate native round trips, one for the minimum corner and one for the maximum.
     */
    public AABox getBounds() {
        return new AABox(getMin(), getMax());
    }

    /**
     * Every toString performs two native calls, so calling it while the native buffer is busy is
     * not free.
     */
    @Override
    public String toString() {
        return getBounds().toString();
    }

    public void add(Point3d ptc) {
        Native.manager.execMethod(BoundsCalculator.class, this, method_addPoint3d, ptc.x, ptc.y, ptc.z);
    }

    /**
     * A box is sent as six doubles, the minimum corner followed by the maximum corner.
     */
    public void add(AABox box) {
        Point3d min = box.getMin();
        Point3d max = box.getMax();

        Native.manager.execMethod(BoundsCalculator.class, this, method_addBoundingAABox,
                min.x, min.y, min.z, max.x, max.y, max.z);
    }

    /**
     * The count is sent ahead of the array, so an empty call sends a count of 0.
     */
    public void add(Object3D ... objs) {
        Native.manager.execMethod(BoundsCalculator.class, this, method_addObject3D, objs.length, objs);
    }
}
