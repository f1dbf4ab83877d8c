/*
 * A scene object that produces its geometry on demand. It keeps display properties and a geometry
 * source, and writeNativeData pulls a DisplayGeom from the source and streams it through
 * GeomWriter using the properties' curve and face errors. Setting a source or calling update only
 * marks the native copy dirty and writes no geometry itself. Selection is sent at once, but only
 * when it changes.
 */
package melvotra.scene3d.nativebuffered;

import java.io.IOException;

import melvotra.io.nativexfer.INativeStream;
import melvotra.io.nativexfer.INativelyMirrored;
import melvotra.io.nativexfer.Native;
import melvotra.scene3d.GeomWriter;
import melvotra.scene3d.geom.DisplayGeom;
import melvotra.scene3d.geom.IDisplayableGeomSrc;
import melvotra.scene3d.geom.IMaterial;

public class GeomDisplay extends ISceneObject implements INativelyMirrored {
	
	public GeomDisplay(INativeDisplayProps props, IDisplayableGeomSrc source) {
		d_dispProps = props;
		d_source = source;
		nativeConstructed(GeomDisplay.class);
	}

	@Override
	public Class resolveNativeClass() { return GeomDisplay.class; }

	public IDisplayable[] getDisplayObjs() {
		return new IDisplayable[] { this };
	}
	
	public INativeDisplayProps getDisplayProps() {
		return d_dispProps;
	}
	private INativeDisplayProps d_dispProps;
	
	public void setSelected(boolean sel) {
		if(d_selected == sel) return;
		d_selected = sel;
		Native.manager.execMethod(GeomDisplay.class, this, method_setSelected, sel);
	}
	public boolean isSelected() {
		return d_selected;
	}
	private boolean d_selected = false;
	private static final int method_setSelected = 0;
	
	public IDisplayableGeomSrc getSource() {
		return d_source;
	}
	
	public void setSource(IDisplayableGeomSrc src) {
		d_source = src;
		update();
	}
	private IDisplayableGeomSrc d_source;
	
	public void update() {
		markNativeDirty();
	}
	
	public void writeNativeData(INativeStream stream) {
		DisplayGeom dg = d_source.getDisplayGeom(d_dispProps);
		try {
			// The anonymous writer replaces each IMaterial with the NativeMaterial the display
			// properties map it to, so the stream carries native material objects rather than
			// scene materials.
			GeomWriter.write(new NativeGeomWriterOutput(stream) {
				public void writeObject(Object o) throws IOException {
					if(o instanceof IMaterial)
						o = d_dispProps.getNativeMat((IMaterial)o);
					super.writeObject(o);
				}
			}, dg.node, dg.props, d_dispProps.getCurveError(), d_dispProps.getFaceError());
		} catch (IOException e) {
			// The IOException is printed and not rethrown, so the method returns normally after a
			// partial write.
			e.printStackTrace();
		}
	}

}
