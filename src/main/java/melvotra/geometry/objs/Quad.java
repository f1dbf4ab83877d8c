package melvotra.geometry.objs;

import java.io.Serializable;

import javax.vecmath.Point3d;

/** Four-point face of files before version 7; TeciIO turns it into a polygon. */
public class Quad implements Serializable {
	private static final long serialVersionUID = 1L;

	public Point3d p1, p2, p3, p4;
}
