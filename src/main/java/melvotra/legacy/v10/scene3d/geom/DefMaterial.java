package melvotra.legacy.v10.scene3d.geom;

import java.io.Serializable;

import melvotra.scene3d.geom.IMatAttrs;
import melvotra.scene3d.geom.IMaterial;

/**
 * Legacy serialized form of melvotra.scene3d.geom.DefMaterial, a material that is just its attributes
 * (which resolve to the current MatAttrs when deserialized).
 */
public class DefMaterial implements IMaterial, Serializable {
	static final long serialVersionUID = 1L;

	private IMatAttrs d_attrs;

	@Override public IMatAttrs getAttributes() { return d_attrs; }
}
