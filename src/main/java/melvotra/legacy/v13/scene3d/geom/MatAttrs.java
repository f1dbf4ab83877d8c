/*
 * Legacy material attribute record whose only behaviour is readResolve, which swaps it for a
 * current MatAttrs during deserialization.
 */
package melvotra.legacy.v13.scene3d.geom;

import java.awt.Color;
import java.io.ObjectStreamException;
import java.io.Serializable;

import melvotra.scene3d.geom.IMatAttrs;
import melvotra.scene3d.geom.Texture;

public class MatAttrs implements Serializable {

	static final long serialVersionUID = 1L;
	
	private Color d_diffuseColor;
	private Texture d_diffuseTex;
	private double d_diffuseFade;
	
	private Color d_specularColor;
	private Texture d_specularTex;
	private double d_specularFade;
	
	private Texture d_normal;
	
	private int d_options;

    private Object readResolve() throws ObjectStreamException {
        // Arguments alternate between key and value, with each IMatAttrs constant followed by the
        // stored field it labels.
        return new melvotra.scene3d.geom.MatAttrs(
                IMatAttrs.DIFFUSE_COLOR, d_diffuseColor,
                IMatAttrs.DIFFUSE_TEXTURE, d_diffuseTex,
                IMatAttrs.DIFFUSE_FADE, d_diffuseFade,
                IMatAttrs.NORMAL, d_normal,
                IMatAttrs.OPTIONS, d_options
                );
    }

}
