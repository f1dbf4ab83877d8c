/*
 * Geometry wrapping a base geometry, reducible through collapse.
 */
package melvotra.geometry.objs;

public interface IProxyGeom extends IGeom {
	IProxyGeom collapse();
	IGeom getBase();
}
