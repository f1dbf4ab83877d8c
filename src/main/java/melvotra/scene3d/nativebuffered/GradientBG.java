/*
 * A two-colour gradient background set up on a native mirror. Orientation (horizontal or vertical)
 * and colour placement (side or middle) are int codes. setColor derives the second colour from the
 * first using a stored variation, and every public constructor ends by sending colours and
 * parameters natively.
 */
package melvotra.scene3d.nativebuffered;

import java.awt.Color;

import melvotra.io.nativexfer.Native;

public class GradientBG extends ARenderComponent {
	public static final int GBORIENT_HORIZONTAL = 0,
		GBORIENT_VERTICAL = 1, GBLOC_SIDE = 0, GBLOC_MIDDLE = 1;

	static {
		nb3dUtil.registerTypes();
	}
	
	public GradientBG(float variation) {
		this(GBORIENT_VERTICAL, GBLOC_MIDDLE, variation);
	}
	public GradientBG(int orient, int location, float variation) {
		// Both colours are sent as white first; the variation is stored afterwards and takes
		// effect only on a later setColor.
		this(Color.WHITE, Color.WHITE, orient, location);
		d_variation = variation;
	}
	public GradientBG(Color c1, Color c2, int orient, int location) {
		d_variation = 0.0f;
		setColors(c1, c2);
		setParams(orient, location);
	}
	protected GradientBG(Integer id, long handle) { super(id, handle); }
	public Class resolveNativeClass() { return GradientBG.class; }
	private float d_variation;
	
	private static float getBGComp(float base, float var) {
		return Math.abs(base - var);
	}
	/**
	 * Each RGB component becomes |base - var|, so var 0.1 turns 1.0 into 0.9 and 0.0 into 0.1, and
	 * alpha is kept; for var in 0..1 the results stay in 0..1.
	 */
	public static Color getColor2(Color c, float var) {
		float[] comps = new float[4];
		c.getComponents(comps);
		return new Color(getBGComp(comps[0], var), getBGComp(comps[1], var), getBGComp(comps[2], var), comps[3]);
	}
	public void setColor(Color c) {
		setColors(c, getColor2(c, d_variation));
	}
	public void setColors(Color c1, Color c2) {
		Native.manager.execMethod(GradientBG.class, this, Methods.setColors, c1, c2);
	}
	public void setParams(int orient, int location) {
		Native.manager.execMethod(GradientBG.class, this, Methods.setParams, orient, location);
	}
	private enum Methods {
		setColors, setParams
	}
}
