/*
 * Line segment between two final endpoint references, acting as a two-vertex linear curve with
 * drag handles, a parametric curve with t from 0 at p1 to 1 at p2, and a pickable edge. Optimize,
 * trim and transform return this when nothing changes and a new segment otherwise.
 */
package melvotra.geometry.objs;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.AABox;
import melvotra.geometry.ConvexHull;
import melvotra.geometry.Inter3D;
import melvotra.geometry.Util3D;
import melvotra.geometry.manip.IManipulatable;
import melvotra.geometry.objs.transform.TransformInfo;
import melvotra.geometry.search.ITest;
import melvotra.scene3d.picking.GeomType;
import melvotra.scene3d.picking.IIsectFilter;
import melvotra.util.CancelledException;

public class LineSeg extends ACurve implements ILinearCurve, IManipulatable, IParametricCurve {
	static final long serialVersionUID = 1;
	
    public final Point3d p1, p2;

    public LineSeg(Point3d p1, Point3d p2) {
		this.p1 = p1;
		this.p2 = p2;
	}
    
    @Override
    public boolean equals(Object o) {
    	if(!(o instanceof LineSeg)) {
    		return false;
    	} else {
    		// Order-sensitive: (a,b) does not equal (b,a), matching the ordered hashCode.
    		return equals((LineSeg)o, true);
    	}
    }
    
    @Override
    public int hashCode() {
    	// Order-dependent hash, consistent with ordered equality.
    	return 31 * p1.hashCode() + p2.hashCode();
    }
    
    public boolean equals(LineSeg other, boolean ordered) {
    	if(other == this) {
    		return true;
    	} else if(!ordered) {
    		return (p1.equals(other.p1) && p2.equals(other.p2)) ||
    				(p1.equals(other.p2) && p2.equals(other.p1));
    	} else {
    		return p1.equals(other.p1) && p2.equals(other.p2);
    	}
    }
	
    @Override
	public int getNumVerts() {
		return 2;
	}
	
	@Override
	public Point3d getVert(int ix) {
		// Any index other than 0 yields p2; there is no bounds check.
		return ix == 0 ? p1 : p2;
	}
	
	/**
	 * Returns the parameter T of a point on the segment; results are undefined if the point is not on the segment
	 */
	public double getT(Point3d pt) {
		return Util3D.tOnLineSeg(p1, p2, pt);
	}
	
	@Override
	public Point3d get(double t) {
		return Util3D.linesegPoint(p1, p2, t);
	}
	
	@Override
	public LineSeg optimize(IPointOptimizer ov) {
		Point3d n1 = ov.getExisting(p1);
		Point3d n2 = ov.getExisting(p2);
		// Identity comparison: returns this when the optimizer already holds these very endpoint
		// objects, avoiding an allocation.
		if(n1 == p1 && n2 == p2) {
			return this;
		} else {
			return new LineSeg(n1, n2);
		}
	}
	
	@Override
	public AABox getBoundingBox(AABox bb) {
		bb.add(p1);
		bb.add(p2);
		return bb;
	}
	
	@Override
	public Vector3d getTangent(double t, Orient o, boolean normalize) {
		Vector3d result;
		// t is ignored because a segment's tangent is constant: p2 minus p1 for POSITIVE, the
		// reverse otherwise.
		switch(o) {
		case POSITIVE:
			result = Util3D.vector(p1, p2);
			break;
		case NEGATIVE: default:
			result = Util3D.vector(p2, p1);
			break;
		}
		if(normalize) {
			Util3D.safeNormalize(result, 1e-09);
		}
		return result;
	}
    
    public Point3d evaluate(double t) {
    	// Exact endpoints get fresh copies, so a trimmed segment does not share those point
    	// objects with this one.
    	if(t == 0) {
    		return new Point3d(p1);
    	} else if(t == 1) {
    		return new Point3d(p2);
    	} else {
        	return Util3D.linesegPoint(p1, p2, t);
    	}
    }
    
    public LineSeg negate() {
    	return new LineSeg(p2, p1);
    }
    
    public LineSeg trim(double t1, double t2) {
    	// The full range 0 to 1 returns this; trim(0, 0.5) instead yields a new segment from a
    	// copy of p1 to the point at t=0.5.
    	if(t1 == 0.0d && t2 == 1.0d) {
    		return this;
    	} else {
        	return new LineSeg(evaluate(t1), evaluate(t2));
    	}
    }
    
    public double length() {
    	return p1.distance(p2);
    }
    public double lengthSq() {
    	return p1.distanceSquared(p2);
    }
    
    @Override
	public boolean getBakeTransform() {
		return true;
	}
	
	@Override
	public IDOF getDOF() {
		return IDOF.FREE;
	}
	@Override
	public IDOF getRetainingDOF() {
		return IDOF.FREE;
	}
	
	@Override
	public LineSeg transform(TransformInfo info, int xEditFlags) {
		// Identity returns this; otherwise both endpoints are mapped by the transform's 4x4
		// matrix.
		if(info.isIdentity()) {
			return this;
		} else {
			Matrix4d m4d = info.getMatrix();
			return new LineSeg(Util3D.xform(m4d, p1), Util3D.xform(m4d, p2));
		}
	}
	
	@Override
	public Mesh getSegments(double chordError) {
		Point3d[] v = new Point3d[] {p1, p2};
		return new Mesh(v, new int[] {0, 1}, (byte) 1);
	}
	
	@Override
	public void pickBox(Object owner, IIsectFilter ifilt, ConvexHull box, IBoxCollector bc) throws CancelledException {
		// Reports to the collector only when EDGE picking is accepted and the hull meets the
		// segment within 1e-06.
		if(ifilt.acceptGeomType(owner, GeomType.EDGE) && box.intersectsLineSeg(p1, p2, 1e-06)) {
			bc.addNonFace(owner);
		}
	}
	
	@Override
	public void pickPoints(IIsectCollector ic, IIsectFilter ifilt, Object owner, Point3d pickOrig, Point3d pickEnd, Vector3d pickDir, ITest<AABox> acceptBox) {
		// Both endpoints are reported as vertex candidates with no distance test here.
		if(ifilt.acceptGeomType(owner, GeomType.EDGE_VERTEX)) {
			ic.addNonFace(owner, p1, GeomType.EDGE_VERTEX);
			ic.addNonFace(owner, p2, GeomType.EDGE_VERTEX);
		}
		if(ifilt.acceptGeomType(owner, GeomType.EDGE)) {
			// t[1] is taken as this segment's parameter at the nearest approach to the pick
			// segment; a null result adds no edge point.
			double[] t = Inter3D.getNearestTLinesegLineSeg(pickOrig, pickEnd, p1, p2, 1e-06);
			if(t != null) {
				ic.addNonFace(owner, Util3D.linesegPoint(p1, p2, t[1]), GeomType.EDGE);
			}
		}
	}
	
	@Override
	public Point3d project(Point3d p, double chordError) {
		return Inter3D.nearestPointOnLineSeg(p1, p2, p);
	}
	
	@Override
	public ILinearCurve newCurve(Point3d... pts) {
		// Only the first two points are used; the length is checked only with assertions enabled.
		assert pts.length == 2;
		return new LineSeg(pts[0], pts[1]);
	}
	
	@Override
	public LineSeg reverse() {
		return new LineSeg(p2, p1);
	}
}
