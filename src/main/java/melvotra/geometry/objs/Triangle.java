/*
 * Represents a face by three corner points kept in order p1, p2, p3, forming one loop of three
 * points. Most queries pass the points to shared polygon helpers in Util3D and PolyUtil.
 * Deduplication, reorientation and transformation each build a new triangle instead of changing
 * this one, and return this when nothing changed.
 */
package melvotra.geometry.objs;

import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.function.Supplier;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.AABox;
import melvotra.geometry.GeomConstants;
import melvotra.geometry.Plane3d;
import melvotra.geometry.Util3D;
import melvotra.geometry.objs.transform.TransformInfo;
import melvotra.util.Pair;

public class Triangle extends AFace implements IPolygon
{
    private static final long serialVersionUID = 1L;
    
    public final Point3d p1, p2, p3;

    public Triangle(Point3d p1, Point3d p2, Point3d p3)
    {
        this.p1 = p1;
        this.p2 = p2;
        this.p3 = p3;
    }

    @Override
    public Triangle optimize(IPointOptimizer opt)
    {
        Point3d p1o = opt.getExisting(p1);
        Point3d p2o = opt.getExisting(p2);
        Point3d p3o = opt.getExisting(p3);
        
        // Identity comparison, not equals: this instance is kept only when the optimizer hands
        // back the very same point objects.
        return p1o == p1 && p2o == p2 && p3o == p3
                ? this
                : new Triangle(p1o, p2o, p3o);
    }
    
    @Override
    public Triangle flipOrient()
    {
        // Reversing the point order reverses the winding, so a normal derived from the points
        // points the other way; p2 stays in the middle.
        return new Triangle(p3, p2, p1);
    }
    
    @Override
    public AABox getBoundingBox(AABox bounds)
    {
        bounds.add(p1);
        bounds.add(p2);
        bounds.add(p3);
        return bounds;
    }

    @Override
    public boolean getBakeTransform()
    {
        return true;
    }

    @Override
    public IDOF getDOF()
    {
        return IDOF.FREE;
    }

    @Override
    public IDOF getRetainingDOF()
    {
        return IDOF.FREE;
    }

    @Override
    public Triangle transform(TransformInfo mx, int xEditFlags)
    {
        // An identity transform skips the matrix work and keeps sharing this instance.
        if(mx.isIdentity()) return this;
        Matrix4d m4d = mx.getMatrix();
        return new Triangle(Util3D.xform(m4d, p1), Util3D.xform(m4d, p2), Util3D.xform(m4d, p3));
    }

    @Override
    public int getNumLoops()
    {
        return 1;
    }

    @Override
    public int getNumPoints(int loopId)
    {
        return 3;
    }

    @Override
    public Point3d getPoint(int loopId, int pointNum)
    {
        switch(pointNum)
        {
        case 0: return p1;
        case 1: return p2;
        case 2: return p3;
        }
        // The loop id is ignored because there is only one loop; an index outside 0..2 yields null
        // rather than an exception.
        return null;
    }

    @Override
    public void getBoundary(List<ICurve> result)
    {
        PolyUtil.getBoundary(result, this);
    }

    @Override
    public Vector3d getNormalIfValid(boolean fallback)
    {
        return Util3D.simplePolygonNormal(Arrays.asList(p1, p2, p3), fallback, 0);
    }

    @Override
    public Plane3d getPlane(boolean fallback)
    {
        Plane3d p = Util3D.simplePolygonPlane(Arrays.asList(p1, p2, p3), fallback, 0);
        // When the helper yields null, a plane built from the zero vector and p1 is returned
        // instead, so this method never returns null, unlike getPlaneIfValid below.
        if(p != null) return p;
        else return new Plane3d(GeomConstants.VEC3D_ZERO, p1);
    }

    @Override
    public Plane3d getPlaneIfValid(boolean fallback)
    {
        return Util3D.simplePolygonPlane(Arrays.asList(p1, p2, p3), fallback, 0);
    }

    @Override
    public Pair<Mesh, Boolean> triangulate(double flatness, boolean determine)
    {
        Point3d[] pos = {p1, p2, p3};
        int[] indices = {0, 1, 2};
        // The face is already a triangle, so the mesh is just the three points indexed 0, 1, 2 and
        // flatness is unused; the determine flag is passed back unchanged as the second value.
        return new Pair<>(new Mesh(pos, indices, (byte) 2), determine);
    }

    @Override
    public Supplier<Point3d> getPointGenerator(Random rand)
    {
        
        // Each call of the supplier draws a fresh point using the caller's Random, so the sequence
        // follows that generator's state.
        return () -> Util3D.getRandomPointInTri(p1, p2, p3, rand);
    }
}
