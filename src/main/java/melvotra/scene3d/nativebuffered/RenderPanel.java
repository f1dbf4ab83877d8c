/*
 * Proxy for a native container of render components. Each method forwards a call named by a
 * Methods constant through Native.manager, and the getters read the native reply. The public
 * constructor installs a BoxLayout on the native side, so a new panel always starts with a layout
 * manager.
 */
package melvotra.scene3d.nativebuffered;

import melvotra.io.nativexfer.ABufferedNativeStream;
import melvotra.io.nativexfer.ANativeObject;
import melvotra.io.nativexfer.Native;

public class RenderPanel extends ANativeObject implements IRenderContainer
{
  //------------------
  // public constructor
  //------------------

  public RenderPanel()
  {
    setLayoutManager(new BoxLayout());
  }
  
  //------------------
  // native constructor
  //------------------
  
  protected RenderPanel(final Integer id, final long token)
  {
    // Used for objects that already exist natively; unlike the public constructor, it sets no
    // layout manager.
    super(id, token);
  }
  
  // native enum
  private enum Methods {
    setLayoutManager, getLayoutManager, setVisible, isVisible, setViewport, layoutComponents
  }

  @Override public Class resolveNativeClass() { return RenderPanel.class; }

  @Override public void setVisible(boolean visible) { Native.manager.execMethod(RenderPanel.class, this, Methods.setVisible, visible); }

  @Override public boolean isVisible() { return Native.manager.exec(RenderPanel.class, this, Methods.isVisible, ABufferedNativeStream::readBoolean); }

  @Override public void setLayoutManager(ILayoutManager layoutManager) {
    Native.manager.execMethod(RenderPanel.class, this, Methods.setLayoutManager, layoutManager);
  }

  @Override public ILayoutManager getLayoutManager() {
    // The layout manager is read back from the native side as an ILayoutManager proxy.
    return Native.manager.execGet(RenderPanel.class, this, Methods.getLayoutManager, ILayoutManager.class);
  }
  
  public void setViewport(int x, int y, int width, int height) {
    Native.manager.execMethod(RenderPanel.class, this, Methods.setViewport, x, y, width, height);
  }
  /**
   * Asks the native side to lay out the panel's components using its current layout manager.
   */
  public void layoutComponents() { Native.manager.execMethod(RenderPanel.class, this, Methods.layoutComponents); }
}
