/*
 * An immutable, serializable snapshot of a camera: eye position, look-at point, up vector, zoom
 * with its 2D zoom centre, near and far clip distances, and a frustum record. The constructor
 * copies every vecmath argument, so later edits to the caller's objects don't change the record,
 * while the frustum is kept by reference. slerp builds an in-between camera for animation, equals
 * compares every field exactly, and tolEquals compares them within a tolerance.
 */
package melvotra.scene3d.nativebuffered;

import java.io.Serializable;

import javax.vecmath.Point2d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.Util2D;
import melvotra.geometry.Util3D;
import melvotra.util.theUtil;

public class CameraRecord implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public final Point3d loc, ref;
	public final Vector3d up;
	public final double zoom;
	public final Point2d zoomLoc;
	public final double near, far;
	public final IFrustumRecord frustum;
	
	public CameraRecord(Point3d loc, Point3d ref, Vector3d up, double zoom,
			Point2d zoomLoc, double near, double far, IFrustumRecord frustum) {
		this.loc = new Point3d(loc);
		this.ref = new Point3d(ref);
		this.up = new Vector3d(up);
		this.zoom = zoom;
		this.zoomLoc = new Point2d(zoomLoc);
		this.near = near;
		this.far = far;
		this.frustum = frustum;
	}
	
	public CameraRecord slerp(CameraRecord te, double t) {
		Point3d al, at;
		// only slerp loc if ref is same, otherwise lerp both
		if(ref.epsilonEquals(te.ref, 1e-9d)) {
			// When both cameras look at the same point, the offset between eye and target is
			// rotated by slerp and its length is lerped separately, so the eye swings around the
			// target at a smoothly changing distance; offsets of length 2 and 4 at t=0.5 give a
			// length-3 offset in the halfway direction.
			Vector3d v0 = Util3D.vector(loc, ref);
			Vector3d v1 = Util3D.vector(te.loc, te.ref);
			double lv0 = v0.length();
			double lv1 = v1.length();
			at = te.ref;
			v0 = Util3D.slerp(v0, v1, t);
			// Normalizing before scaling means the slerp result's own length doesn't matter; only
			// the lerped length is used.
			v0.normalize();
			v0.scale(theUtil.lerp(lv0, lv1, t));
			al = Util3D.sub(at, v0);
		} else {
			al = Util3D.lerp(loc, te.loc, t);
			at = Util3D.lerp(ref, te.ref, t);
		}
		Vector3d au = Util3D.slerp(up, te.up, t);
		// ensure that up is always orthogonal to view vector
		Vector3d av = Util3D.vectorN(al, at);
		// (v × u) × v equals u minus its part along the unit view vector v, so the result is
		// perpendicular to the view and keeps the blended up vector's sense.
		Vector3d au2 = Util3D.cross(Util3D.cross(av, au), av);
		au2.normalize();
		return new CameraRecord(al, at, au2, theUtil.lerp(zoom, te.zoom, t),
			Util2D.lerp(zoomLoc, te.zoomLoc, t), theUtil.lerp(near, te.near, t),
			theUtil.lerp(far, te.far, t),
			frustum.slerp(te.frustum, t));
	}
	
	public @Override boolean equals(Object o) {
		if(o == this) return true;
		if(!(o instanceof CameraRecord)) return false;
		CameraRecord rec = (CameraRecord)o;
		return zoom == rec.zoom && near == rec.near && far == rec.far &&
			frustum.equals(rec.frustum) && zoomLoc.equals(rec.zoomLoc) &&
			loc.equals(rec.loc) && ref.equals(rec.ref) && up.equals(rec.up);
	}
	
	/**
	 * Each scalar and vector component must lie within tol; the frustum is compared through its
	 * own tolEquals rather than equals.
	 */
	public boolean tolEquals(CameraRecord rec, double tol) {
		return theUtil.eq(zoom, rec.zoom, tol) && theUtil.eq(near, rec.near, tol) && theUtil.eq(far, rec.far, tol) &&
			frustum.tolEquals(rec.frustum, tol) && zoomLoc.epsilonEquals(rec.zoomLoc, tol) && loc.epsilonEquals(rec.loc, tol) &&
			ref.epsilonEquals(rec.ref, tol) && up.epsilonEquals(rec.up, tol);
	}
	
	/**
	 * CameraRecord hands equality, tolerance comparison and interpolation of the frustum to these
	 * methods.
	 */
	public static interface IFrustumRecord {
		public boolean equals(Object o);
		public boolean tolEquals(IFrustumRecord rec, double tol);
		public IFrustumRecord slerp(IFrustumRecord te, double t);
	}
}
