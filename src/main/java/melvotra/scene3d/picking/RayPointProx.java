package melvotra.scene3d.picking;

/**
 * Compares by proximity to a ray, not straight distance.
 */
public class RayPointProx implements Comparable<RayPointProx> {

  /** Distance along the ray */
  private final double d_zDist;
  
  /** Perpendicular distance to the ray. NOT the ray-relative distance to the point! */
  private final double d_rDist;
  
  /** Perpendicular distance to the ray times 1E6, floored so comparisons are consistent */
  private final double d_rcomp;
  
  /**
   * Distance along the ray times 1E6, always a consistent number - since all the calculations
   * are the same, it should produce repeatably the same
   */
  private final double d_zcomp;
  
  /**
   * NaN is rejected only when assertions are enabled.
   */
  public RayPointProx(double zDist, double rDist) {
    assert !Double.isNaN(zDist);
    assert !Double.isNaN(rDist);
    this.d_zDist = zDist;
    this.d_rDist = rDist;
    // Values are bucketed at 1e-6. For example, rDist 1.2e-6 and 1.9e-6 both floor to 1 and
    // compare as equal.
    d_rcomp = Math.floor(rDist * 1e6);
    d_zcomp = Math.floor(zDist * 1e6);
  }
  
  @SuppressWarnings("null")
  @Override public int compareTo(RayPointProx other) {
    if (other == this) return 0;
    
    int cmp;
    
    // If they're pretty far off the ray, ignore whether they're the closest to our starting point (i.e. from frustum)
    // use that to compare instead - if both within 1e-6 (floor of either) then now do other code
    if ((cmp = Double.compare(d_rcomp, other.d_rcomp)) != 0) return cmp;
    
    // If they're the same distance from the ray (presumably either a sub-pixel intersection or far enough off ray to snap),
    // then use z distances to figure the nearest one
    if ((cmp = Double.compare(d_zcomp, other.d_zcomp)) != 0) return cmp;
    
    // Both distances match at the compared precision - report equality
    return 0;
  }

  public double getZDist() { return d_zDist; }
  public double getRDist() { return d_rDist; }
}
