/*
 * A render component that forwards background clearing settings to a native mirror object: which
 * of the colour, depth and stencil buffers are cleared, and the values they are cleared to. The
 * public constructor applies the two flags it is given, with white and depth 1.0 as defaults.
 * Every setter goes through exec, which names the native call by a Methods constant.
 */
package melvotra.scene3d.nativebuffered;

import java.awt.Color;

import melvotra.io.nativexfer.Native;

public class ClearableBackground extends ARenderComponent implements IRenderComponent {
	public ClearableBackground(boolean colorClearEnabled, boolean depthClearEnabled) {
		setColorClearEnabled(colorClearEnabled);
		setClearColor(Color.WHITE);
		setDepthClearEnabled(depthClearEnabled);
		setClearDepth(1.0d);
	}
	protected ClearableBackground(Integer id, long handle) { super(id, handle); }
	public Class resolveNativeClass() { return ClearableBackground.class; }
	public void setColorClearEnabled(boolean b) {
		exec(Methods.setColorClearEnabled, b);
	}
	public void setDepthClearEnabled(boolean b) {
		exec(Methods.setDepthClearEnabled, b);
	}
	public void setStencilClearEnabled(boolean b) {
		exec(Methods.setStencilClearEnabled, b);
	}
	public void setColor(Color c) {
		setClearColor(c);
	}
	public void setClearColor(Color c) {
		float[] array = new float[4];
		// getComponents fills red, green, blue and alpha as floats in 0..1, and these are sent as
		// four separate arguments.
		c.getComponents(array);
		exec(Methods.setClearColor, array[0], array[1], array[2], array[3]);
	}
	public void setClearDepth(double d) {
		exec(Methods.setClearDepth, d);
	}
	public void setClearStencil(int s) {
		exec(Methods.setClearStencil, s);
	}
	private void exec(Methods m, Object... args) {
		Native.manager.execMethod(ClearableBackground.class, this, m, args);
	}
	private enum Methods {
		setColorClearEnabled, setDepthClearEnabled, setStencilClearEnabled,
		setClearColor, setClearDepth, setClearStencil
	}
}
