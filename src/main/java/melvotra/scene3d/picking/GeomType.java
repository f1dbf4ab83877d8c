package melvotra.scene3d.picking;

/** Kind of primitive a pick hit. */
public enum GeomType {
  FACE,
  EDGE,
  EDGE_VERTEX,
  VERTEX;
}
