/*
 * Moves points by a fixed offset (x, y, z) and leaves direction vectors unchanged, as a 4x4 matrix
 * with the offset in its last column does. Two translations concatenate by adding offsets, and the
 * inverse is the negated offset. Any other pairing goes to the interface default.
 */
package melvotra.geometry.objs.transform;

import java.awt.geom.NoninvertibleTransformException;
import java.io.Serializable;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Tuple3d;
import javax.vecmath.Vector3d;

public class TranslateXform implements ITransform, Serializable {
    private static final long serialVersionUID = 1L;

    public final double x, y, z;

    /**
     * Copies the three components, so later changes to the tuple have no effect.
     */
    public TranslateXform(Tuple3d origin) {
        this(origin.x, origin.y, origin.z);
    }

    public TranslateXform(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override
    public boolean equals(Object o) {
        // Exact component comparison, so 0.0 equals -0.0.
        return o == this || o instanceof TranslateXform && ((TranslateXform) o).x == x && ((TranslateXform) o).y == y
                && ((TranslateXform) o).z == z;
    }

    @Override
    public int hashCode() {
        // + binds tighter than ^, so the constant is XORed with the sum of the component hashes.
        return /* translation xform */ 0x123498fe ^ Double.hashCode(x) + Double.hashCode(y) + Double.hashCode(z);
    }

    @Override
    public Matrix4d toMatrix(boolean allowUnsafeUse) {
        // Row-major: the offset sits in the fourth column and the linear part is the identity.
        return new Matrix4d(1, 0, 0, x, 0, 1, 0, y, 0, 0, 1, z, 0, 0, 0, 1);
    }

    @Override
    public TransformInfo getInfo() {
        // Determinant is always 1, so the info is told there is no negative scale.
        return new TransformInfo(this, false);
    }

    @Override
    public ITransform concatenate(ITransform next) {
        if (next instanceof TranslateXform) {
            TranslateXform t2 = (TranslateXform) next;

            // Offsets add: (1,2,0) then (3,-2,5) gives (4,0,5).
            return new TranslateXform(x + t2.x, y + t2.y, z + t2.z);
        }
        return ITransform.super.concatenate(next);
    }

    @Override
    public ITransform invert() throws NoninvertibleTransformException {
        // Negating the offset always works, so this never throws.
        return new TranslateXform(-x, -y, -z);
    }

    @Override
    public boolean isInvertible() {
        return true;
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
                p.x += x;
                p.y += y;
                p.z += z;
            }

            // Vectors are directions without a position, so a translation leaves them unchanged.
            @Override
            public void transform(Vector3d v) {
            }
        };
    }

    @Override
    public boolean isIdentity() {
        // Only an exact zero offset on all three axes counts as identity.
        return x == 0.0 && y == 0.0 && z == 0.0;
    }

    @Override
    public String toString() {
        return String.format("Translate: (%s, %s, %s)", Double.toString(x), Double.toString(y), Double.toString(z));
    }

}
