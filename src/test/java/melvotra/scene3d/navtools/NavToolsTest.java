/*
 * Tests navigation and editing tools by feeding synthetic AWT events to a live render component.
 * setUp shows a frame holding a 400 by 300 RenderComponent. It places a camera at (0,0,10) looking
 * at the origin, and builds a View3D, a ToolManager, a GeomPicker over d_objs and a tool
 * controller that hands out these pieces. Each test installs a CursorTool through use, then sends
 * mouse and key events on the event thread and checks the camera, the selection fields or the
 * edited geometry. The third test calls ManipMgr and the value editor helpers directly, without
 * events.
 */
package melvotra.scene3d.navtools;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.vecmath.Point2d;
import javax.vecmath.Point3d;

import org.jscience.physics.units.Unit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import melvotra.animate.IAnimSession;
import melvotra.geometry.Inter3D;
import melvotra.geometry.Plane3d;
import melvotra.geometry.objs.PolyLine;
import melvotra.geometry.objs.node.GeomNodeUtil;
import melvotra.gui.ValueEditor;
import melvotra.gui.guiFormattedFld;
import melvotra.gui.guiStatusMessage;
import melvotra.gui.colorscheme.ColorMgr;
import melvotra.gui.tool.IDeviceManager;
import melvotra.gui.tool.ToolManager;
import melvotra.scene3d.gui.IOffset;
import melvotra.scene3d.gui.ValueEditorUtil;
import melvotra.scene3d.manip.ManipMgr;
import melvotra.scene3d.nativebuffered.Camera;
import melvotra.scene3d.nativebuffered.ModelScene;
import melvotra.scene3d.nativebuffered.RenderComponent;
import melvotra.scene3d.picking.DefaultFilter;
import melvotra.scene3d.picking.GeomPicker;
import melvotra.scene3d.picking.GeomPickerTest;
import melvotra.scene3d.picking.GeomPickerTest.Obj;
import melvotra.scene3d.picking.IPickable;
import melvotra.scene3d.picking.IsectInfo;
import melvotra.units.ConstantUnitSrc;
import melvotra.units.UnitPoint3D;

/**
 * A CursorTool in a frame with a render component: pan by drag, zoom by wheel, CompositeFunc
 * dispatch, click and box selection, and handle manipulation with snapping and a typed distance.
 */
public class NavToolsTest {
	private Frame d_frame;
	private RenderComponent d_rc;
	private Camera d_cam;
	private View3D d_view;
	private ToolManager d_tm;
	private IToolController d_ctrl;
	private GeomPicker d_picker;
	/**
	 * Each test fills this list after setUp has already given it to the picker.
	 */
	private final List<IPickable> d_objs = new ArrayList<>();
	/**
	 * Written by d_logic on a single click. Tests also set it directly to choose what the
	 * manipulator edits.
	 */
	private Object d_selected;
	private Collection<Object> d_boxSelected;

	/**
	 * Selection logic for the tests. A click stores the first hit that passes an Obj filter, or
	 * null when nothing is hit. A box stores the whole filtered result in d_boxSelected.
	 */
	private final ISelectionLogic d_logic = new ISelectionLogic() {
		@Override
		public void selectSingle(CursorTool tool, MouseEvent e, Point2d pt, GeomPicker picker) {
			Collection<IsectInfo> hits = ISelectionLogic.find(tool, picker, pt, new DefaultFilter(Obj.class));
			d_selected = hits.isEmpty() ? null : hits.iterator().next().obj;
		}

		@Override
		public void selectMultiple(CursorTool tool, MouseEvent e, Point2d p1, Point2d p2, GeomPicker picker) {
			d_boxSelected = ISelectionLogic.find(tool, picker, p1, p2, new DefaultFilter(Obj.class));
		}
	};

	/**
	 * Every AWT object is created on the event thread. The anonymous controller captures the
	 * scene, colors, status and unit built here, so each call returns the same instances.
	 */
	@Before
	public void setUp() throws Exception {
		final Unit m = Unit.valueOf("m");
		SwingUtilities.invokeAndWait(() -> {
			d_frame = new Frame("nav");
			d_rc = new RenderComponent();
			// With a null layout, setBounds gives the render component exactly 400 by 300 pixels.
			// The toWindow and groundUnder arithmetic relies on that size.
			d_frame.setLayout(null);
			d_frame.add(d_rc);
			d_rc.setBounds(0, 0, 400, 300);
			d_frame.setSize(420, 340);
			d_frame.setVisible(true);
			d_cam = new Camera();
			GeomPickerTest.place(d_cam, new Point3d(0, 0, 10), new Point3d());
			d_view = new View3D(d_rc, d_cam);
			d_tm = new ToolManager(d_rc);
			d_picker = new GeomPicker(d_view, d_objs);
			final ModelScene scene = new ModelScene();
			final ColorMgr colors = new ColorMgr();
			final guiStatusMessage status = new guiStatusMessage();
			d_ctrl = new IToolController() {
				public Component getRenderComp() { return d_rc; }
				public ModelScene[] getToolScenes() { return new ModelScene[] {scene}; }
				public ColorMgr getColors() { return colors; }
				public guiStatusMessage getStatusMessage() { return status; }
				public GeomPicker getSnapper() { return d_picker; }
				public Unit[] getLengthUnits() { return new Unit[] {m}; }
				// No animation session is supplied, so any tool that asks for one receives null.
				public IAnimSession getAnimSession() { return null; }
				public IDeviceManager getDevices() { return d_tm.getDevices(); }
			};
		});
	}

	@After
	public void tearDown() throws Exception {
		// Disposing the frame on the event thread releases the render component between tests.
		SwingUtilities.invokeAndWait(() -> d_frame.dispose());
	}

	/**
	 * The tool must be registered before it is made current. Both steps run on the event thread.
	 */
	private void use(CursorTool tool) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			d_tm.addTool(tool, "tool", "tool", null);
			d_tm.setCurrentTool(tool);
		});
	}

	/**
	 * The event is dispatched synchronously on the event thread. Any state the tool changes is
	 * therefore in place when send returns.
	 */
	private void send(java.awt.AWTEvent e) throws Exception {
		SwingUtilities.invokeAndWait(() -> ((Component) e.getSource()).dispatchEvent(e));
	}

	private void mouse(int id, int x, int y, int button, int mods) throws Exception {
		// Each event is a single click, not a popup trigger, with the modifiers passed in.
		send(new MouseEvent(d_rc, id, System.currentTimeMillis(), mods, x, y, 1, false, button));
	}

	/** press at the first point, drag through the others, release at the last */
	private void drag(int button, int mods, int... xy) throws Exception {
		int down = InputEvent.getMaskForButton(button);
		// The move comes first so the tool sees the hover position, for example over a handle,
		// before the press.
		mouse(MouseEvent.MOUSE_MOVED, xy[0], xy[1], 0, mods);
		mouse(MouseEvent.MOUSE_PRESSED, xy[0], xy[1], button, mods | down);
		for (int i = 2; i < xy.length; i += 2) {
			mouse(MouseEvent.MOUSE_DRAGGED, xy[i], xy[i + 1], 0, mods | down);
		}
		mouse(MouseEvent.MOUSE_RELEASED, xy[xy.length - 2], xy[xy.length - 1], button, mods);
	}

	private Point3d groundUnder(int x, int y) {
		CursorTool.Ray r = d_view.getRay(d_view.windowScreenToViewScreen(new Point(x, y)));
		// Intersects the view ray through the window pixel with the ground plane z = 0, whose
		// normal is (0,0,1), and returns the ground point under the cursor.
		return Inter3D.linePlaneIntersection(r.begin, r.dir, new Plane3d(0, 0, 1, 0), 1e-9);
	}

	@Test
	public void panZoomAndComposite() throws Exception {
		// Square a covers x from -1 to 1 and square b covers x from 3 to 4. Both lie on the ground
		// at z = 0.
		Obj a = GeomPickerTest.square(-1, 1, 0), b = GeomPickerTest.square(3, 4, 0);
		d_objs.addAll(Arrays.asList(a, b));
		CompositeFunc<CursorTool> comp = new CompositeFunc<>();
		DragFunc pan = new DragFunc();
		SelectionFunc sel = new SelectionFunc(d_picker, d_logic);
		// Pan takes the plain gesture. Selection takes the shift gesture and the plain click, so a
		// plain drag pans while a plain press and release selects.
		comp.setToolEvents(pan, CompositeFunc.NULL_EVENT_GESTURE);
		comp.setToolEvents(sel, CompositeFunc.SHIFT_EVENT_GESTURE, CompositeFunc.NULL_EVENT_CLICK);
		use(new CursorTool(d_ctrl, d_view, comp, "navigate"));

		// a plain drag pans: the ground point under the cursor follows it
		Point3d grabbed = groundUnder(200, 150);
		mouse(MouseEvent.MOUSE_PRESSED, 200, 150, MouseEvent.BUTTON1, InputEvent.BUTTON1_DOWN_MASK);
		assertSame(pan, comp.getCurrentFunc());
		mouse(MouseEvent.MOUSE_DRAGGED, 240, 170, 0, InputEvent.BUTTON1_DOWN_MASK);
		mouse(MouseEvent.MOUSE_DRAGGED, 260, 150, 0, InputEvent.BUTTON1_DOWN_MASK);
		mouse(MouseEvent.MOUSE_RELEASED, 260, 150, MouseEvent.BUTTON1, 0);
		// After the pan, the ground point grabbed at (200,150) lies under the release point
		// (260,150). The cursor moved right, so the camera's reference shifts to negative x.
		assertTrue(groundUnder(260, 150).epsilonEquals(grabbed, 1e-9));
		assertTrue(d_cam.getReference().x < -1);
		assertNull(d_selected);

		// a plain click selects; a shift drag selects by box
		Point3d pOnB = new Point3d(3.5, 0, 0);
		Point bAt = toWindow(pOnB);
		// A single-point drag is a click at b's projected position, so the plain-click route
		// selects b.
		drag(MouseEvent.BUTTON1, 0, bAt.x, bAt.y);
		assertSame(b, d_selected);
		// The shift box runs from (5,5) to (395,295), almost the whole 400 by 300 window, so both
		// squares fall inside it.
		drag(MouseEvent.BUTTON1, InputEvent.SHIFT_DOWN_MASK, 5, 5, 200, 100, 395, 295);
		assertEquals(new ArrayList<Object>(Arrays.asList(a, b)), new ArrayList<>(d_boxSelected));

		// the wheel zooms about the cursor
		double dist = d_cam.getViewVector().length();
		Point3d under = groundUnder(bAt.x, bAt.y);
		send(new MouseWheelEvent(d_rc, MouseEvent.MOUSE_WHEEL, System.currentTimeMillis(), 0, bAt.x, bAt.y, 0, false,
				MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, 1));
		// One wheel unit multiplies the view distance by 2^(100/400), about 1.19, so 10 becomes
		// about 11.89.
		assertEquals(dist * Math.pow(2, 100.0 / 400), d_cam.getViewVector().length(), 1e-9);
		// The zoom is about the cursor, so the ground point under b's pixel stays there.
		assertTrue(groundUnder(bAt.x, bAt.y).epsilonEquals(under, 1e-9));
	}

	/**
	 * Holds only while the camera looks straight down -z with no roll, as it is placed in setUp.
	 */
	private Point toWindow(Point3d p) {
		// the camera looks down -z; a view screen unit is the visible half height at the ground
		double unit = d_cam.getLocation().z * Math.tan(View3D.FIELD_OF_VIEW / 2);
		Point3d ref = d_cam.getReference();
		Point2d w = d_view.viewScreenToWindowScreen(new Point2d((p.x - ref.x) / unit, (p.y - ref.y) / unit));
		return new Point((int) Math.round(w.x), (int) Math.round(w.y));
	}

	@Test
	public void selectAndManipulate() throws Exception {
		Obj line = new Obj(GeomNodeUtil.newNode(new PolyLine(new Point3d[] {
			new Point3d(-3, 0, 0), new Point3d(-1, 2, 0), new Point3d(1, 0, 0)})));
		Obj target = new Obj(GeomNodeUtil.newNode(new PolyLine(new Point3d[] {new Point3d(2, 1, 0), new Point3d(4, 1, 0)})));
		final Object[] edited = {null};
		// The manipulator edits whatever local geometry the current selection holds. Its callback
		// records an object only when the edit is committed.
		ManipMgr mgr = new ManipMgr(() -> (d_selected instanceof Obj) ? ((Obj) d_selected).node.getLocalGeom() : null,
				(obj, commit) -> { if (commit) edited[0] = obj; });
		// The manager itself goes into the pickable list, presumably so its handles can be hit.
		d_objs.addAll(Arrays.asList(line, target, mgr));
		// Edits snap through the same picker. Typed lengths use the controller's metre unit.
		ManipFunc manip = new ManipFunc(d_ctrl, mgr, d_picker, 8, new ConstantUnitSrc(d_ctrl.getLengthUnits()[0]));
		SelectionFunc sel = new SelectionFunc(d_picker, d_logic);
		use(new CursorTool(d_ctrl, d_view, new MultiFunc(manip, sel, null, new DragFunc()), "edit"));

		// click on the line's first edge selects it; a box over nothing selects nothing
		Point mid = toWindow(new Point3d(-2, 1, 0));
		drag(MouseEvent.BUTTON1, 0, mid.x, mid.y);
		assertSame(line, d_selected);
		// The corner box from (5,5) to (30,30) covers only empty ground, so the selection logic
		// receives an empty collection.
		drag(MouseEvent.BUTTON1, 0, 5, 5, 30, 30);
		assertTrue(d_boxSelected.isEmpty());

		// drag the middle vertex; it snaps onto the target's end point
		Point v = toWindow(new Point3d(-1, 2, 0)), near = toWindow(new Point3d(2.03, 0.97, 0));
		drag(MouseEvent.BUTTON1, 0, v.x, v.y, 200, 100, near.x, near.y);
		assertFalse(manip.isManipulating());
		PolyLine moved = (PolyLine) edited[0];
		// Only the dragged middle vertex moves. The line's end vertex stays at (1,0,0).
		assertEquals(new Point3d(2, 1, 0), moved.getVert(1));
		assertEquals(new Point3d(1, 0, 0), moved.getVert(2));

		// grab it again, drag it along the target and type the distance
		d_selected = new Obj(GeomNodeUtil.newNode(moved));
		Point at = toWindow(new Point3d(2, 1, 0)), along = toWindow(new Point3d(2.5, 1.02, 0));
		mouse(MouseEvent.MOUSE_MOVED, at.x, at.y, 0, 0);
		mouse(MouseEvent.MOUSE_PRESSED, at.x, at.y, MouseEvent.BUTTON1, InputEvent.BUTTON1_DOWN_MASK);
		mouse(MouseEvent.MOUSE_DRAGGED, along.x, along.y, 0, InputEvent.BUTTON1_DOWN_MASK);
		assertTrue(manip.isManipulating());
		// Typing a digit mid-drag opens a value editor field with it. findField then locates that
		// field among the shown windows.
		send(new KeyEvent(d_rc, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, '1'));
		guiFormattedFld<?> fld = findField();
		// what Enter does in the field (a key event would wait for the field to get the focus)
		SwingUtilities.invokeAndWait(() -> {
			try {
				fld.commitEdit();
			} catch (java.text.ParseException e) {
				throw new AssertionError(e);
			}
		});
		assertFalse(manip.isManipulating());
		// The drag runs along the target line in +x, so the typed 1 metre moves the vertex from
		// (2,1,0) to (3,1,0).
		assertTrue(((PolyLine) edited[0]).getVert(1).epsilonEquals(new Point3d(3, 1, 0), 1e-9));

		// a drag cancelled by a right click leaves the end handle at the line's end, to be grabbed there again
		mouse(MouseEvent.MOUSE_RELEASED, along.x, along.y, MouseEvent.BUTTON1, 0);
		d_selected = line;
		Point end = toWindow(new Point3d(1, 0, 0)), onTarget = toWindow(new Point3d(4.03, 0.97, 0));
		mouse(MouseEvent.MOUSE_MOVED, end.x, end.y, 0, 0);
		mouse(MouseEvent.MOUSE_PRESSED, end.x, end.y, MouseEvent.BUTTON1, InputEvent.BUTTON1_DOWN_MASK);
		mouse(MouseEvent.MOUSE_DRAGGED, mid.x, mid.y, 0, InputEvent.BUTTON1_DOWN_MASK);
		// A right press while the left button is still down cancels the drag. The left release
		// that follows then has no edit to commit.
		mouse(MouseEvent.MOUSE_PRESSED, mid.x, mid.y, MouseEvent.BUTTON3, InputEvent.BUTTON1_DOWN_MASK | InputEvent.BUTTON3_DOWN_MASK);
		mouse(MouseEvent.MOUSE_RELEASED, mid.x, mid.y, MouseEvent.BUTTON3, InputEvent.BUTTON1_DOWN_MASK);
		mouse(MouseEvent.MOUSE_RELEASED, mid.x, mid.y, MouseEvent.BUTTON1, 0);
		// The cancelled drag leaves the selection on the line.
		assertSame(line, d_selected);
		drag(MouseEvent.BUTTON1, 0, end.x, end.y, 200, 100, onTarget.x, onTarget.y);
		// The end handle was grabbed where it started, at (1,0,0), and snapped to the target's far
		// end (4,1,0).
		assertEquals(new Point3d(4, 1, 0), ((PolyLine) edited[0]).getVert(2));
	}

	@Test
	public void typedValuesWithoutManipulationAndCancel() throws Exception {
		Unit m = d_ctrl.getLengthUnits()[0];
		PolyLine orig = new PolyLine(new Point3d[] {new Point3d(0, 0, 0), new Point3d(1, 0, 0)});
		// sel is a one-slot array so the lambdas can both read and replace the selection.
		final Object[] sel = {orig};
		// The callback stores every object it receives, committed or not, so the selection follows
		// each intermediate edit.
		ManipMgr mgr = new ManipMgr(() -> sel[0], (obj, commit) -> sel[0] = obj);
		ManipFunc manip = new ManipFunc(d_ctrl, mgr, d_picker, 8, new ConstantUnitSrc(m));

		// offsets typed before any manipulation are ignored
		for (boolean relative : new boolean[] {true, false}) {
			ValueEditor ve = new ValueEditor(d_rc);
			// Only the label for the chosen mode is given. The other label is left null.
			ValueEditorUtil.configureOffset(ve, new ConstantUnitSrc(m), null, relative ? "rel" : null, relative ? null : "abs");
			ValueEditorUtil.setOffset(ve, new IOffset.DirOffset(new UnitPoint3D(new Point3d(1, 2, 3), m), relative), false);
			manip.valueEditorChanged(ve, true);
		}
		// a location set while the editor shows offsets reads back
		ValueEditor ve = new ValueEditor(d_rc);
		// The editor offers both location and offset types. It is switched to offsets before a
		// location is written, to check that the location still reads back.
		ValueEditorUtil.configure(ve, new ConstantUnitSrc(m), ValueEditorUtil.LOCATION, ValueEditorUtil.OFFSET);
		ve.setValueType(ValueEditorUtil.OFFSET);
		ValueEditorUtil.setLocation(ve, new Point3d(4, 5, 6), m);
		assertEquals(new Point3d(4, 5, 6), ValueEditorUtil.getLocation(ve, m));

		// a cancel gives back the unedited object, though the selection followed the edit
		assertTrue(mgr.canManipulate());
		mgr.setSelectedHandle(orig.generateManipHandles().iterator().next());
		mgr.begin(new Point3d(0, 0, 0));
		// The handle is moved from (0,0,0) to (0,1,0). The callback puts the modified object into
		// sel[0].
		mgr.modify(new Point3d(0, 1, 0));
		assertTrue(mgr.canManipulate());
		mgr.end(false);
		// end(false) cancels, and the callback is handed the original polyline itself, not an
		// equal copy.
		assertSame(orig, sel[0]);
	}

	private static guiFormattedFld<?> findField() {
		// Searches every window for a showing formatted field. fail throws, so the final return is
		// never reached.
		for (Window w : Window.getWindows()) {
			guiFormattedFld<?> f = findField(w);
			if (f != null) return f;
		}
		fail("no value editor field showing");
		return null;
	}

	/**
	 * A depth-first search through the container tree that returns the first showing
	 * guiFormattedFld, or null.
	 */
	private static guiFormattedFld<?> findField(Component c) {
		if (c instanceof guiFormattedFld && c.isShowing()) return (guiFormattedFld<?>) c;
		if (c instanceof Container) {
			for (Component k : ((Container) c).getComponents()) {
				guiFormattedFld<?> f = findField(k);
				if (f != null) return f;
			}
		}
		return null;
	}
}
