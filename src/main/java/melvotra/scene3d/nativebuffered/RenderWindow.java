/*
 * Native render window surface that also stores, on the Java side only, the surface it should
 * share resources with. RenderComponent reads that stored surface once, when it first creates
 * native resources. A static method runs a native query and reads its integer result.
 */
package melvotra.scene3d.nativebuffered;

import melvotra.io.nativexfer.Native;

public class RenderWindow extends ConcreteRenderSurface
{
  /**
   * Null means there is no sharing surface.
   */
  private IRenderSurface d_sharingSurface = null;
  
  //------------------
  // public constructor
  //------------------

  public RenderWindow() { this((IRenderSurface)null); }
  
  public RenderWindow(final IRenderSurface sharingSurface)
  {
    this.d_sharingSurface = sharingSurface;
  }
  
  //------------------
  // native constructor
  //------------------
  
  protected RenderWindow(final Integer id, final long token)
  {
    super(id, token);
  }
  
  @Override public Class resolveNativeClass() { return RenderWindow.class; }
  
  public IRenderSurface getSharingSurface() {
    return d_sharingSurface;
  }
  
  public void setSharingSurface(final IRenderSurface sharingSurface) {    
    d_sharingSurface = sharingSurface;
  }

  private enum Methods {
    getFirstGoodIntelBuild
  }
  
  public static int getFirstGoodIntelBuild() {
    // The write buffer stays locked from the call, through the flush, to the read, so the integer
    // read is this call's reply. The finally block releases the lock even if the call throws.
    Native.manager.lockWriteBuffer();
    try {
      Native.manager.execStaticMethod(RenderWindow.class, Methods.getFirstGoodIntelBuild);
      Native.manager.flush();
      return Native.manager.readInt();
    } finally {
      Native.manager.unlockWriteBuffer();
    }
  }
}
