/*
 * Registers NativeManager writer/reader pairs for AWT and vecmath value types, plus AABox and
 * Viewport, and adds two screenshot helpers. Each writer emits plain ints, floats or doubles in a
 * fixed field order with no type tag, and the matching reader consumes the same order, so a writer
 * and its reader must be changed together. takeScreenshot renders each panel into its own
 * sub-rectangle of one shared RGB byte buffer and saves it through ImageIO. findRenderSurface
 * picks the surface that takeScreenshot needs from a collection.
 */
package melvotra.scene3d.nativebuffered;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Collection;
import java.util.List;

import javax.imageio.ImageIO;
import javax.vecmath.Matrix4d;
import javax.vecmath.Point2d;
import javax.vecmath.Point3d;
import javax.vecmath.Point4d;
import javax.vecmath.Tuple2d;
import javax.vecmath.Tuple3d;
import javax.vecmath.Tuple4d;
import javax.vecmath.Vector2d;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector4d;

import melvotra.geometry.AABox;
import melvotra.io.nativexfer.INativeStream;
import melvotra.io.nativexfer.NativeManager;

public class nb3dUtil {

    /**
     * Writers are registered under the tuple base classes, but readers are registered per concrete
     * Point or Vector class, because the written numbers alone cannot tell a point from a vector.
     */
    public static void registerTypes() {
        // Color goes out as the four float components from getComponents, alpha included, and
        // readColor rebuilds it through the float RGBA constructor, which expects values in 0..1.
        NativeManager.registerWriter(Color.class, nb3dUtil::writeFloats);
        NativeManager.registerReader(Color.class, nb3dUtil::readColor);

        NativeManager.registerWriter(Matrix4d.class, nb3dUtil::write);
        NativeManager.registerReader(Matrix4d.class, nb3dUtil::readMatrix);

        NativeManager.registerWriter(Tuple2d.class, nb3dUtil::write);
        NativeManager.registerReader(Point2d.class, nb3dUtil::readP2d);
        NativeManager.registerReader(Vector2d.class, nb3dUtil::readV2d);

        NativeManager.registerWriter(Tuple3d.class, nb3dUtil::write);
        NativeManager.registerReader(Point3d.class, nb3dUtil::readP3d);
        NativeManager.registerReader(Vector3d.class, nb3dUtil::readV3d);

        NativeManager.registerWriter(Tuple4d.class, nb3dUtil::write);
        NativeManager.registerReader(Point4d.class, nb3dUtil::readP4d);
        NativeManager.registerReader(Vector4d.class, nb3dUtil::readV4d);

        NativeManager.registerWriter(Viewport.class, nb3dUtil::write);
        NativeManager.registerReader(Viewport.class, nb3dUtil::readViewport);

        NativeManager.registerWriter(Dimension.class, nb3dUtil::write);
        NativeManager.registerReader(Dimension.class, nb3dUtil::readDimension);

        NativeManager.registerWriter(AABox.class, nb3dUtil::write);
        NativeManager.registerReader(AABox.class, nb3dUtil::readAABox);

    }

    /*
     *  Dimension
     */

    public static void write(INativeStream stream, Dimension dim) {
        // Width first, then height; readDimension depends on this order.
        stream.writeInt(dim.width);
        stream.writeInt(dim.height);
    }

    public static Dimension readDimension(INativeStream stream) {
        // Java evaluates constructor arguments left to right, so the first readInt becomes the
        // width.
        return new Dimension(stream.readInt(), stream.readInt());
    }

    /*
     *  geometry
     */

    public static void write(INativeStream stream, AABox aabox) {
        // Six doubles: min x, y, z, then max x, y, z. readAABox passes them to the AABox
        // constructor in the same stream order.
        stream.writeDouble(aabox.getMinX());
        stream.writeDouble(aabox.getMinY());
        stream.writeDouble(aabox.getMinZ());

        stream.writeDouble(aabox.getMaxX());
        stream.writeDouble(aabox.getMaxY());
        stream.writeDouble(aabox.getMaxZ());
    }

    public static AABox readAABox(INativeStream stream) {
        return new AABox(
            stream.readDouble(), stream.readDouble(), stream.readDouble(),
            stream.readDouble(), stream.readDouble(), stream.readDouble()
        );
    }

    /*
     *  viewport
     */

    public static void write(
        INativeStream stream,
        Viewport vp
    ) {
        // Order is x, y, w, h, matching the argument order readViewport passes to the Viewport
        // constructor.
        stream.writeInt(vp.x());
        stream.writeInt(vp.y());
        stream.writeInt(vp.w());
        stream.writeInt(vp.h());
    }

    public static Viewport readViewport(INativeStream stream) {
        return new Viewport(
                stream.readInt(),
                stream.readInt(),
                stream.readInt(),
                stream.readInt()
        );
    }

    /*
     *  matrix4d
     */

    public static void write(INativeStream stream, Matrix4d m) {
        // Row-major, m00 to m03 first. The 16-argument Matrix4d constructor used in readMatrix is
        // also row-major, so a round trip keeps the matrix unchanged.
        stream.writeDoubles(
            m.m00, m.m01, m.m02, m.m03,
            m.m10, m.m11, m.m12, m.m13,
            m.m20, m.m21, m.m22, m.m23,
            m.m30, m.m31, m.m32, m.m33
        );
    }

    public static Matrix4d readMatrix(INativeStream stream) {
        return new Matrix4d(
            stream.readDouble(), stream.readDouble(), stream.readDouble(), stream.readDouble(),
            stream.readDouble(), stream.readDouble(), stream.readDouble(), stream.readDouble(),
            stream.readDouble(), stream.readDouble(), stream.readDouble(), stream.readDouble(),
            stream.readDouble(), stream.readDouble(), stream.readDouble(), stream.readDouble()
        );
    }

    /*
     *  color
     */

    public static Color readColor(INativeStream stream) {
        return new Color(
                stream.readFloat(),
                stream.readFloat(),
                stream.readFloat(),
                stream.readFloat()
        );
    }

    /**
     * Allocates a fresh four-element buffer on every call; callers writing many colors can use the
     * three-argument overload with one reused array.
     */
    public static void writeFloats(INativeStream stream, Color c) {
        writeFloats(stream, c, new float[4]);
    }

    /**
     * cbuf needs room for four components, since getComponents fills the color components plus
     * alpha.
     */
    public static void writeFloats(INativeStream stream, Color c, float [] cbuf) {
        c.getComponents(cbuf);
        stream.writeFloats(cbuf);
    }

    /*
     *  Tuple2d
     */

    public static void write(INativeStream stream, Tuple2d tup) {
        // x then y, read back by both readP2d and readV2d.
        stream.writeDouble(tup.x);
        stream.writeDouble(tup.y);
    }

    public static Point2d readP2d(INativeStream stream) {
        return new Point2d(
                stream.readDouble(),
                stream.readDouble()
        );
    }

    public static Vector2d readV2d(INativeStream stream) {
        return new Vector2d(
                stream.readDouble(),
                stream.readDouble()
        );
    }

    /*
     *  Tuple3d
     */

    public static void write(INativeStream stream, Tuple3d tup) {
        // x, y, z, read back by readP3d and readV3d.
        stream.writeDouble(tup.x);
        stream.writeDouble(tup.y);
        stream.writeDouble(tup.z);
    }

    public static Point3d readP3d(INativeStream stream) {
        return new Point3d(
                stream.readDouble(),
                stream.readDouble(),
                stream.readDouble()
        );
    }

    public static Vector3d readV3d(INativeStream stream) {
        return new Vector3d(
                stream.readDouble(),
                stream.readDouble(),
                stream.readDouble()
        );
    }

    /*
     *  Tuple4d
     */

    public static void write(INativeStream stream, Tuple4d tup) {
        // x, y, z, w, read back by readP4d and readV4d.
        stream.writeDouble(tup.x);
        stream.writeDouble(tup.y);
        stream.writeDouble(tup.z);
        stream.writeDouble(tup.w);
    }

    public static Point4d readP4d(INativeStream stream) {
        return new Point4d(
                stream.readDouble(),
                stream.readDouble(),
                stream.readDouble(),
                stream.readDouble()
        );
    }

    public static Vector4d readV4d(INativeStream stream) {
        return new Vector4d(
                stream.readDouble(),
                stream.readDouble(),
                stream.readDouble(),
                stream.readDouble()
        );
    }

    /*
     *  screenshot
     */

    /** renders the panels into sub-regions of the image and writes to file */
    public static boolean takeScreenshot(
            String path,
            int w,
            int h,
            Color background,
            IConcreteRenderSurface rsurface,
            List<? extends RenderPanel> panels,
            List<Rectangle> rects
    ) throws IOException {
        // validate input params

        if (panels.size() != rects.size())
            return false;
        // A path with no dot returns false before any rendering. Otherwise the text after the last
        // dot is the ImageIO format name, for example "shot.png" gives "png".
        int extPos = path.lastIndexOf('.');
        if (extPos == -1)
            return false;
        String ext = path.substring(extPos + 1);

        // get total image bbox

        Rectangle rtot;
        // Starts as a zero-size rectangle at the origin, so the union always reaches back to
        // (0,0). That is why the offsets at 305 are divided by its size without subtracting its
        // origin. For example, rects (0,0,100,50) and (100,0,100,50) give a total of 200x50.
        rtot = new Rectangle();
        for (int i = 0, n = panels.size(); i < n; i++) {
            rtot.add(rects.get(i));
        }

        // allocate bufer, set background

        final int bpp = 3;
        final int nbytes;
        final ByteBuffer buf;
        // Three bytes per pixel and no row padding, so 640x480 needs 921600 bytes.
        nbytes = bpp * w * h;
        buf = ByteBuffer.allocateDirect(nbytes).order(ByteOrder.nativeOrder());

        if (background != null) {
            // Color channels 0..255 wrap when cast to byte, for example 200 becomes -56, but the
            // bit pattern survives and is read back with & 0xFF. Without a background the direct
            // buffer stays zero-filled, which reads as black. The position is reset afterwards
            // because put advances it.
            for (int i = 0; i < nbytes; i += bpp) {
                buf.put((byte) background.getRed());
                buf.put((byte) background.getGreen());
                buf.put((byte) background.getBlue());
            }
            buf.position(0);
        }

        // assign and render panels

        final RenderBuffer rb = new RenderBuffer(rsurface);
        for (int i = 0, n = panels.size(); i < n; i++) {

            // get panel and subimage rect, position buf

            RenderPanel p = panels.get(i);
            Rectangle r = rects.get(i);

            // set panel, assign buffer subregion

            double wd, hd, xd, yd;
            // Maps the panel rect into output pixels. The y offset is measured from the bottom
            // because buffer rows run bottom-up. With w=800, h=200, a 200x50 total and a rect
            // (0,0,100,25): wd=400, hd=100, xd=0, yd=(50-25)/50*200=100.
            wd = (r.getWidth() / rtot.getWidth()) * w;
            hd = (r.getHeight() / rtot.getHeight()) * h;
            xd = (r.getMinX() / rtot.getWidth()) * w;
            yd = ((rtot.getHeight() - r.getMaxY()) / rtot.getHeight()) * h;

            rb.setRootPanel(p);
            rb.setSize((int) wd, (int) hd);
            // Moves to the byte of the panel's lower-left pixel. The slice then starts at that
            // pixel and shares memory with buf, and the stride w*bpp steps whole output rows, so
            // the panel's rows land inside its own column range.
            buf.position(((int) yd) * w * bpp + ((int) xd) * bpp);
            rb.setBuffer(buf.slice(), w * bpp);

            // render

            rb.render();
        }

        // write buf flipped in vertical

        buf.position(0);

        // Bytes are read in R, G, B order, the same order the background fill writes. setRGB takes
        // packed ARGB, and this 3-byte image type drops the alpha.
        BufferedImage bufim = new BufferedImage(w, h, BufferedImage.TYPE_3BYTE_BGR);
        for (int i = 0; i < h; i++) {
            for (int j = 0; j < w; j++) {
                int alpha = 255 << 24;
                int r = (buf.get() & 0xFF) << 16;
                int g = (buf.get() & 0xFF) << 8;
                int b = (buf.get() & 0xFF);
                // Buffer row i goes to image row h-i-1, turning the bottom-up buffer into a
                // top-down image.
                bufim.setRGB(j, h - i - 1, alpha | r | g | b);
            }
        }

        File f = new File(path);
        // ImageIO.write returns false when no writer exists for the extension; I/O failures
        // propagate as IOException.
        return ImageIO.write(bufim, ext, f);
    }

    /** finds an (already-created) render surface in the list */
    public static IConcreteRenderSurface findRenderSurface(Collection<? extends IRenderSurface> surfaces) {
        // Returns the first match in iteration order. A concrete surface is returned directly; a
        // virtual surface counts only when it already has a backing surface.
        for (IRenderSurface s : surfaces) {
            if (s instanceof IConcreteRenderSurface)
                return (IConcreteRenderSurface) s;
            if (s instanceof VirtualRenderSurface) {
                IConcreteRenderSurface srf;
                srf = ((VirtualRenderSurface) s).getBackingSurface();
                if (srf != null)
                    return srf;
            }
        }
        // No concrete surface and no backed virtual surface: the caller gets null.
        return null;
    }


}
