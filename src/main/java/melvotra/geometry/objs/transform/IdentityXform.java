/*
 * Singleton identity transform whose operations do nothing: concatenation returns the other
 * operand, inversion returns itself, and its transformer leaves points and vectors untouched.
 */
package melvotra.geometry.objs.transform;

import java.awt.geom.NoninvertibleTransformException;
import java.io.ObjectStreamException;
import java.io.Serializable;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.GeomConstants;

public class IdentityXform implements ITransform, Serializable
{
    private static final long serialVersionUID = 1L;
    public static final IdentityXform INSTANCE = new IdentityXform();

    private IdentityXform()
    {

    }

    @Override
    public boolean equals(Object other)
    {
        return other == this;
    }

    @Override
    public int hashCode()
    {
        return -31241841;
    }

    /**
     * Deserialization would otherwise create a second instance, and equals compares by reference
     * only, so the object read in is replaced by INSTANCE.
     */
    @SuppressWarnings("unused")
    private Object readResolve() throws ObjectStreamException
    {
        return INSTANCE;
    }

    @Override
    public Matrix4d toMatrix(boolean allowUnsafeUse)
    {
        // False returns the shared GeomConstants.IDENTITY4d, which must not be modified; true
        // gives a fresh copy.
        return allowUnsafeUse ? new Matrix4d(GeomConstants.IDENTITY4d) : GeomConstants.IDENTITY4d;
    }

    @Override
    public ITransform concatenate(ITransform other)
    {
        // Identity composed with T is T, so the same instance comes back; this lets
        // IGeomNode.transform recognise an unchanged local transform by reference.
        return other;
    }

    @Override
    public ITransform invert() throws NoninvertibleTransformException
    {
        return this;
    }

    @Override
    public boolean isInvertible()
    {
        return true;
    }

    @Override
    public ITransformer getTransformer()
    {
        return new ITransformer()
        {

            @Override
            public void transform(Point3d p)
            {
                // do none
            }

            @Override
            public void transform(Vector3d v)
            {
                // do none
            }};
    }
    
    @Override
    public boolean isIdentity()
    {
        return true;
    }

    @Override
    public String toString() 
    {
        return "Identity";
    }
}
