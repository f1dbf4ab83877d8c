package melvotra.scene3d.nativebuffered;

/**
 * A rectangle of a render surface in pixels, from its lower left corner.
 */
public class Viewport {
	private int d_x, d_y, d_w, d_h;

	public Viewport(int x, int y, int w, int h) {
		d_x = x;
		d_y = y;
		d_w = w;
		d_h = h;
	}

	public int x() { return d_x; }
	public int y() { return d_y; }
	public int w() { return d_w; }
	public int h() { return d_h; }

	// Grows this viewport to hold vp too.
	public Viewport add(Viewport vp) {
		int x2 = Math.max(d_x + d_w, vp.d_x + vp.d_w), y2 = Math.max(d_y + d_h, vp.d_y + vp.d_h);
		d_x = Math.min(d_x, vp.d_x);
		d_y = Math.min(d_y, vp.d_y);
		d_w = x2 - d_x;
		d_h = y2 - d_y;
		return this;
	}
}
