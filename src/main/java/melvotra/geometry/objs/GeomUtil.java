package melvotra.geometry.objs;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Supplier;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.AABox;
import melvotra.geometry.objs.transform.TransformInfo;
import melvotra.scene3d.picking.GeomType;
import melvotra.util.CancelledException;
import melvotra.util.Pair;
import melvotra.util.TaskProgress;

public class GeomUtil {
	/** True if the linear part maps each axis onto an axis (90 degree rotations, scales, mirrors). */
	public static boolean isAxisAligned(TransformInfo info, double tol) {
		Matrix4d m = info.getMatrix();
		for(int r = 0; r < 3; r++) {
			int nonZeroInRow = 0, nonZeroInCol = 0;
			for(int c = 0; c < 3; c++) {
				nonZeroInRow += Math.abs(m.getElement(r, c)) > tol ? 1 : 0;
				nonZeroInCol += Math.abs(m.getElement(c, r)) > tol ? 1 : 0;
			}
			if(nonZeroInRow != 1 || nonZeroInCol != 1) {
				return false;
			}
		}
		return true;
	}

	/** True if the linear part is a positive scale along the axes (no rotation, no mirror). */
	public static boolean isTranslateScaleOnly(TransformInfo info, double tol) {
		Matrix4d m = info.getMatrix();
		for(int r = 0; r < 3; r++) {
			for(int c = 0; c < 3; c++) {
				double v = m.getElement(r, c);
				if(r == c ? v <= tol : Math.abs(v) > tol) {
					return false;
				}
			}
		}
		return true;
	}

	/** All the geometry of the given class found by exploding recursively, in prim order. */
	public static <T> List<T> explode(IGeom geom, Class<T> cls) {
		List<T> result = new ArrayList<>();
		explode(geom, cls, result);
		return result;
	}

	private static <T> void explode(IGeom geom, Class<T> cls, List<T> result) {
		if(cls.isInstance(geom)) {
			result.add(cls.cast(geom));
		} else if(geom.canExplode()) {
			for(IGeom g : geom.explode(new ArrayList<>())) {
				explode(g, cls, result);
			}
		}
	}

	/** The geometries inside nested groups. */
	public static List<IGeom> flatten(IGeom geom) {
		List<IGeom> result = new ArrayList<>();
		if(geom instanceof GeomGroup) {
			for(IGeom g : ((GeomGroup)geom).children) {
				result.addAll(flatten(g));
			}
		} else if(geom != EmptyGeom.INSTANCE) {
			result.add(geom);
		}
		return result;
	}

	public static IGeom group(Collection<? extends IGeom> geoms) {
		if(geoms.isEmpty()) {
			return EmptyGeom.INSTANCE;
		} else if(geoms.size() == 1) {
			return geoms.iterator().next();
		} else {
			return new GeomGroup(geoms);
		}
	}

	/** A box that adds each point to the target after transforming it. */
	public static AABox getBoundsTransformer(TransformInfo info, AABox target) {
		if(info.isIdentity()) {
			return target;
		}
		final Matrix4d m = info.getMatrix();
		return new AABox() {
			@Override
			public void addPoint(double x, double y, double z) {
				Point3d p = new Point3d(x, y, z);
				m.transform(p);
				target.addPoint(p.x, p.y, p.z);
			}
		};
	}

	/** Adds the bounds of the transformed geometry to tmp and returns it. */
	public static AABox getTransformedBounds(TransformInfo info, IGeom geom, AABox tmp) {
		geom.getBoundingBox(getBoundsTransformer(info, tmp));
		return tmp;
	}

	/** Collector adding offset to the prim indices of faces. */
	static IIsectCollector offset(IIsectCollector ic, int offset) {
		if(offset == 0) {
			return ic;
		}
		return new IIsectCollector() {
			@Override
			public void addNonFace(Object owner, Point3d point, GeomType type) {
				ic.addNonFace(owner, point, type);
			}

			@Override
			public void addFace(Object owner, Point3d point, int polyIx, Supplier<IFace> face, Supplier<Vector3d> faceTri) {
				ic.addFace(owner, point, offset + polyIx, face, faceTri);
			}

			@Override
			public void addInfinite(Object owner, Point3d point, GeomType type, IPrimitive prim) {
				ic.addInfinite(owner, point, type, prim);
			}

			@Override
			public TaskProgress getProgress() {
				return ic.getProgress();
			}
		};
	}

	static IBoxCollector offset(IBoxCollector bc, int offset) {
		if(offset == 0) {
			return bc;
		}
		return new IBoxCollector() {
			@Override
			public void addNonFace(Object owner) throws CancelledException {
				bc.addNonFace(owner);
			}

			@Override
			public void addFace(Object face, int polyIx, Supplier<Pair<Point3d, Vector3d>> interSupplier) throws CancelledException {
				bc.addFace(face, offset + polyIx, interSupplier);
			}
		};
	}
}
