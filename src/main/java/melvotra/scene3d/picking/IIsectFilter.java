/*
 * Lets a pick skip objects, or geometry kinds per owner.
 */
package melvotra.scene3d.picking;

public interface IIsectFilter {
  boolean acceptPickObject(Object obj);
  boolean acceptGeomType(Object owner, GeomType type);
}
