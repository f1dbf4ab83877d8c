package melvotra.scene3d.nativebuffered;

import java.nio.ByteBuffer;

import melvotra.io.nativexfer.Native;

/**
 * An offscreen render surface that renders into a client buffer, sharing resources with a concrete surface.
 */
public class RenderBuffer extends ConcreteRenderSurface
{
  private native void setBuffer(int key, ByteBuffer buf, int rowStrideBytes);

  public RenderBuffer(final IConcreteRenderSurface sharingSurface)
  {
    Native.manager.execMethod(RenderBuffer.class, this, Methods.setSharingSurface, sharingSurface);
  }

  protected RenderBuffer(final Integer id, final long token)
  {
    super(id, token);
  }

  private enum Methods {
    setSharingSurface
  }

  @Override
  public Class resolveNativeClass()
  {
    return RenderBuffer.class;
  }

  // Rows of RGB bytes go into the direct buffer buf, rowStrideBytes apart, bottom row first.
  public void setBuffer(final ByteBuffer buf, final int rowStrideBytes)
  {
    Native.manager.flush();
    Native.invokeAndWait(() -> setBuffer(getKey(), buf, rowStrideBytes));
  }
}
