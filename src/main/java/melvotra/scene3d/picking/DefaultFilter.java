package melvotra.scene3d.picking;

/** Accepts the pick objects of one class, with any kind of primitive. */
public class DefaultFilter implements IIsectFilter {
  private final Class<?> d_class;

  public DefaultFilter(Class<?> cls) {
    d_class = cls;
  }

  @Override
  public boolean acceptPickObject(Object obj) {
    return d_class.isInstance(obj);
  }

  @Override
  public boolean acceptGeomType(Object owner, GeomType type) {
    return true;
  }
}
