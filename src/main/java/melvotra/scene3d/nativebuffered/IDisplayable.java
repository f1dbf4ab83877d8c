/*
 * A displayable object only needs to support dispose.
 */
package melvotra.scene3d.nativebuffered;

public interface IDisplayable {
	public void dispose();
}
