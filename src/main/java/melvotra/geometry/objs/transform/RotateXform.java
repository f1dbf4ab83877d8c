/*
 * Represents a 3D rotation as a quaternion, built from an axis and angle or given directly. The
 * same quaternion serves as a rotation matrix, as an in-place transformer for points and vectors,
 * as an axis and angle read back from its parts, and as an inverse from its conjugate. Two
 * rotations concatenate into a single rotation by quaternion multiplication, and any other pairing
 * goes to the interface default.
 */
package melvotra.geometry.objs.transform;

import java.awt.geom.NoninvertibleTransformException;
import java.io.Serializable;

import javax.vecmath.AxisAngle4d;
import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Quat4d;
import javax.vecmath.Tuple3d;
import javax.vecmath.Vector3d;

import melvotra.Intl;

public class RotateXform implements ITransform, Serializable {
    private static final long serialVersionUID = 1L;

    public final Quat4d rotation;

    public RotateXform(double x, double y, double z, double a) {
        this(new AxisAngle4d(x, y, z, a));
    }

    public RotateXform(AxisAngle4d rot) {
        this(toQuat(rot));
    }

    /**
     * Stores the given quaternion object as is; getAngle and isIdentity read w directly, so they
     * expect a unit quaternion.
     */
    public RotateXform(Quat4d rot) {
        this.rotation = rot;
    }

    /**
     * Quat4d.set gives w = cos(a/2) and vector part axis * sin(a/2); for example, axis (0,0,1)
     * with a = π/2 gives w ≈ 0.7071 and z ≈ 0.7071.
     */
    private static Quat4d toQuat(AxisAngle4d aa) {
        Quat4d result = new Quat4d();
        result.set(aa);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        // Components are compared exactly, so q and -q compare unequal even though both turn
        // points the same way.
        return o == this || o instanceof RotateXform && ((RotateXform) o).rotation.equals(rotation);
    }

    @Override
    public int hashCode() {
        return /* rotation xform */ 0x239fa83 ^ rotation.hashCode();
    }

    @Override
    public Matrix4d toMatrix(boolean allowUnsafeUse) {
        Matrix4d m = new Matrix4d();
        // Quat4d gives the 3x3 rotation part; translation stays zero and the bottom-right entry is
        // 1.
        m.set(rotation);
        return m;
    }

    @Override
    public TransformInfo getInfo() {
        // A rotation has determinant +1, so the info is told up front that there is no negative
        // scale and never needs the matrix for it.
        return new TransformInfo(this, false);
    }

    public double getAngle() {
        // With w ≈ 0.7071, 2 * acos gives π/2; the result lies in [0, 2π].
        return 2 * Math.acos(rotation.w);
    }

    public Vector3d getAxis() {
        return getAxis(getAngle());
    }

    private Vector3d getAxis(double angle) {
        // the quaternion's vector part is the axis scaled by sin(angle / 2); with no turn, the Z axis
        if (rotation.x == 0 && rotation.y == 0 && rotation.z == 0)
            return new Vector3d(0, 0, 1);
        // Undoes the sin(angle/2) scaling: with angle π/2 the factor is 1/0.7071 ≈ 1.414, so
        // (0,0,0.7071) becomes the unit axis (0,0,1).
        double f = 1.0 / Math.sin(angle / 2);
        return new Vector3d(rotation.x * f, rotation.y * f, rotation.z * f);
    }

    public AxisAngle4d getAxisAngle() {
        // The angle is computed once and reused for the axis.
        double a = getAngle();
        return new AxisAngle4d(getAxis(a), a);
    }

    @Override
    public ITransform concatenate(ITransform next) {
        if (next instanceof RotateXform) {
            RotateXform r2 = (RotateXform) next;

            Quat4d r = new Quat4d(rotation);
            // Gives rotation * r2; since the transformer applies q t q*, the combined rotation
            // turns by r2 first and then by this one.
            r.mul(r2.rotation);
            return new RotateXform(r);
        }
        return ITransform.super.concatenate(next);
    }

    @Override
    public ITransform invert() throws NoninvertibleTransformException {
        // Any failure while inverting is reported as a NoninvertibleTransformException.
        try {
            Quat4d r2 = new Quat4d(rotation);
            r2.inverse();
            return new RotateXform(r2);
        } catch (Throwable t) {
            throw new NoninvertibleTransformException(Intl.intl("Non-invertible rotation transform."));
        }
    }

    @Override
    public boolean isInvertible() {
        try {
            invert();
            return true;
        } catch (NoninvertibleTransformException e) {
            return false;
        }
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
                transform((Tuple3d) p);
            }

            @Override
            public void transform(Vector3d v) {
                transform((Tuple3d) v);
            }

            private void transform(Tuple3d t) {
                // rotates t in place: rotation * t * conjugate(rotation)

                double vw = -rotation.x * t.x - rotation.y * t.y - rotation.z * t.z;
                // First product: rotation times the pure quaternion (0, t), with scalar part vw.
                double vx = rotation.w * t.x + rotation.y * t.z - rotation.z * t.y;
                double vy = rotation.w * t.y - rotation.x * t.z + rotation.z * t.x;
                double vz = rotation.w * t.z + rotation.x * t.y - rotation.y * t.x;

                // Second product: multiply by the conjugate (w, -x, -y, -z) and keep the vector
                // part. For a quarter turn about Z (w = z ≈ 0.7071), t = (1,0,0) gives vx = vy ≈
                // 0.7071 and ends as (0,1,0).
                t.x = -vw * rotation.x + vx * rotation.w - vy * rotation.z + vz * rotation.y;
                t.y = -vw * rotation.y + vx * rotation.z + vy * rotation.w - vz * rotation.x;
                t.z = -vw * rotation.z - vx * rotation.y + vy * rotation.x + vz * rotation.w;
            }
        };
    }

    @Override
    public boolean isIdentity() {
        // Only an exact w of 1.0 counts as identity.
        return rotation.w == 1.0;
    }

    @Override
    public String toString() {
        Vector3d axis = getAxis();
        double angle = getAngle();

        // The angle is shown in degrees.
        return String.format("Rotate: %s %s deg", axis, Double.toString(Math.toDegrees(angle)));
    }
}
