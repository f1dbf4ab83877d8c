package melvotra.geometry.objs;

import melvotra.geometry.Plane3d;

public interface IPlanarFace extends IFace {
	/**
	 * Never returns null, unlike getPlaneIfValid.
	 */
	default Plane3d getPlane(boolean allowRecalc) {
		Plane3d result = getPlaneIfValid(allowRecalc);
		if(result != null) {
			return result;
		}
		return new Plane3d(0.0d, 0.0d, 1.0d, 0.0d); // falls back to the XY plane
	}
	
	/**
	 * Gets the plane if valid, or null if no valid plane can be generated.
	 */
	Plane3d getPlaneIfValid(boolean allowRecalc);
	
	IPolygon toPoly(double chordError);
}
