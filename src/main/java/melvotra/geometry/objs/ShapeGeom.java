/*
 * Wraps a java.awt Shape lying in a local XY plane as a curve, with matrices to and from world
 * space. getLocalPaths flattens the shape into point lists at z = 0. getSegments maps those points
 * into world space as a segment mesh, and reverse builds a new path from them in reverse order
 * while keeping the matrices. transform composes the matrices and leaves the shape itself
 * untouched.
 */
package melvotra.geometry.objs;

import java.awt.Shape;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;

import melvotra.geometry.objs.transform.TransformInfo;

/** Geometry given by a java.awt.Shape in the XY plane of a local frame. */
public class ShapeGeom {
	/** Shape with its local-to-world and world-to-local matrices. */
	public static abstract class ShapePrimitive<T extends Shape> extends ACurve {
		private static final long serialVersionUID = 2L;

		public final T shape;
		public final Matrix4d lwXform;
		public final Matrix4d wlXform;

		public ShapePrimitive(T shape, Matrix4d lwXform, Matrix4d wlXform) {
			this.shape = shape;
			this.lwXform = lwXform;
			this.wlXform = wlXform;
		}

		/** The flattened subpaths in local coordinates; a closed one repeats its first point at the end. */
		protected List<List<Point3d>> getLocalPaths(double chordError) {
			List<List<Point3d>> result = new ArrayList<>();
			List<Point3d> cur = null;
			double[] c = new double[6];
			// The flattening tolerance is chordError when positive, else 1e-03; a flattening path
			// iterator yields only MOVETO, LINETO and CLOSE segments.
			for(PathIterator it = shape.getPathIterator(null, chordError > 0 ? chordError : 1e-03); !it.isDone(); it.next()) {
				switch(it.currentSegment(c)) {
				case PathIterator.SEG_MOVETO:
					cur = new ArrayList<>();
					result.add(cur);
					cur.add(new Point3d(c[0], c[1], 0));
					break;
				case PathIterator.SEG_LINETO:
					// A LINETO extends the subpath opened by the most recent MOVETO.
					cur.add(new Point3d(c[0], c[1], 0));
					break;
				case PathIterator.SEG_CLOSE:
					// The start point is appended only when the last point differs from it, so a
					// closed square of 4 corners becomes 5 points, never 6.
					if(!cur.get(0).equals(cur.get(cur.size() - 1))) {
						cur.add(new Point3d(cur.get(0)));
					}
					break;
				}
			}
			return result;
		}
	}

	public static class ShapeCurve extends ShapePrimitive<Shape> {
		private static final long serialVersionUID = 2L;

		public ShapeCurve(Shape shape, Matrix4d lwXform, Matrix4d wlXform) {
			super(shape, lwXform, wlXform);
		}

		@Override
		public Mesh getSegments(double chordError) {
			List<Point3d> verts = new ArrayList<>();
			List<Integer> ix = new ArrayList<>();
			for(List<Point3d> path : getLocalPaths(chordError)) {
				for(int i = 0; i < path.size(); i++) {
					Point3d p = new Point3d(path.get(i));
					lwXform.transform(p);
					// Each point after a subpath's first joins the previous vertex as the pair
					// (size - 1, size), so a path of k points gives k - 1 segments and separate
					// subpaths stay unconnected.
					if(i > 0) {
						ix.add(verts.size() - 1);
						ix.add(verts.size());
					}
					verts.add(p);
				}
			}
			return new Mesh(verts.toArray(new Point3d[verts.size()]), ix.stream().mapToInt(Integer::intValue).toArray(), (byte) 1);
		}

		@Override
		public ShapeCurve transform(TransformInfo info, int xEditFlags) {
			if(info.isIdentity()) {
				return this;
			}
			// The new local-to-world matrix is the given matrix times the old one, so the old
			// mapping applies first; the world-to-local matrix is the inverse of that product.
			Matrix4d lw = new Matrix4d(info.getMatrix());
			lw.mul(lwXform);
			Matrix4d wl = new Matrix4d(lw);
			wl.invert();
			return new ShapeCurve(shape, lw, wl);
		}

		@Override
		public ShapeCurve optimize(IPointOptimizer ov) {
			return this;
		}

		@Override
		public ShapeCurve reverse() {
			Path2D.Double path = new Path2D.Double();
			// Chord error 0 falls back to the 1e-03 flattening, so any curves in the shape come
			// back as straight pieces.
			List<List<Point3d>> paths = getLocalPaths(0);
			for(int j = paths.size() - 1; j >= 0; j--) {
				List<Point3d> sub = paths.get(j);
				for(int i = sub.size() - 1; i >= 0; i--) {
					// Each reversed subpath starts with a moveTo at its former last point; no
					// closePath is added, but a closed subpath's repeated start point still ends
					// it where it began.
					if(i == sub.size() - 1) {
						path.moveTo(sub.get(i).x, sub.get(i).y);
					} else {
						path.lineTo(sub.get(i).x, sub.get(i).y);
					}
				}
			}
			return new ShapeCurve(path, lwXform, wlXform);
		}
	}
}
