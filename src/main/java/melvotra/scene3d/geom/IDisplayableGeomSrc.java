/*
 * A source that reports its bounds, builds display geometry for given display settings, and can be
 * shown or hidden.
 */
package melvotra.scene3d.geom;

import melvotra.geometry.AABox;

public interface IDisplayableGeomSrc {
	public AABox getBounds();
	
	public DisplayGeom getDisplayGeom(IDisplayProps displayProps);
	
	public boolean isVisible();

	public void setVisible(boolean isVisible);
}
