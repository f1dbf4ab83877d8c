/*
 * Classifies bounds against a query region: INSIDE and INTERSECTS count as positive, OUTSIDE as
 * negative.
 */
package melvotra.geometry.search;

public enum Containment {
    INSIDE(true),
    INTERSECTS(true),
    OUTSIDE(false);

    public final boolean positive;
    public final boolean negative;
    private Containment(boolean positive) {
        this.positive=positive;
        this.negative=!positive;
     }
}
