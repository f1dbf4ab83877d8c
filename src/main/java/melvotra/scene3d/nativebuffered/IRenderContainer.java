/*
 * A render component that can be given a layout manager and asked for it.
 */
package melvotra.scene3d.nativebuffered;

public interface IRenderContainer extends IRenderComponent {
	public void setLayoutManager(ILayoutManager m);
	public ILayoutManager getLayoutManager();
}
