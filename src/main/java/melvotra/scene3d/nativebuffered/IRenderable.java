/*
 * Marker type joining IDisplayable and Keyable, with no members of its own.
 */
package melvotra.scene3d.nativebuffered;

import melvotra.util.Keyable;

public interface IRenderable extends IDisplayable, Keyable
{
	
}
