/*
 * Composes two transforms: right is applied first and left second, matching how
 * ITransform.concatenate puts the receiver on the left. Matrix, inverse, transformer and identity
 * results are all derived from the two parts.
 */
package melvotra.geometry.objs.transform;

import java.awt.geom.NoninvertibleTransformException;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/**
 * Chains two transforms together.
 */
public class ConcatTransform implements ITransform
{
    static final long serialVersionUID = 1L;

    public final ITransform left;
    public final ITransform right;

    public ConcatTransform(final ITransform left, final ITransform right)
    {
        this.left = left;
        this.right = right;
    }

    @Override
    public boolean equals(Object other)
    {
        return other == this
                || (other instanceof ConcatTransform && ((ConcatTransform) other).left.equals(this.left)
                        && ((ConcatTransform) other).right.equals(this.right));
    }

    @Override
    public int hashCode()
    {
        // Addition binds before XOR, so this is the constant XORed with the sum; swapped parts
        // hash alike, and equals still tells them apart.
        return 0xB89B23FA ^ this.left.hashCode() + this.right.hashCode();
    }

    @Override
    public Matrix4d toMatrix(boolean allowUnsafeUse)
    {
        // Left is fetched with true because mul modifies result in place, while right is only
        // read; left*right applies right first to a point.
        Matrix4d result = left.toMatrix(true);
        result.mul(this.right.toMatrix(false));
        return result;
    }

    @Override
    public ITransform invert() throws NoninvertibleTransformException
    {
        // (L after R) inverted is R inverse followed by L inverse, so the parts swap slots; either
        // part's failure propagates.
        return new ConcatTransform(this.right.invert(), this.left.invert());
    }

    @Override
    public boolean isInvertible()
    {
        return this.left.isInvertible() && this.right.isInvertible();
    }
    
    @Override
    public ITransform optimize()
    {
        // Re-concatenating the optimized parts lets them collapse, e.g. two MatrixXform parts
        // become one holding their product.
        return this.left.optimize().concatenate(this.right.optimize());
    }
    
    @Override
    public ITransformer getTransformer()
    {
        final ITransformer r = this.right.getTransformer();
        final ITransformer l = this.left.getTransformer();
        return new ITransformer(){

            @Override
            public void transform(Point3d point)
            {
                r.transform(point);
                l.transform(point);
            }

            @Override
            public void transform(Vector3d vector)
            {
                r.transform(vector);
                l.transform(vector);
            }};
    }

    @Override
    public boolean isIdentity()
    {
        return this.left.isIdentity() && this.right.isIdentity();
    }
    
    @Override
    public String toString() 
    {
        StringBuilder builder = new StringBuilder();
        builder.append(left.toString());
        builder.append(" <- ");
        builder.append(right.toString());
        return builder.toString();
    }

}
