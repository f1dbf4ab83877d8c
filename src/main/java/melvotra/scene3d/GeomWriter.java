package melvotra.scene3d;

import java.awt.Color;
import java.io.IOException;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Point3d;

import melvotra.geometry.AABox;
import melvotra.geometry.objs.ICurve;
import melvotra.geometry.objs.IFace;
import melvotra.geometry.objs.IGeom;
import melvotra.geometry.objs.IPrimitive;
import melvotra.geometry.objs.Mesh;
import melvotra.geometry.objs.Point;
import melvotra.geometry.objs.node.IGeomNode;
import melvotra.geometry.objs.transform.TransformInfo;
import melvotra.scene3d.geom.IMatAttrs;
import melvotra.scene3d.geom.IPrimProps;
import melvotra.scene3d.geom.IPropsSrc;
import melvotra.scene3d.geom.Texture;
import melvotra.util.Pair;

// Writes display geometry and materials for the renderer. Values go through writeObject, so the
// output may swap materials and images for their native counterparts.
public class GeomWriter {
	// Writes the number of values, then the bounds (min x, y, z, max x, y, z; null if empty) and for each
	// primitive, tessellated in world space: its mesh type, RGBA color, material, vertex coordinates, indices.
	public static void write(ObjectOutput out, IGeomNode node, IPropsSrc props, double curveError, double faceError) throws IOException {
		List<Object> vals = new ArrayList<>();
		AABox b = node.getBoundingBox(new AABox());
		vals.add(b.isEmpty() ? null : new double[] { b.getMinX(), b.getMinY(), b.getMinZ(), b.getMaxX(), b.getMaxY(), b.getMaxZ() });
		int[] ix = { 0 };
		for(Pair<TransformInfo, IGeom> part : node.quickFlatten()) {
			part.v2.getAll((prim, c) -> {
				IPrimProps pp = props.get(ix[0]++);
				Mesh m = tessellate(prim.transform(part.v1, 0), curveError, faceError);
				if(m == null) return;
				double[] xyz = new double[3 * m.vertices.length];
				for(int i = 0; i < m.vertices.length; i++) {
					xyz[3 * i] = m.vertices[i].x;
					xyz[3 * i + 1] = m.vertices[i].y;
					xyz[3 * i + 2] = m.vertices[i].z;
				}
				vals.add((int)m.primtype);
				vals.add(value(pp.getColor()));
				vals.add(pp.getMaterial());
				vals.add(xyz);
				vals.add(m.indices);
			});
		}
		out.writeInt(vals.size());
		for(Object v : vals)
			out.writeObject(v);
	}

	private static Mesh tessellate(IPrimitive prim, double curveError, double faceError) {
		if(prim instanceof IFace) return ((IFace)prim).triangulate(faceError);
		if(prim instanceof ICurve) return ((ICurve)prim).getSegments(curveError);
		if(prim instanceof Point) return new Mesh(new Point3d[] { ((Point)prim).p }, new int[] { 0 }, (byte)0);
		return null;
	}

	// Writes the number of props, then for each its key, whether it is a texture, and its value.
	public static void write(ObjectOutput out, IMatAttrs attrs) throws IOException {
		out.writeInt(IMatAttrs.ALL.size());
		for(IMatAttrs.MatProp<?> prop : IMatAttrs.ALL) {
			Object v = attrs.get(prop);
			out.writeInt((Integer)prop.key);
			out.writeBoolean(v instanceof Texture);
			out.writeObject(value(v));
		}
	}

	// Writes the image, mode, wrap, border color and UV set of the texture.
	public static void write(ObjectOutput out, Texture t) throws IOException {
		out.writeObject(t.image);
		out.writeObject(t.mode.ordinal());
		out.writeObject(t.wrap.ordinal());
		out.writeObject(value(t.borderColor));
		out.writeObject(t.uvSet);
	}

	// Colors as RGBA floats, enums as their ordinal
	private static Object value(Object v) {
		if(v instanceof Color) return ((Color)v).getComponents(new float[4]);
		if(v instanceof Enum) return ((Enum<?>)v).ordinal();
		return v;
	}
}
