/*
 * Common contract for 3D transforms: each yields a 4x4 matrix, an inverse, an identity test and an
 * ITransformer that rewrites points and vectors in place. The defaults build composition,
 * transformer and info from toMatrix, and implementations override them where they can take a
 * shortcut.
 */
package melvotra.geometry.objs.transform;

import java.awt.geom.NoninvertibleTransformException;
import java.io.Serializable;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

public interface ITransform extends Serializable
{
    /**
     * True yields a matrix the caller may modify; with false the shown implementations may return
     * an internal or shared matrix, which must only be read.
     */
    Matrix4d toMatrix(boolean allowUnsafeUse);

    public default ITransform concatenate(ITransform other)
    {
        // An identity operand adds nothing, so this comes back unwrapped; otherwise this is
        // applied after other.
        if(other.isIdentity()) return this;
        
        return new ConcatTransform(this, other);
    }
    
    /**
     * Allows extended types to provide an optimized or normalized version of this
     * transform. By default the transform itself is returned.
     */
    public default ITransform optimize()
    {
        return this;
    }

    public interface ITransformer
    {
        void transform(Point3d p);

        void transform(Vector3d v);

        default void transform(Point3d... points)
        {
            for(Point3d p : points)
                transform(p);
        }
        
        default void transform(Vector3d... vectors)
        {
            for(Vector3d v : vectors)
                transform(v);
        }
    }

    public default ITransformer getTransformer()
    {
        final Matrix4d mat = this.toMatrix(false);

        return new ITransformer()
        {
            @Override
            public void transform(Point3d point)
            {
                mat.transform(point);
            }

            @Override
            public void transform(Vector3d vector)
            {
                mat.transform(vector);
            }
        };
    }

    boolean isIdentity();

    ITransform invert() throws NoninvertibleTransformException;

    boolean isInvertible();

    public default TransformInfo getInfo()
    {
        return new TransformInfo(this);
    }

}
