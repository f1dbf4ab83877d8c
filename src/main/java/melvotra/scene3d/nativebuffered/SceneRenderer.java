/*
 * Proxy for a native renderer that draws a set of renderables through a camera, with a mode that
 * chooses between full rendering and z-fit only. Each method sends the integer ordinal of a
 * Methods constant and its arguments through Native.manager. Constructors set the camera and
 * RENDER mode and then add the given renderables.
 */
package melvotra.scene3d.nativebuffered;

import melvotra.io.nativexfer.Native;

public class SceneRenderer extends ARenderComponent implements IRenderComponent
{
  public enum Mode {
    RENDER, Z_FIT_ONLY
  }
  
  //------------------
  // public constructor
  //------------------ 
  
  public SceneRenderer() {
    // Null camera and no renderables, because the varargs array is empty.
    this((Camera) null);
  }
  
  public SceneRenderer(final Scene scene) {
    // Uses the scene's current camera, read from the native side, and adds the scene itself as the
    // only renderable.
    this(scene.getCamera(), scene);
  }
  
  public SceneRenderer(final Camera fc, final IRenderable... renderables) {
    super();
    setCamera(fc);
    setMode(Mode.RENDER);
    for(IRenderable r : renderables) {
      add(r);
    }
  }
  
  //------------------
  // native constructor
  //------------------
  
  protected SceneRenderer(final Integer id, final long token) {
    super(id, token);
  }
  
  //------------------
  // nb3d Java interface
  //------------------
  
  
  @Override public Class resolveNativeClass() { return SceneRenderer.class; }
  
  // native enum
  private enum Methods {
    add, remove, clear, setAutoZFit, setCamera, setMode
  }
  
  /**
   * The ordinal sent depends on the order in which Methods declares its constants, so reordering
   * them changes the value the native side receives.
   */
  public void add(IRenderable r) { Native.manager.execMethod(SceneRenderer.class, this, Methods.add.ordinal(), r); }
  public void remove(IRenderable r) { Native.manager.execMethod(SceneRenderer.class, this, Methods.remove.ordinal(), r); }
  public void clear() { Native.manager.execMethod(SceneRenderer.class, this, Methods.clear.ordinal()); }
  public void setAutoZFit(boolean autoZFit) { Native.manager.execMethod(SceneRenderer.class, this, Methods.setAutoZFit.ordinal(), autoZFit);}
  public void setCamera(Camera cam) { Native.manager.execMethod(SceneRenderer.class, this, Methods.setCamera.ordinal(), cam); }
  /**
   * The mode is also sent as its ordinal.
   */
  public void setMode(Mode mode) { Native.manager.execMethod(SceneRenderer.class, this, Methods.setMode.ordinal(), mode.ordinal()); }

}
