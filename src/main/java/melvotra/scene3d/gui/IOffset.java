/*
 * Two immutable value holders for an offset share this marker interface: a plain distance, or a 3D
 * offset vector flagged as relative or absolute.
 */
package melvotra.scene3d.gui;

import melvotra.units.UnitDouble;
import melvotra.units.UnitPoint3D;

public interface IOffset
{
  public static class Distance implements IOffset
  {

    public final UnitDouble dist;

    public Distance(UnitDouble dist)
    {
      this.dist = dist;
    }
  }

  public static class DirOffset implements IOffset
  {

    public final UnitPoint3D offset;
    /**
     * ValueEditorUtil maps true to OFFSET_RELATIVE and false to OFFSET_ABSOLUTE.
     */
    public final boolean relative;

    public DirOffset(UnitPoint3D offset, boolean relative)
    {
      this.offset = offset;
      this.relative = relative;
    }

  }
}
