/*
 * Supplies curve and face error values to getDisplayGeom when display geometry is built.
 */
package melvotra.scene3d.geom;

public interface IDisplayProps {
	public double getCurveError();
	public double getFaceError();
}
