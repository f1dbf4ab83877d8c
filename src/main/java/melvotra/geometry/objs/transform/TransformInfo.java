/*
 * Wraps one transform and computes derived facts about it on first request, keeping each result:
 * its matrix, determinant, identity and invertibility flags, negative-scale flag and per-DOF
 * acceptance. The getters that fill these are synchronized, so each value is worked out once per
 * instance even when threads race. The determinant is taken from the cached matrix, and the
 * negative-scale flag from the determinant unless a constructor supplied it.
 */
package melvotra.geometry.objs.transform;

import java.util.Map;

import javax.vecmath.Matrix4d;

import melvotra.geometry.AABox;
import melvotra.geometry.objs.GeomUtil;
import melvotra.geometry.objs.IDOF;
import melvotra.geometry.objs.IGeom;
import melvotra.util.ListMap;

/** Lazily cached info about a transform. */
public class TransformInfo {
    public final ITransform xform;

    /**
     * Boxed fields use null to mean not yet computed.
     */
    private Matrix4d d_matrix;
    private Double d_determinant;
    private Boolean d_isIdentity;
    private Boolean d_hasNegativeScale;
    private Map<IDOF, Boolean> d_dofCompatibility;
    private Boolean d_isInvertible;

    protected TransformInfo(ITransform xform) {
        this(xform, null);
    }

    /**
     * The wrapper and the cache share the same matrix object.
     */
    public TransformInfo(Matrix4d matrix) {
        this(new MatrixXform(matrix), matrix);
    }

    /**
     * A non-null matrix fills the cache up front; null leaves it to getMatrix.
     */
    protected TransformInfo(ITransform xform, Matrix4d matrix) {
        this.xform = xform;
        this.d_matrix = matrix;
    }

    /**
     * For transforms whose sign is known without a matrix, such as rotations and translations, so
     * no determinant is ever needed for this flag.
     */
    protected TransformInfo(ITransform xform, boolean hasNegativeScale) {
        this.xform = xform;
        this.d_matrix = null;
        this.d_hasNegativeScale = hasNegativeScale;
    }

    public synchronized Matrix4d getMatrix() {
        if (d_matrix == null) {
            d_matrix = xform.toMatrix(false);
        }
        return d_matrix;
    }

    public synchronized double getDeterminant() {
        if (d_determinant == null) {
            d_determinant = getMatrix().determinant();
        }
        return d_determinant;
    }

    public synchronized boolean isIdentity() {
        if (d_isIdentity == null) {
            d_isIdentity = xform.isIdentity();
        }
        return d_isIdentity;
    }

    public synchronized boolean isInvertible() {
        if (d_isInvertible == null) {
            d_isInvertible = xform.isInvertible();
        }
        return d_isInvertible;
    }

    public synchronized boolean isAccepted(IDOF dof) {
        // FREE is answered without touching the cache or the DOF.
        if (dof == IDOF.FREE) {
            // always accepted
            return true;
        }
        if (d_dofCompatibility == null) {
            d_dofCompatibility = new ListMap<>();
        }
        // Each DOF's answer is stored once. accept receives this info, and its calls back into
        // synchronized getters re-enter the lock already held here.
        return d_dofCompatibility.computeIfAbsent(dof, key -> key.accept(this));
    }

    /** Just like {@link ITransform#concatenate(ITransform)}, but returns this
     * info, keeping its cached values, when the concatenation leaves the
     * transform unchanged. */
    public TransformInfo concatenate(ITransform next) {
        ITransform concat = xform.concatenate(next);
        // Reference comparison: the cached values are kept only when the very same transform
        // object comes back.
        if (concat == xform) {
            return this;
        }
        return concat.getInfo();
    }

    public synchronized boolean hasNegativeScale() {
        if (d_hasNegativeScale == null) {
            // a NaN determinant counts as no negative scale
            double determinant = getDeterminant();
            // A NaN determinant counts as no negative scale.
            d_hasNegativeScale = Double.isNaN(determinant) ? false : determinant < 0;
        }
        return d_hasNegativeScale;
    }

    public AABox getBounds(IGeom geom, AABox tmp) {
        return GeomUtil.getTransformedBounds(this, geom, tmp);
    }
}
