package melvotra.scene3d.navtools;

import java.awt.Component;

import org.jscience.physics.units.Unit;

import melvotra.animate.IAnimSession;
import melvotra.gui.colorscheme.ColorMgr;
import melvotra.gui.guiStatusMessage;
import melvotra.gui.tool.IDeviceManager;
import melvotra.scene3d.nativebuffered.ModelScene;
import melvotra.scene3d.picking.GeomPicker;

/** context of a 3d scene for use by the navigatio tools */
public interface IToolController {

    /** gets the rendering component */
    public Component getRenderComp();

    /** gets the scene to be affected by the tool */
    public ModelScene[] getToolScenes();

    /** gets the color preference manager */
	public ColorMgr getColors();
	
	/** gets the status message widget at the bottom */
	public guiStatusMessage getStatusMessage();
	
	/** gets the model snapper */
	public GeomPicker getSnapper();

    /**
     * gets length units, first entry is repaint units. tool is
     * free to add more modes
     */
    
    public Unit [] getLengthUnits();

    /** gets this devic's animation session */
    public IAnimSession getAnimSession();

    /** gets the associated device manager */
    public IDeviceManager getDevices();

}
