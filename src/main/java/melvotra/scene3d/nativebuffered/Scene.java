/*
 * Scene graph root object whose camera is held natively; the getter and setter forward to the
 * native side through Native.manager.
 */
package melvotra.scene3d.nativebuffered;

import melvotra.io.nativexfer.Native;

public class Scene extends Object3D implements IRenderable
{
  //------------------
  // public constructor
  //------------------

  public Scene()
  {
  }
  
  //------------------
  // native constructor
  //------------------
  
  protected Scene(final Integer key, final long token)
  {
    super(key, token);
  }
  
  //------------------
  // methods
  //------------------
  private enum Methods {
    setCamera, getCamera
  }
  
  @Override
  public Class resolveNativeClass() {
    return Scene.class;
  }
  
  public Camera getCamera() {
    // Returns a Camera proxy read back from the native side, not a field stored in this object.
    return Native.manager.execGet(Scene.class, this, Methods.getCamera, Camera.class);
  }
  
  public void setCamera(final Camera fc) {
    Native.manager.execMethod(Scene.class, this, Methods.setCamera, fc);
  }
}
