/*
 * Builds and shows the example window. main registers an Application first, then hands the
 * building of the window to the Swing event thread. show makes the frame, menu and status bar, a
 * ModelScene holding one square, a render component whose panel draws a background and that scene,
 * and a pan tool. An IToolController wires the tool to the objects built here. The same Camera
 * goes to the scene, its SceneRenderer and the View3D, and the same guiStatusMessage goes to the
 * status bar and the tool controller.
 */
package melvotra.example;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Collections;

import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.jscience.physics.units.Unit;

import melvotra.animate.IAnimSession;
import melvotra.geometry.AABox;
import melvotra.geometry.objs.NGon;
import melvotra.geometry.objs.node.GeomNodeUtil;
import melvotra.geometry.objs.node.IGeomNode;
import melvotra.gui.AbstractCommand;
import melvotra.gui.Application;
import melvotra.gui.CmdMenu;
import melvotra.gui.guiFrame;
import melvotra.gui.guiStatusBar;
import melvotra.gui.guiStatusMessage;
import melvotra.gui.colorscheme.ColorMgr;
import melvotra.gui.tool.IDeviceManager;
import melvotra.gui.tool.ToolManager;
import melvotra.scene3d.geom.DisplayGeom;
import melvotra.scene3d.geom.IDisplayProps;
import melvotra.scene3d.geom.IDisplayableGeomSrc;
import melvotra.scene3d.geom.IPrimProps;
import melvotra.scene3d.nativebuffered.BoxLayout;
import melvotra.scene3d.nativebuffered.Camera;
import melvotra.scene3d.nativebuffered.ClearableBackground;
import melvotra.scene3d.nativebuffered.DefNativeDisplayProps;
import melvotra.scene3d.nativebuffered.GeomDisplay;
import melvotra.scene3d.nativebuffered.ModelScene;
import melvotra.scene3d.nativebuffered.RenderComponent;
import melvotra.scene3d.nativebuffered.RenderPanel;
import melvotra.scene3d.nativebuffered.SceneRenderer;
import melvotra.scene3d.navtools.CursorTool;
import melvotra.scene3d.navtools.DragFunc;
import melvotra.scene3d.navtools.IToolController;
import melvotra.scene3d.navtools.View3D;
import melvotra.scene3d.picking.GeomPicker;

/**
 * The library's example: a main frame with a File menu, a status bar and a 3D view of a polygon,
 * panned by dragging and zoomed by the wheel.
 */
public class Example {

	public static void main(String[] args) throws Exception {
		// JScience parses the symbol into the metre unit, which the tool controller later offers
		// as its only length unit.
		final Unit m = Unit.valueOf("m");
		// The constructor stores itself as the static Application.getApp(); it must run before
		// show, which calls setMainFrame on that instance and would fail on null.
		new Application(System.getProperty("user.dir"));
		// Swing components are built and shown on the event dispatch thread.
		SwingUtilities.invokeLater(() -> new Example().show(m));
	}

	private void show(Unit m) {
		final guiFrame frame = new guiFrame("melvotra example");
		Application.getApp().setMainFrame(frame);
		frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);

		CmdMenu file = new CmdMenu("File");
		// Disposes the frame, then ends the process with status 0.
		file.add(new AbstractCommand("Exit", null) {
			@Override public void execute() { frame.dispose(); System.exit(0); }
		});
		JMenuBar menus = new JMenuBar();
		menus.add(file);
		frame.setJMenuBar(menus);

		final guiStatusBar statusBar = new guiStatusBar();
		final guiStatusMessage status = new guiStatusMessage();
		statusBar.setStatusMessage(status);

		// the scene: one square polygon, seen from above
		final IGeomNode node = GeomNodeUtil.newNode(new NGon(new Point3d[] {
			new Point3d(-1, -1, 0), new Point3d(1, -1, 0), new Point3d(1, 1, 0), new Point3d(-1, 1, 0)}));
		final ModelScene scene = new ModelScene();
		// The source reports the node's bounding box into a fresh AABox. It builds a new
		// DisplayGeom with default prim properties on each call, ignoring the given display props.
		// It is always visible, since setVisible does nothing.
		scene.addObjects(new GeomDisplay(new DefNativeDisplayProps(), new IDisplayableGeomSrc() {
			public AABox getBounds() { return node.getBoundingBox(new AABox()); }
			public DisplayGeom getDisplayGeom(IDisplayProps p) { return new DisplayGeom(node, IPrimProps.DEF); }
			public boolean isVisible() { return true; }
			public void setVisible(boolean v) { }
		}));
		final Camera cam = new Camera();
		// The square lies in z = 0 with corners at plus and minus 1, so this places the camera 9
		// units from it on the +z side.
		cam.translateWorld(new Vector3d(0, 0, 9), false);
		scene.setCamera(cam);

		// the view: a background and the scene in the render component's root panel
		final RenderComponent rc = new RenderComponent();
		RenderPanel panel = new RenderPanel();
		BoxLayout layout = new BoxLayout();
		panel.setLayoutManager(layout);
		layout.add(new ClearableBackground(true, true), BoxLayout.FLAG_EXPAND);
		layout.add(new SceneRenderer(cam, scene), BoxLayout.FLAG_EXPAND);
		rc.setRootPanel(panel);

		// the navigation tool
		final ToolManager tools = new ToolManager(rc);
		final View3D view = new View3D(rc, cam);
		final GeomPicker picker = new GeomPicker(view, Collections.emptyList());
		final ColorMgr colors = new ColorMgr();
		// Hands the tool the objects built here. getToolScenes makes a new one-element array per
		// call, there is no animation session, and devices come from the tool manager.
		IToolController ctrl = new IToolController() {
			public Component getRenderComp() { return rc; }
			public ModelScene[] getToolScenes() { return new ModelScene[] {scene}; }
			public ColorMgr getColors() { return colors; }
			public guiStatusMessage getStatusMessage() { return status; }
			public GeomPicker getSnapper() { return picker; }
			public Unit[] getLengthUnits() { return new Unit[] {m}; }
			public IAnimSession getAnimSession() { return null; }
			public IDeviceManager getDevices() { return tools.getDevices(); }
		};
		CursorTool pan = new CursorTool(ctrl, view, new DragFunc(), "Pan and zoom");
		tools.addTool(pan, "Pan", "Drag to pan, wheel to zoom", null);
		tools.setCurrentTool(pan);

		frame.getContentPane().add(rc, BorderLayout.CENTER);
		frame.getContentPane().add(statusBar, BorderLayout.SOUTH);
		frame.setSize(800, 600);
		frame.setVisible(true);
		rc.updateLayout();
		// Shows the same hint the pan tool was registered with.
		status.setMessage("Drag to pan, wheel to zoom");
	}
}
