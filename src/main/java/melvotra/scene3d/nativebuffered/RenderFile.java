/*
 * Proxy for a native render buffer that renders offscreen and writes images to a file. Each method
 * sends a call named by a Methods constant through Native.manager. render and writeFile flush
 * right away, so the native work is sent before they return. The filename is kept on the native
 * side, and a null filename is stored as an empty string.
 */
package melvotra.scene3d.nativebuffered;

import java.awt.Dimension;

import melvotra.io.nativexfer.ABufferedNativeStream;
import melvotra.io.nativexfer.Native;

public class RenderFile extends RenderBuffer
{
  //------------------
  // nb3d Java interface
  //------------------  
  static { nb3dUtil.registerTypes(); }
  
  //------------------
  // public constructor
  //------------------

  public RenderFile(final IConcreteRenderSurface sharingSurface)
  {
    super(sharingSurface);
  }
  
  //------------------
  // native constructor
  //------------------
  
  protected RenderFile(final Integer id, final long token)
  {
    super(id, token);
  }
  
  //------------------
  // methods
  //------------------
  
  private enum Methods {
    writeFile, render, setFilename, getFilename
  }
  
  public void setFilename(final String filename)
  {
    // Null is sent as an empty string, and getFilename maps an empty string back to null, so both
    // setFilename(null) and setFilename("") read back as null.
    Native.manager.execMethod(RenderFile.class, this, Methods.setFilename, (filename==null)?"":filename);
  }
  
  public String getFilename()
  {
    String filename = Native.manager.exec(RenderFile.class, this, Methods.getFilename, ABufferedNativeStream::readString);
    return filename.isEmpty() ? null : filename;
  }
  
  @Override
  public Class resolveNativeClass()
  {
    return RenderFile.class;
  }
  
  @Override
  public void render(final Viewport vp)
  {
    Native.manager.execMethod(RenderFile.class, this, Methods.render, vp);
    Native.manager.flush();
  }
  
  public void writeFile(final String fname, final Viewport vp) {
    Viewport theVp;
    // A null viewport means the whole buffer; for a 640x480 size this gives Viewport(0, 0, 640,
    // 480).
    if(vp == null) {
      Dimension d = getSize();
      theVp = new Viewport(0, 0, d.width, d.height);
    } else {
      theVp = vp;
    }
    Native.manager.execMethod(RenderFile.class, this, Methods.writeFile, fname, theVp);
    Native.manager.flush();
  }

  public void writeFile(final String fname)
  {
    Dimension d = getSize();
    writeFile(fname, new Viewport(0, 0, d.width, d.height));
  }
}
