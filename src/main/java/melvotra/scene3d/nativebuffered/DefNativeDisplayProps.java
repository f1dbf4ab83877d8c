/*
 * Display properties holding curve and face tessellation tolerances (0.01 and 0.1 by default) and
 * a cache of NativeMaterial objects. Two weak maps work together: one maps each material to its
 * native form, the other maps attribute objects to native forms, so materials whose attributes are
 * equal share a single NativeMaterial.
 */
package melvotra.scene3d.nativebuffered;

import java.util.Map;
import java.util.WeakHashMap;

import melvotra.scene3d.geom.IMatAttrs;
import melvotra.scene3d.geom.IMaterial;

public class DefNativeDisplayProps implements INativeDisplayProps {
	/**
	 * Weak keys let an entry drop once its material or attributes are otherwise unreachable.
	 */
	private final Map d_materials = new WeakHashMap();
	private double d_curveError, d_faceError;
	private final Map d_attrMats = new WeakHashMap();

	public DefNativeDisplayProps() {
		this(0.01, 0.1);
	}

	public DefNativeDisplayProps(double curveError, double faceError) {
		d_curveError = curveError;
		d_faceError = faceError;
	}

	@Override
	public double getCurveError() {
		return d_curveError;
	}

	public void setCurveError(double e) {
		d_curveError = e;
	}

	@Override
	public double getFaceError() {
		return d_faceError;
	}

	public void setFaceError(double e) {
		d_faceError = e;
	}

	public NativeMaterial registerMat(IMaterial mat) {
		return updateMat(mat, false);
	}

	public NativeMaterial updateMat(IMaterial mat) {
		return updateMat(mat, true);
	}

	/**
	 * A cached entry is returned unchanged unless update is true. Otherwise the material's current
	 * attributes are looked up, a NativeMaterial is created only for attributes not seen before,
	 * and the material is rebound to it.
	 */
	private NativeMaterial updateMat(IMaterial mat, boolean update) {
		NativeMaterial nm = (NativeMaterial)d_materials.get(mat);
		if(nm == null || (update)) {
			IMatAttrs a = mat.getAttributes();
			nm = (NativeMaterial)d_attrMats.get(a);
			if(nm == null) {
				nm = new NativeMaterial(a);
				d_attrMats.put(a, nm);
			}
			d_materials.put(mat, nm);
		}
		return nm;
	}

	public void removeMat(IMaterial mat) {
		d_materials.remove(mat);
	}

	public void clearMaterials() {
		d_materials.clear();
	}

	public NativeMaterial getNativeMat(IMaterial mat) {
		return (NativeMaterial)d_materials.get(mat);
	}
}
