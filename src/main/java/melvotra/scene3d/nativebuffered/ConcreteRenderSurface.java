/*
 * A render surface whose drawing and depth reads are carried out by a native counterpart through
 * Native.manager. The static block registers the package's types when the class loads, and
 * rendering is flushed so that results exist on return.
 */
package melvotra.scene3d.nativebuffered;

import melvotra.io.nativexfer.Native;

public class ConcreteRenderSurface extends ARenderSurface {
	
	static {
		nb3dUtil.registerTypes();
	}
	
	public ConcreteRenderSurface() {
		super();
	}
	protected ConcreteRenderSurface(Integer id, long handle) { super(id, handle); }
	public Class resolveNativeClass() { return ConcreteRenderSurface.class; }
	
	protected @Override void forceRender(Viewport surface) {
		Native.manager.execMethod(ConcreteRenderSurface.class, this, method_render, surface);
		Native.manager.flush(); // we want rendered results on return
	}
	
	public @Override void repaint() {
		render();
	}
	private static final int method_render = 0;
	
	public float getZValue(int x, int y) {
		// The write buffer stays locked from the request through the flush and the float reply,
		// and finally releases it even if reading throws.
		Native.manager.lockWriteBuffer();
		try {
			Native.manager.execMethod(ConcreteRenderSurface.class, this, method_getZValue, x, y);
			Native.manager.flush();
			return Native.manager.readFloat();
		} finally {
			Native.manager.unlockWriteBuffer();
		}
	}
	private static final int method_getZValue = 1;
}
