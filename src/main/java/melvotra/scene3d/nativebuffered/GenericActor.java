/*
 * A drawable object that builds its geometry on a native mirror. Each call goes through
 * Native.manager.execMethod with an integer method code, and points, lines, triangles and quads
 * are appended with a per-primitive colour sent as four float components. resetData clears the
 * native data and marks the actor empty, and each add call marks it non-empty. The default colours
 * used by the add overloads without a colour live only on the Java side, while setColor and the
 * display settings are sent natively.
 */
package melvotra.scene3d.nativebuffered;

import java.awt.Color;
import java.awt.geom.Point2D;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.io.nativexfer.Native;

public class GenericActor extends Object3D implements IRenderable {
	public GenericActor() {}
	protected GenericActor(Integer id, long handle) { super(id, handle); }
	public Class resolveNativeClass() { return GenericActor.class; }
	
	public void resetData() {
		// The native data is cleared before the flag is reset, so isEmpty reports true until the
		// next add call.
		Native.manager.execMethod(GenericActor.class, this, resetData);
		d_empty = true;
	}
	/**
	 * Each int constant is the method code passed to execMethod; codes don't follow declaration
	 * order (addQuad is 9, addTriangle 10), so check existing numbers before changing one.
	 */
	private static final int resetData = 0;
	
	public void finalizeData() {
		Native.manager.execMethod(GenericActor.class, this, finalizeData);
	}
	private static final int finalizeData = 1;
	
	public boolean isEmpty() {
		return d_empty;
	}
	
	public Object getData() {
		return null;
	}

	public void setSelectionKey(int key) {
		d_selectionKey = key;
	}
	public int getSelectionKey() {
		return d_selectionKey;
	}
	private int d_selectionKey;
	private static final int setSelectionKey = 2;
	
	public void setVisible(boolean visible) {
		// The native call is skipped when the value is unchanged, and d_visible starts true, so a
		// first setVisible(true) sends nothing.
		if(visible == d_visible) return;
		d_visible = visible;
		Native.manager.execMethod(GenericActor.class, this, setVisible, visible);
	}
	private static final int setVisible = 3;
	public boolean isVisible() { return d_visible; }	
	private boolean d_visible = true;
	private static final int setTexture = 4;

	public void setLineStipplePattern(int factor, short pattern) {
		Native.manager.execMethod(GenericActor.class, this, setLineStipplePattern, factor, pattern);
	}
	private static final int setLineStipplePattern = 5;
	public void setPolygonStipplePattern(byte[] bs) {
		// The array length is sent ahead of the bytes so the native side receives the count.
		Native.manager.execMethod(GenericActor.class, this, setPolygonStipplePattern, bs.length, bs);
	}
	private static final int setPolygonStipplePattern = 6;
	
	/**
	 * A fresh array per call holds red, green, blue and alpha in 0..1.
	 */
	private final float[] getComps(Color c) {
		float[] comps = new float[4];
		c.getComponents(comps);
		return comps;
	}
	
	private boolean d_empty = true;
	
	/**
	 * These three setters only change the defaults used by the add overloads without a colour;
	 * nothing is sent natively.
	 */
	public void setFaceColor(Color c) {
		d_polyColor = c;
	}
	public void setEdgeColor(Color c) {
		d_lineColor = c;
	}
	public void setVertexColor(Color c) {
		d_pointColor = c;
	}
	public void setColor(Color c) {
		// Unlike the three setters above, this colour goes straight to the native side.
		Native.manager.execMethod(GenericActor.class, this, setColor, getComps(c));
	}
	private static final int setColor = 17;
	private static final Color DEF_LINE_COLOR = new Color(0.0f, 1.0f, 0.0f, 1.0f),
		DEF_POLY_COLOR = new Color(0.5f, 0.5f, 0.5f, 1.0f),
		DEF_POINT_COLOR = new Color(1.0f, 0.0f, 0.0f, 1.0f);
	private Color d_lineColor = DEF_LINE_COLOR, d_polyColor = DEF_POLY_COLOR, d_pointColor = DEF_POINT_COLOR;
	
	public void addPoint(Point3d p) {
		// Uses the current vertex colour, which is red unless setVertexColor changed it.
		addPoint(p, d_pointColor);
	}
	public void addPoint(Point3d p, Color c) {
		Native.manager.execMethod(GenericActor.class, this, addPoint, getComps(c), p.x, p.y, p.z);
		d_empty = false;
	}
	private static final int addPoint = 7;
	public void addLine(Point3d p1, Point3d p2) {
		addLine(p1, p2, d_lineColor);
	}
	public void addLine(Point3d p1, Point3d p2, Color c) {
		Native.manager.execMethod(GenericActor.class, this, addLine, getComps(c), p1.x, p1.y, p1.z, p2.x, p2.y, p2.z);
		d_empty = false;
	}
	private static final int addLine = 8;
	public void addTriangle(Point3d p1, Point3d p2, Point3d p3) {
		addTriangle(p1, p2, p3, d_polyColor);
	}
	public void addTriangle(Point3d p1, Point3d p2, Point3d p3, Color c) {
		Vector3d vn = calcNormal(p1, p2, p3);
		Native.manager.execMethod(GenericActor.class, this, addTriangle, getComps(c), vn.x, vn.y, vn.z, p1.x, p1.y, p1.z, p2.x, p2.y, p2.z, p3.x, p3.y, p3.z);
		d_empty = false;
	}
	private static final int addTriangle = 10;
	public void addQuad(Point3d p1, Point3d p2, Point3d p3, Point3d p4) {
		addQuad(p1, p2, p3, p4, d_polyColor);
	}
	public void addQuad(Point3d p1, Point3d p2, Point3d p3, Point3d p4, Color c) {
		// The normal comes from the first three points only, so a non-planar quad is shaded by the
		// plane through p1, p2 and p3.
		Vector3d vn = calcNormal(p1, p2, p3);
		Native.manager.execMethod(GenericActor.class, this, addQuad, getComps(c), vn.x, vn.y, vn.z, p1.x, p1.y, p1.z, p2.x, p2.y, p2.z, p3.x, p3.y, p3.z, p4.x, p4.y, p4.z);
		d_empty = false;
	}
	private static final int addQuad = 9;
	public void addTexturedQuad(Point3d p1, Point3d p2, Point3d p3, Point3d p4, Point2D uv1, Point2D uv2, Point2D uv3, Point2D uv4) {
		
	}
	private static final int addTexturedQuad = 11;
	/**
	 * Computes (p2 - p1) × (p3 - p1) and normalizes it, for example (0,0,0), (1,0,0), (0,1,0) give
	 * (0,0,1). Collinear points give a zero cross product, and normalizing that yields NaN
	 * components.
	 */
	private static Vector3d calcNormal(Point3d p1, Point3d p2, Point3d p3) {
		Vector3d a = new Vector3d(), b = new Vector3d();
		a.sub(p2, p1);
		b.sub(p3, p1);
		Vector3d c = new Vector3d();
		c.cross(a, b);
		c.normalize();
		return c;
	}
	public void addTriangleStrip(Point3d[] pts, Color c) {
		
	}
	
	public void setTransform(Matrix4d mt) {
		
	}
	private static final int setTransform = 12;

	public void setCullFrontFace(boolean c) {
		Native.manager.execMethod(GenericActor.class, this, setCullFrontFace, c);
	}
	private static final int setCullFrontFace = 13;
	public void setWireframe(boolean w) {
		Native.manager.execMethod(GenericActor.class, this, setWireframe, w);
	}
	private static final int setWireframe = 14;
	public void setPointSize(double d) {
		Native.manager.execMethod(GenericActor.class, this, setPointSize, d);
	}
	private static final int setPointSize = 18;
	public void setLineWidth(double d) {
		Native.manager.execMethod(GenericActor.class, this, setLineWidth, d);
	}
	private static final int setLineWidth = 15;
	public void setOpacity(double d) {
		Native.manager.execMethod(GenericActor.class, this, setOpacity, d);
	}
	private static final int setOpacity = 16;
}
