package melvotra.scene3d.navtools;

import java.awt.Point;

import javax.vecmath.Point2d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.Inter3D;
import melvotra.geometry.Util3D;
import melvotra.scene3d.nativebuffered.Camera;
import melvotra.scene3d.nativebuffered.OrthoCamera;
import melvotra.scene3d.nativebuffered.RenderComponent;

/**
 * A camera looking through a render surface. View screen points have their origin at the centre
 * of the surface, y up, and the half height of the surface as unit. Screen up is the world's z
 * axis (y when looking along z). Zooming moves the camera toward its reference point; an
 * orthographic camera shows the area a perspective one would show at the reference point.
 */
public class View3D {

	/** vertical field of view, in radians */
	public static final double FIELD_OF_VIEW = Math.toRadians(45);

	/** length of pick rays */
	public static final double PICK_DEPTH = 1e6;

	private final RenderComponent d_surface;
	private final Camera d_camera;

	public View3D(RenderComponent surface, Camera camera) {
		d_surface = surface;
		d_camera = camera;
	}

	public RenderComponent getSurface() {
		return d_surface;
	}

	public Camera getCamera() {
		return d_camera;
	}

	public Point2d windowScreenToViewScreen(Point p) {
		final double hh = d_surface.getHeight() / 2.0;
		return new Point2d((p.x - d_surface.getWidth() / 2.0) / hh, (hh - p.y) / hh);
	}

	public Point2d viewScreenToWindowScreen(Point2d p) {
		final double hh = d_surface.getHeight() / 2.0;
		return new Point2d(p.x * hh + d_surface.getWidth() / 2.0, hh - p.y * hh);
	}

	/** The ray through a view screen point. */
	public CursorTool.Ray getRay(Point2d p) {
		final Point3d loc = d_camera.getLocation();
		final Vector3d view = d_camera.getViewVector();
		final double t = Math.tan(FIELD_OF_VIEW / 2);
		final Vector3d f = Util3D.normalize(view);
		Vector3d up = new Vector3d(0, 0, 1);
		if (Util3D.cross(f, up).length() < 1e-6) {
			up = new Vector3d(0, 1, 0);
		}
		final Vector3d right = Util3D.normalize(Util3D.cross(f, up));
		up = Util3D.cross(right, f);
		if (d_camera instanceof OrthoCamera) {
			final double h = view.length() * t;
			final Point3d begin = new Point3d(loc);
			begin.scaleAdd(p.x * h, right, begin);
			begin.scaleAdd(p.y * h, up, begin);
			return new CursorTool.Ray(begin, f);
		}
		final Vector3d dir = new Vector3d(f);
		dir.scaleAdd(p.x * t, right, dir);
		dir.scaleAdd(p.y * t, up, dir);
		return new CursorTool.Ray(loc, dir);
	}

	/** Size of a pixel at the given distance in front of the camera. */
	public double getWorldPerPixel(double depth) {
		final double t = Math.tan(FIELD_OF_VIEW / 2);
		final double d = (d_camera instanceof OrthoCamera) ? d_camera.getViewVector().length() : depth;
		return 2 * d * t / d_surface.getHeight();
	}

	/** Magnifies the view by the factor about its centre. */
	public void zoom(double factor) {
		zoomAboutPoint(factor, new Point2d());
	}

	/** Magnifies the view by the factor, keeping the point under the view screen point in place. */
	public void zoomAboutPoint(double factor, Point2d p) {
		final Point3d ref = d_camera.getReference();
		final CursorTool.Ray ray = getRay(p);
		Point3d fixed = Inter3D.linePlaneIntersection(ray.begin, ray.dir, d_camera.getRefPlane(), 1e-9);
		if (fixed == null) {
			fixed = ref;
		}
		final Vector3d refMove = Util3D.vector(fixed, ref);
		refMove.scale(1 / factor - 1);
		d_camera.translateWorld(refMove, true);
		final Vector3d locMove = Util3D.vector(ref, d_camera.getLocation());
		locMove.sub(refMove);
		locMove.scale(1 / factor - 1);
		d_camera.translateWorld(locMove, false);
	}
}
