/*
 * Display properties that can also map a scene material to its NativeMaterial.
 */
package melvotra.scene3d.nativebuffered;

import melvotra.scene3d.geom.IDisplayProps;
import melvotra.scene3d.geom.IMaterial;

public interface INativeDisplayProps extends IDisplayProps {
	public NativeMaterial getNativeMat(IMaterial mat);
}
