/*
 * Face primitive contract: triangulation to a mesh within a chord error, boundary curves gathered
 * into the caller's list, point projection and classification, and orientation flipping. The
 * one-argument triangulate always requests loop information and keeps only the mesh.
 */
package melvotra.geometry.objs;

import java.util.List;

import javax.vecmath.Point3d;

import melvotra.geometry.objs.transform.TransformInfo;
import melvotra.util.Pair;

public interface IFace extends IPrimitive {
	@Override
	IFace transform(TransformInfo info, int xEditFlags);
	@Override
	IFace optimize(IPointOptimizer ov);
	
	/**
	 * Triangulates the face
	 * @param chordError
	 * @param useLoopInfo
	 * @return the mesh plus a flag
	 */
	Pair<Mesh, Boolean> triangulate(double chordError, boolean useLoopInfo);
	
	default Mesh triangulate(double chordError) {
		return triangulate(chordError, true).v1;
	}
	
	void getBoundary(List<ICurve> boundary);
	
	Point3d project(Point3d p);
	
	PointClassify classify(Point3d p, double tolerance);
	
	IFace flipOrient();
	
	enum PointClassify {
		INSIDE(true),
		ON_BOUNDARY(true),
		OUTSIDE(false);
		
		/**
		 * True for INSIDE and ON_BOUNDARY, so callers can treat boundary points as contained.
		 */
		public final boolean positive;
		
		private PointClassify(boolean positive) {
			this.positive = positive;
		}
	}
}
