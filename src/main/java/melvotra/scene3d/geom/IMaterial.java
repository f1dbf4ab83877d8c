/*
 * Gives access to a material's attribute set as IMatAttrs.
 */
package melvotra.scene3d.geom;

public interface IMaterial {
	public IMatAttrs getAttributes();
}
