/*
 * Reflection across the plane x*X + y*Y + z*Z + w = 0 given by the stored coefficients. The matrix
 * is built fresh on each call, and two reflections across an equal plane collapse to the identity
 * when concatenated.
 */
package melvotra.geometry.objs.transform;

import java.awt.geom.NoninvertibleTransformException;
import java.io.Serializable;

import javax.vecmath.Matrix4d;

import melvotra.geometry.Plane3d;

public class MirrorXform implements ITransform, Serializable
{
    private static final long serialVersionUID = 1L;

    public final Plane3d plane;

    public MirrorXform(final Plane3d plane)
    {
        this.plane = plane;
    }

    @Override
    public boolean equals(Object other)
    {
        return other == this
                || (other instanceof MirrorXform
                        && ((MirrorXform) other).plane.equals(this.plane));
    }

    @Override
    public int hashCode()
    {
        return 0x13BEA8F ^ this.plane.hashCode();
    }

    @Override
    public Matrix4d toMatrix(boolean allowUnsafeUse)
    {
        // Builds I - 2nn^T with translation -2wn for the normal n = (x, y, z), which reflects
        // correctly only when n has unit length. Example: plane (1, 0, 0, -1), i.e. X = 1, maps
        // point (3, 2, 1) to (-1, 2, 1).
        double x2 = 2D * this.plane.x;
        double y2 = 2D * this.plane.y;
        double z2 = 2D * this.plane.z;

        return new Matrix4d(1.0 - x2 * this.plane.x, -x2 * this.plane.y, -x2 * this.plane.z, -x2 * this.plane.w, -y2 * this.plane.x, 1.0 - y2 * this.plane.y,
                -y2 * this.plane.z, -y2 * this.plane.w, -z2 * this.plane.x, -z2 * this.plane.y, 1.0 - z2 * this.plane.z, -z2 * this.plane.w, 0.0, 0.0, 0.0,
                1.0);
    }

    @Override
    public ITransform concatenate(ITransform other)
    {
        // Only planes that are equal by Plane3d.equals cancel; any other pair becomes a
        // ConcatTransform.
        if(other instanceof MirrorXform && ((MirrorXform) other).plane.equals(this.plane))
        {
            return IdentityXform.INSTANCE;
        }
        else
        {
            return ITransform.super.concatenate(other);
        }
    }

    @Override
    public ITransform invert() throws NoninvertibleTransformException
    {
        // mirror operation is its own inverse
        return this;
    }

    @Override
    public boolean isInvertible()
    {
        return true;
    }

    @Override
    public boolean isIdentity()
    {
        // Reported as false for any plane, without inspecting the matrix.
        return false;
    }

    @Override
    public String toString()
    {
        return String.format("Mirror: (%s, %s, %s, %s)", Double.toString(this.plane.x),
                Double.toString(this.plane.y), Double.toString(this.plane.z),
                Double.toString(this.plane.w));
    }
}
