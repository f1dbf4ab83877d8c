/*
 * Scales along the X, Y and Z axes about the origin, with one factor per axis. The same three
 * factors give a diagonal matrix, a transformer that multiplies point and vector components alike,
 * and an inverse of reciprocal factors. Two scales concatenate into one by multiplying factors per
 * axis, and any other pairing goes to the interface default.
 */
package melvotra.geometry.objs.transform;

import java.awt.geom.NoninvertibleTransformException;
import java.io.Serializable;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.Intl;

public class ScaleXform implements ITransform, Serializable {
    private static final long serialVersionUID = 1L;

    public final double x, y, z;

    public ScaleXform(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override
    public boolean equals(Object o) {
        // Exact double comparison, so 0.0 equals -0.0 but a NaN factor never equals itself.
        return o == this || o instanceof ScaleXform && ((ScaleXform) o).x == x && ((ScaleXform) o).y == y
                && ((ScaleXform) o).z == z;
    }

    @Override
    public int hashCode() {
        // + binds tighter than ^, so the constant is XORed with the sum of the three hashes;
        // (2,1,1) and (1,2,1) hash alike but stay unequal.
        return /* scale xform */ 0x239fa83 ^ Double.hashCode(x) + Double.hashCode(y) + Double.hashCode(z);
    }

    @Override
    public Matrix4d toMatrix(boolean allowUnsafeUse) {
        // Row-major arguments: the factors fill the diagonal and there is no translation.
        return new Matrix4d(x, 0, 0, 0, 0, y, 0, 0, 0, 0, z, 0, 0, 0, 0, 1);
    }

    @Override
    public ITransform concatenate(ITransform next) {
        if (next instanceof ScaleXform) {
            ScaleXform s2 = (ScaleXform) next;

            // Factors multiply per axis: (2,1,1) then (3,1,0.5) gives (6,1,0.5).
            return new ScaleXform(x * s2.x, y * s2.y, z * s2.z);
        }
        return ITransform.super.concatenate(next);
    }

    @Override
    public ITransform invert() throws NoninvertibleTransformException {
        // A single zero factor, as in (2,0,1), flattens an axis and cannot be undone.
        if (!isInvertible()) {
            throw new NoninvertibleTransformException(Intl.intl("Non-invertible scale transform: contains 0 scaling factor."));
        }

        // Reciprocals per axis: (2,4,-0.5) becomes (0.5,0.25,-2).
        return new ScaleXform(1 / x, 1 / y, 1 / z);
    }

    @Override
    public boolean isInvertible() {
        return x != 0 && y != 0 && z != 0;
    }

    @Override
    public ITransform optimize() {
        if (isIdentity())
            return IdentityXform.INSTANCE;

        return ITransform.super.optimize();
    }

    @Override
    public ITransformer getTransformer() {
        return new ITransformer() {
            @Override
            public void transform(Point3d p) {
                p.x *= x;
                p.y *= y;
                p.z *= z;
            }

            @Override
            public void transform(Vector3d v) {
                v.x *= x;
                v.y *= y;
                v.z *= z;
            }
        };
    }

    @Override
    public boolean isIdentity() {
        // All three factors must be exactly 1.0.
        return x == 1.0 && y == 1.0 && z == 1.0;
    }

    @Override
    public String toString() {
        return String.format("Scale: (%s, %s, %s)", Double.toString(x), Double.toString(y), Double.toString(z));
    }
}
