/*
 * A renderable component whose visibility can be read and changed.
 */
package melvotra.scene3d.nativebuffered;

public interface IRenderComponent extends IRenderable {
	public boolean isVisible();
	public void setVisible(boolean visible);
}
