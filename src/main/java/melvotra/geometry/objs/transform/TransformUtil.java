/*
 * Factory methods that return the shared identity when their arguments do nothing, and otherwise
 * build the specific transform. Also walks ConcatTransform trees depth first, visiting only the
 * leaves, in either of two opposite orders. findTransformLastToFirst reuses one of these walks and
 * stops at the first leaf the filter accepts by throwing out of the traversal.
 */
package melvotra.geometry.objs.transform;

import java.util.concurrent.CancellationException;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.vecmath.AxisAngle4d;
import javax.vecmath.Quat4d;

import melvotra.geometry.Plane3d;

public class TransformUtil {
    public static final IdentityXform IDENTITY = IdentityXform.INSTANCE;
    /**
     * Built once, so callers can share one identity info.
     */
    public static final TransformInfo IDENTITY_INFO = IDENTITY.getInfo();

    /**
     * Passes transforms that are not translations, rotations, mirrors or identities:
     * ScaleXform(2,2,2) passes, ScaleXform(1,1,1) does not.
     */
    public static final Predicate<ITransform> SCALING_FILTER = xform -> {
        return !(xform instanceof TranslateXform) && !(xform instanceof RotateXform)
                && !(xform instanceof MirrorXform) && !xform.isIdentity();
    };

    public static ITransform rotate(double x, double y, double z, double a) {
        // Only an angle of exactly 0 is treated as identity; the axis is then ignored.
        if (a == 0)
            return IDENTITY;

        return new RotateXform(x, y, z, a);
    }

    public static ITransform rotate(AxisAngle4d rot) {
        if (rot.angle == 0)
            return IDENTITY;

        return new RotateXform(rot);
    }

    public static ITransform rotate(Quat4d rot) {
        // Only a w of exactly 1.0 is treated as identity.
        if (rot.w == 1.0)
            return IDENTITY;

        return new RotateXform(rot);
    }

    public static ITransform scale(double x, double y, double z) {
        if (x == 1 && y == 1 && z == 1)
            return IDENTITY;

        return new ScaleXform(x, y, z);
    }

    public static ITransform translate(double x, double y, double z) {
        if (x == 0 && y == 0 && z == 0)
            return IDENTITY;

        return new TranslateXform(x, y, z);
    }

    public static ITransform mirror(Plane3d plane) {
        // A mirror has no identity shortcut and is always built.
        return new MirrorXform(plane);
    }

    public static void iterateLastToFirst(ITransform xform, Consumer<ITransform> visitor) {
        if (xform instanceof ConcatTransform) {
            ConcatTransform cxform = (ConcatTransform) xform;

            // Left before right: for left = A and right = concat(B, C) the visitor sees A, B, C.
            iterateLastToFirst(cxform.left, visitor);
            iterateLastToFirst(cxform.right, visitor);
        } else {
            visitor.accept(xform);
        }
    }

    public static void iterateFirstToLast(ITransform xform, Consumer<ITransform> visitor) {
        if (xform instanceof ConcatTransform) {
            ConcatTransform cxform = (ConcatTransform) xform;
            // Right before left: the same tree gives C, B, A.
            iterateFirstToLast(cxform.right, visitor);
            iterateFirstToLast(cxform.left, visitor);
        } else {
            visitor.accept(xform);
        }
    }

    public static ITransform findTransformLastToFirst(ITransform xform, Predicate<ITransform> filter) {
        // One-element array so the lambda can record the match.
        final ITransform[] f = new ITransform[] { null };

        try {
            TransformUtil.iterateLastToFirst(xform, _xform -> {
                if (filter.test(_xform)) {
                    f[0] = _xform;
                    // Throwing ends the recursion at the first match; if nothing matches, f[0]
                    // stays null.
                    throw new CancellationException();
                }
            });
        } catch (CancellationException e) {
            // thrown to stop the iteration at the first match
        }
        return f[0];
    }
}
