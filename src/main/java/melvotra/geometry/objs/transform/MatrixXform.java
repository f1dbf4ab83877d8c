/*
 * Transform backed by a single Matrix4d held by reference. Concatenating it with another matrix
 * transform multiplies the two matrices into a new instance, and any other operand falls back to
 * ConcatTransform.
 */
package melvotra.geometry.objs.transform;

import java.awt.geom.NoninvertibleTransformException;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.Intl;
import melvotra.geometry.GeomConstants;

public class MatrixXform implements ITransform
{
    static final long serialVersionUID = 1L;

    public final Matrix4d xform;

    public MatrixXform(final Matrix4d xform)
    {
        this.xform = xform;
    }

    @Override
    public Matrix4d toMatrix(boolean allowUnsafeUse)
    {
        // False hands out the wrapped matrix itself.
        return allowUnsafeUse ? new Matrix4d(this.xform) : this.xform;
    }

    @Override
    public ITransform concatenate(ITransform other)
    {
        if(other instanceof MatrixXform)
        {
            // this*other applies other first. Example: this translates by (1,0,0) and other scales
            // by 2, so (1,0,0) scales to (2,0,0) and then moves to (3,0,0). A new instance is
            // built even when other holds the identity matrix.
            Matrix4d result = this.toMatrix(true);
            result.mul(((MatrixXform) other).xform);
            return new MatrixXform(result);
        }
        else return ITransform.super.concatenate(other);
    }
    
    @Override
    public ITransform invert() throws NoninvertibleTransformException
    {
        Matrix4d mat = this.toMatrix(true);
        try
        {
            // Inverts the copy in place; any failure of the vecmath inversion, such as a singular
            // matrix, becomes a NoninvertibleTransformException.
            mat.invert();
        }
        catch(Throwable ex)
        {
            throw new NoninvertibleTransformException(Intl.intl("Non-invertible transform matrix."));
        }
        return new MatrixXform(mat);
    }

    @Override
    public boolean isInvertible()
    {
        try
        {
            // Runs a full inversion and discards the result.
            this.invert();
            return true;
        }
        catch(NoninvertibleTransformException ex)
        {
            return false;
        }
    }

    @Override
    public ITransform optimize()
    {
        return this.isIdentity() ? IdentityXform.INSTANCE : ITransform.super.optimize();
    }
    
    @Override
    public ITransformer getTransformer()
    {
        return new ITransformer()
        {
            @Override
            public void transform(Point3d p)
            {
                xform.transform(p);
            }

            @Override
            public void transform(Vector3d v)
            {
                xform.transform(v);
            }};
    }

    @Override
    public boolean isIdentity()
    {
        // Exact element-wise comparison, so a matrix that is off only by rounding is not treated
        // as identity.
        return this.xform.equals(GeomConstants.IDENTITY4d);
    }

    @Override
    public String toString()
    {
        return String.format("Matrix: %s", this.xform.toString());
    }
}
