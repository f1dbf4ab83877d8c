package melvotra.legacy.v5.geometry.objs;

import java.io.ObjectStreamException;
import java.io.Serializable;

import javax.vecmath.Point2d;
import javax.vecmath.Point3d;

import melvotra.geometry.objs.LineSeg;

public class WallGeom implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * start, world XY coordinates
	 */
	public Point2d a;

	/**
	 * end, world XY coordinates
	 */
	public Point2d b;

	/**
	 * bottom Z coordinate
	 */
	public double bottom;

	/**
	 * top Z coordinate
	 */
	public double top;

	/**
	 * Thickness. Its sign selects the side of the a-b line the wall is aligned to.
	 */
	public double thickness;

	/**
	 * The reference line lies at the bottom Z, and the height is top minus bottom.
	 */
	private Object readResolve() throws ObjectStreamException {

		final LineSeg s = new LineSeg(new Point3d(a.x, a.y, bottom),
				new Point3d(b.x, b.y, bottom));

		final melvotra.geometry.objs.WallGeom.Alignment alignment;

		// Zero thickness counts as LEFT. Example: thickness -0.2 gives RIGHT with thickness 0.2.
		if (thickness >= 0)
			alignment = melvotra.geometry.objs.WallGeom.Alignment.LEFT;
		else
			alignment = melvotra.geometry.objs.WallGeom.Alignment.RIGHT;

		return new melvotra.geometry.objs.WallGeom(s, alignment, Math.abs(thickness),
				top - bottom);
	}
}
