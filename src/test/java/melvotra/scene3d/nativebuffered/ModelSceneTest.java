/*
 * Checks that a ModelScene reports the combined bounds of the displays it holds. The test reads a
 * texture from a temporary PNG, wraps it in a material and registers that material with display
 * props. It builds a two-node geometry tree, wraps it in a GeomDisplay and adds the display to the
 * scene. It then checks the bounds, swaps the display's source and checks that the bounds follow
 * it. Last, it removes the display and expects empty bounds.
 */
package melvotra.scene3d.nativebuffered;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;

import javax.imageio.ImageIO;
import javax.vecmath.Point3d;

import org.junit.Test;

import melvotra.geometry.AABox;
import melvotra.geometry.objs.LineSeg;
import melvotra.geometry.objs.Triangle;
import melvotra.geometry.objs.node.GeomNodeUtil;
import melvotra.geometry.objs.node.IGeomNode;
import melvotra.geometry.objs.transform.TransformUtil;
import melvotra.image.IImage;
import melvotra.image.ImageManager;
import melvotra.scene3d.geom.DisplayGeom;
import melvotra.scene3d.geom.IDisplayProps;
import melvotra.scene3d.geom.IDisplayableGeomSrc;
import melvotra.scene3d.geom.IMaterial;
import melvotra.scene3d.geom.IPrimProps;
import melvotra.scene3d.geom.MatAttrs;
import melvotra.scene3d.geom.Texture;

public class ModelSceneTest
{
    // Geometry with props and a textured material goes to a model scene, which reports its bounds.
    @Test
    public void sceneTakesGeometry() throws Exception
    {
        File png = File.createTempFile("tex", ".png");
        // A blank 4 by 4 RGB image is enough here, because only the texture's presence matters and
        // none of its pixel values are checked.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
        IImage image = ImageManager.getImage(png.getPath());
        MatAttrs attrs = new MatAttrs(Color.WHITE, Texture.repeated(image, Texture.DEFAULT_UVSET_NAME), 1.0);
        // IMaterial is used as a lambda whose single method returns the attributes built above.
        IMaterial mat = () -> attrs;
        DefNativeDisplayProps dprops = new DefNativeDisplayProps();
        dprops.registerMat(mat);
        // Two lookups of one image must give the identical native image object, not two copies.
        assertSame(NativeImageMgr.getImage(image), NativeImageMgr.getImage(image));

        // The triangle, moved 5 along z, has corners (0,0,5), (2,0,5) and (0,3,5). The segment
        // runs from (-1,0,0) to (0,0,-2).
        IGeomNode node = GeomNodeUtil.newNode(Arrays.asList(
                GeomNodeUtil.newNode(TransformUtil.translate(0, 0, 5),
                        new Triangle(new Point3d(0, 0, 0), new Point3d(2, 0, 0), new Point3d(0, 3, 0))),
                GeomNodeUtil.newNode(new LineSeg(new Point3d(-1, 0, 0), new Point3d(0, 0, -2)))));
        GeomDisplay display = new GeomDisplay(dprops, new IDisplayableGeomSrc() {
            public AABox getBounds() { return node.getBoundingBox(new AABox()); }
            // The source ignores the props it is given and shows the whole node as gray faces with
            // the textured material.
            public DisplayGeom getDisplayGeom(IDisplayProps p) { return new DisplayGeom(node, new IPrimProps.Face(Color.GRAY, mat, 0)); }
            public boolean isVisible() { return true; }
            public void setVisible(boolean v) { }
        });
        ModelScene scene = new ModelScene();
        scene.addObjects(display);
        AABox b = scene.getBoundingBox();
        // The minimum takes x -1 and z -2 from the segment and y 0 from both. The maximum takes x
        // 2, y 3 and z 5 from the moved triangle.
        assertEquals(new Point3d(-1, 0, -2), b.getMin());
        assertEquals(new Point3d(2, 3, 5), b.getMax());
        // a new source goes to the renderer again
        IGeomNode tri = GeomNodeUtil.newNode(new Triangle(new Point3d(5, 5, 5), new Point3d(6, 5, 5), new Point3d(5, 7, 5)));
        display.setSource(new IDisplayableGeomSrc() {
            public AABox getBounds() { return tri.getBoundingBox(new AABox()); }
            public DisplayGeom getDisplayGeom(IDisplayProps p) { return new DisplayGeom(tri, IPrimProps.DEF); }
            public boolean isVisible() { return true; }
            public void setVisible(boolean v) { }
        });
        // Only the new triangle counts now, so the minimum is its corner (5,5,5) and the old
        // geometry is gone from the bounds.
        assertEquals(new Point3d(5, 5, 5), scene.getBoundingBox().getMin());
        scene.removeObjects(display);
        // With no displays left, the scene's box is empty rather than a box at the origin.
        assertTrue(scene.getBoundingBox().isEmpty());

        png.delete();
    }
}
