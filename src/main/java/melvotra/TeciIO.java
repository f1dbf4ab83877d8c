/*
 * Adapts Java deserialization to streams written at older format versions: resolveClass maps each
 * stream class descriptor to a class to load, and resolveObject swaps each object read for its
 * current form. The constructor fills a LegacyDictionary, built with the stream version, with old
 * class names, each tagged with a version constant and paired with the class it now stands for.
 * resolveClass handles a few serial-version special cases and then consults that dictionary.
 * resolveObject compares the stream version kept at construction with the version constants to
 * pick which conversions apply.
 */
package melvotra;

import java.awt.Color;
import java.io.IOException;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Point3d;

import melvotra.geometry.objs.GeneralPoly;
import melvotra.geometry.objs.IPolygon;
import melvotra.geometry.objs.NGon;
import melvotra.geometry.objs.PolyUtil;
import melvotra.geometry.objs.Quad;
import melvotra.io.LegacyDictionary;
import melvotra.legacy.v1.util.LinkedIdentityHashMap;
import melvotra.legacy.v1.util.LinkedIdentityHashSet;
import melvotra.legacy.v1.util.ListSet;
import melvotra.legacy.v1.util.theHashMap;
import melvotra.legacy.v1.util.theHashSet;
import melvotra.legacy.v1.util.theLinkedHashMap;
import melvotra.legacy.v1.util.theLinkedHashSet;
import melvotra.legacy.v10.scene3d.geom.DefMaterial;
import melvotra.legacy.v11.scene3d.nativebuffered.CameraRecord;
import melvotra.legacy.v12.util.AcceptAllFilter;
import melvotra.legacy.v12.util.AcceptNoneFilter;
import melvotra.legacy.v12.util.Filters;
import melvotra.legacy.v13.geometry.objs.AProxyGeom;
import melvotra.legacy.v13.geometry.objs.GeomGroup;
import melvotra.legacy.v13.geometry.objs.ShapeGeom;
import melvotra.legacy.v13.geometry.objs.SolidGeom;
import melvotra.legacy.v13.geometry.objs.TransformedGeom;
import melvotra.legacy.v13.scene3d.geom.IUVPrim;
import melvotra.legacy.v13.scene3d.geom.UVEmpty;
import melvotra.legacy.v13.scene3d.geom.UVFlattened;
import melvotra.legacy.v13.scene3d.geom.UVGroup;
import melvotra.legacy.v13.scene3d.geom.UVMesh;
import melvotra.legacy.v13.scene3d.geom.UVPoly;
import melvotra.legacy.v13.scene3d.geom.UVUniform;
import melvotra.legacy.v16.cad.BIMType;
import melvotra.legacy.v4.geometry.objs.Mesh;
import melvotra.legacy.v5.geometry.objs.WallGeom;
import melvotra.legacy.v7.scene3d.geom.IPrimProps;
import melvotra.legacy.v8.io.StreamSources;
import melvotra.legacy.v9.image.Image;
import melvotra.scene3d.geom.IMatAttrs;
import melvotra.scene3d.geom.MatAttrs;
import melvotra.util.TriConsumer;
import melvotra.util.theUtil;

/**
 * Fixes current/legacy deserialization issues.
 *
 */
public class TeciIO
{
    public static final int VERSION_001 = 1;
    public static final int VERSION_002 = 2;
    public static final int VERSION_003 = 3;
    public static final int VERSION_004 = 4;    // Replace uses of (internal) NGon with GeneralPoly.
    public static final int VERSION_005 = 5;
    public static final int VERSION_006 = 6;
    public static final int VERSION_007 = 7;    // Replace Quad with polygons.
    public static final int VERSION_008 = 8;
    public static final int VERSION_009 = 9;
    public static final int VERSION_010 = 10;
    public static final int VERSION_011 = 11;
    public static final int VERSION_012 = 12;
    public static final int VERSION_013 = 13;
    public static final int VERSION_014 = 14;
    public static final int VERSION_015 = 15;
    public static final int VERSION_016 = 16;   // Change surface-specific transparency to Opacity.
    public static final int VERSION_017 = 17;   // BIMType and dependent classes.
    /**
     * Newest format version; a stream at this version gets none of the conversions in
     * resolveObject, because each of them needs a version below VERSION_017 or lower.
     */
    public static final int CURR_VERSION = VERSION_017;

    /**
     * Stream version fixed at construction; every test in resolveObject is a strict less-than
     * against it, so a version-6 stream gets the Quad, MatAttrs and BIMType conversions but not
     * the NGon one.
     */
    private final int d_version;

    private final LegacyDictionary d_legDictionary;

    private final List<MatAttrs> d_pre16MatAttrs = new ArrayList<MatAttrs>();

    /**
     * Registers every old class name the dictionary can resolve. A name may appear at more than
     * one version with different targets, as WallGeom at VERSION_006 and VERSION_015, and the
     * dictionary, given the stream version, is left to choose between them.
     */
    public TeciIO(int version)
    {
        d_version = version;

        d_legDictionary = new LegacyDictionary(version);

        map(VERSION_002, "melvotra.util.LinkedIdentityHashMap", LinkedIdentityHashMap.class);
        map(VERSION_002, "melvotra.util.LinkedIdentityHashSet", LinkedIdentityHashSet.class);
        map(VERSION_002, "melvotra.util.ListSet",              ListSet.class);
        map(VERSION_002, "melvotra.util.theHashMap",           theHashMap.class);
        map(VERSION_002, "melvotra.util.theHashSet",           theHashSet.class);
        map(VERSION_002, "melvotra.util.theLinkedHashMap",     theLinkedHashMap.class);
        map(VERSION_002, "melvotra.util.theLinkedHashSet",     theLinkedHashSet.class);

        map(VERSION_003, "melvotra.scene3d.nativebuffered.Image",  Image.class);
        
        map(VERSION_005, "melvotra.geometry.objs.Mesh", Mesh.class);
        
        map(VERSION_006, "melvotra.geometry.objs.WallGeom",   WallGeom.class);

        map(VERSION_008, "melvotra.scene3d.geom.IPrimProps$AProps",        IPrimProps.AProps.class);
        map(VERSION_008, "melvotra.scene3d.geom.IPrimProps$GenericProps",  IPrimProps.GenericProps.class);
        map(VERSION_008, "melvotra.scene3d.geom.IPrimProps$Face",          IPrimProps.Face.class);
        map(VERSION_008, "melvotra.scene3d.geom.IPrimProps$Edge",          IPrimProps.Edge.class);
        map(VERSION_008, "melvotra.scene3d.geom.IPrimProps$Vertex",        IPrimProps.Vertex.class);

        map(VERSION_009, "melvotra.io.StreamSources$FileSrc",       StreamSources.FileSrc.class);
        map(VERSION_009, "melvotra.io.StreamSources$ByteArraySrc",  StreamSources.ByteArraySrc.class);
        map(VERSION_009, "melvotra.io.StreamSources$ByteBufferSrc", StreamSources.ByteBufferSrc.class);
        map(VERSION_009, "melvotra.io.StreamSources$DecryptSrc",    StreamSources.DecryptSrc.class);

        map(VERSION_010, "melvotra.image.Image",     Image.class);

        map(VERSION_011, "melvotra.scene3d.geom.DefMaterial",          DefMaterial.class);
        map(VERSION_012, "melvotra.scene3d.nativebuffered.CameraRecord", CameraRecord.class);
        map(VERSION_013, "melvotra.util.Filters$Logic",              Filters.Logic.class);
        map(VERSION_013, "melvotra.util.Filters$InvertFilter",       Filters.InvertFilter.class);
        map(VERSION_013, "melvotra.util.Filters$CompoundFilter",     Filters.CompoundFilter.class);
        map(VERSION_013, "melvotra.util.Filters$MultiCompoundFilter", Filters.MultiCompoundFilter.class);
        map(VERSION_013, "melvotra.util.Filters$CachedFilter",       Filters.CachedFilter.class);
        map(VERSION_013, "melvotra.util.AcceptAllFilter",            AcceptAllFilter.class);
        map(VERSION_013, "melvotra.util.AcceptNoneFilter",           AcceptNoneFilter.class);
        map(VERSION_014, "melvotra.scene3d.geom.IUVPrim",             IUVPrim.class);
        map(VERSION_014, "melvotra.scene3d.geom.MatAttrs",            melvotra.legacy.v13.scene3d.geom.MatAttrs.class);
        map(VERSION_014, "melvotra.scene3d.geom.UVEmpty",            UVEmpty.class);
        // An anonymous class cannot be named with a class literal, so its Class object is taken
        // from the UV_OBJ instance.
        map(VERSION_014, "melvotra.scene3d.geom.UVEmpty$1",          UVEmpty.UV_OBJ.getClass());
        map(VERSION_014, "melvotra.scene3d.geom.UVFlattened",        UVFlattened.class);
        map(VERSION_014, "melvotra.scene3d.geom.UVGroup",            UVGroup.class);
        map(VERSION_014, "melvotra.scene3d.geom.UVGroup$Entry",      UVGroup.Entry.class);
        map(VERSION_014, "melvotra.scene3d.geom.UVMesh",             UVMesh.class);
        map(VERSION_014, "melvotra.scene3d.geom.UVMesh$Prim",        UVMesh.Prim.class);
        map(VERSION_014, "melvotra.scene3d.geom.UVPoly",             UVPoly.class);
        map(VERSION_014, "melvotra.scene3d.geom.UVUniform",          UVUniform.class);

        map(VERSION_014, "melvotra.geometry.objs.AProxyGeom",                 AProxyGeom.class);
        map(VERSION_014, "melvotra.geometry.objs.GeomGroup",                  GeomGroup.class);
        map(VERSION_014, "melvotra.geometry.objs.SolidGeom",                  SolidGeom.class);
        map(VERSION_014, "melvotra.geometry.objs.TransformedGeom",            TransformedGeom.class);

        map(VERSION_015, "melvotra.geometry.objs.WallGeom", melvotra.legacy.v14.geometry.objs.WallGeom.class);
        
        map(VERSION_017, "melvotra.cad.BIMType", BIMType.class);
    }

    /**
     * Passes the version constant, the stream class name and the target class straight to the
     * dictionary.
     */
    private void map(int version, String className, Class clazz)
    {
        d_legDictionary.addLegClass(version, className, clazz);
    }

    /**
     * Checks run in order and the first match returns. The two ShapeGeom inner classes are matched
     * on both name and serial version UID, so a descriptor with either name but any other UID
     * falls through to the dictionary lookup.
     */
    public Class resolveClass(ObjectStreamClass osc) throws IOException, ClassNotFoundException
    {
        final String className = osc.getName();
        
        // Map older ShapeGeom inner classes, identified by their SUID, to the legacy classes.
        if(className.equals("melvotra.geometry.objs.ShapeGeom$ShapePrimitive") && osc.getSerialVersionUID() == 1106115886445448015L)
        {
            return ShapeGeom.ShapePrimitive.class;
        }
        if(className.equals("melvotra.geometry.objs.ShapeGeom$ShapeCurve") && osc.getSerialVersionUID() == 5421416398197187057L)
        {
            return ShapeGeom.ShapeCurve.class;
        }

        // Replace an old SUID in the stream descriptor with the current one.
        ((TriConsumer<String, Long, Long>) (clsName, oldSUID, newSUID) -> {
                // The TriConsumer is built and invoked once, on the spot, so this test applies
                // only to ClosedLinearCurve. On a match, the private final suid field of the
                // descriptor is overwritten, so Java serialization's comparison with the loaded
                // class's serialVersionUID sees the replacement value.
                if(className.equals(clsName) && osc.getSerialVersionUID() == oldSUID.longValue())
                {
                    // Any failure to write the field is printed and swallowed, and resolution goes
                    // on with the descriptor unchanged.
                    try { theUtil.assignFinalField(osc, ObjectStreamClass.class, "suid", newSUID); } catch(Throwable x) { x.printStackTrace(); }
                }
            }
        ).accept("melvotra.geometry.objs.ClosedLinearCurve", 8783959934722819851L, 4032153402700153011L);
        // Every name not returned above reaches this lookup, including ClosedLinearCurve after any
        // UID rewrite.
        return d_legDictionary.resolveClass(className);
    }
    
    /**
     * The tests run in order, and only the first whose version bound and type both match converts
     * the object; anything else is returned as read. For example, a Quad from a version-5 stream
     * becomes the polygon that PolyUtil.newPoly builds from its corners p1, p2, p3, p4 in that
     * order.
     */
    public Object resolveObject(Object obj) throws IOException
    {
        if(d_version < TeciIO.VERSION_004 && obj instanceof NGon)
        {
            return resolvePre4NGon((NGon)obj);
        }
        if(d_version < TeciIO.VERSION_007 && obj instanceof Quad)
        {
            final Quad quad = (Quad)obj;
            return PolyUtil.newPoly(new Point3d[] {quad.p1, quad.p2, quad.p3, quad.p4});
        }
        if(d_version < TeciIO.VERSION_016 && obj instanceof MatAttrs)
        {
            return resolvePre16MatAttrs((MatAttrs)obj);
        }
        if(d_version < TeciIO.VERSION_017 && obj instanceof BIMType)
        {
            return ((BIMType)obj).convert();
        }
        return obj;
    }

    /**
     * Splits the point array into loops, where each loop ends by repeating its own first point.
     * Trace for points A B C A D E F D: index 0 is recorded, and the scan stops after the second A
     * at index 3. Index 4 is recorded, and the scan stops after the second D. This gives starts
     * [0, 4] and a GeneralPoly over the original array.
     */
    private static IPolygon resolvePre4NGon(NGon gon)
    {
        // Find any duplicates and correct indices.
        final Point3d[] origStops = gon.points;
        final List<Integer> stops = new ArrayList<Integer>();
        int sdx = 0;
        while(sdx < origStops.length)
        {
            final Point3d currPt = origStops[sdx];
            stops.add(sdx++);
            while(sdx < origStops.length)
            {
                // The post-increment consumes the matching point, so the next loop begins just
                // past the repeat; a start point that never recurs consumes the rest of the array.
                if(currPt.equals(origStops[sdx++]))
                    break;  // while(sdx)
            }
        }
        // No start index means an empty array, and one start index means a single loop; in both
        // cases the NGon is returned as is.
        if(stops.size() <= 1)
        {
            // No need to change.
            return gon;
        }
        return new GeneralPoly(origStops, theUtil.toIntArray(stops));
    }

    /**
     * Moves the diffuse alpha into a separate opacity colour. For example, a diffuse colour of
     * (200, 100, 50, alpha 128) becomes an opaque (200, 100, 50) plus an opacity colour of (128,
     * 128, 128).
     */
    public static MatAttrs resolvePre16MatAttrs(MatAttrs attrs)
    {
        // Alpha previously stored in the diffuse color moves into the opacity color.
        Color diffuse = attrs.get(IMatAttrs.DIFFUSE_COLOR);
        // A diffuse colour that is already fully opaque (alpha 255) leaves attrs untouched.
        if(diffuse.getAlpha() < 255)
        {
            int opacity = diffuse.getAlpha();
            Color newDiffuse = new Color(diffuse.getRed(), diffuse.getGreen(), diffuse.getBlue(), 255);
            // Opacity is stored as a grey whose three channels all equal the old alpha.
            Color newOpacity = new Color(opacity, opacity, opacity);
            // The result of apply is what gets returned, so callers must use the return value
            // rather than the argument.
            attrs = attrs.apply(IMatAttrs.DIFFUSE_COLOR, newDiffuse, IMatAttrs.OPACITY_COLOR, newOpacity);
        }
        return attrs;
    }
}
