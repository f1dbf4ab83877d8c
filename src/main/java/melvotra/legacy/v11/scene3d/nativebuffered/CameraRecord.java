/*
 * Converts an old camera record, read by deserialization, into the current CameraRecord, supplying
 * the shared NoFrustum because old records carry no frustum.
 */
package melvotra.legacy.v11.scene3d.nativebuffered;

import java.io.ObjectStreamException;
import java.io.Serializable;

import javax.vecmath.Point2d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/**
 * Legacy serialized form of melvotra.scene3d.nativebuffered.CameraRecord, from before cameras recorded a frustum;
 * resolves to the current CameraRecord when deserialized.
 */
public class CameraRecord implements Serializable {
	private static final long serialVersionUID = 1L;

	public Point3d loc, ref;
	public Vector3d up;
	public double zoom;
	public Point2d zoomLoc;
	public double near, far;

	private Object readResolve() throws ObjectStreamException {
		// Fields pass through unchanged in constructor order; only the frustum is added.
		return new melvotra.scene3d.nativebuffered.CameraRecord(loc, ref, up, zoom, zoomLoc, near, far, NoFrustum.INSTANCE);
	}

	/** The frustum of an old record: it has none. */
	private static class NoFrustum implements melvotra.scene3d.nativebuffered.CameraRecord.IFrustumRecord, Serializable {
		private static final long serialVersionUID = 1L;
		static final NoFrustum INSTANCE = new NoFrustum();

		/**
		 * All NoFrustum instances count as equal, with a fixed hash to match.
		 */
		@Override public boolean equals(Object o) { return o instanceof NoFrustum; }
		@Override public int hashCode() { return 0; }
		@Override public boolean tolEquals(melvotra.scene3d.nativebuffered.CameraRecord.IFrustumRecord rec, double tol) { return equals(rec); }
		/**
		 * Interpolating from no frustum yields the target frustum te, whatever t is.
		 */
		@Override public melvotra.scene3d.nativebuffered.CameraRecord.IFrustumRecord slerp(melvotra.scene3d.nativebuffered.CameraRecord.IFrustumRecord te, double t) { return te; }
		/**
		 * Deserialization maps every copy back to the single INSTANCE.
		 */
		private Object readResolve() { return INSTANCE; }
	}
}
