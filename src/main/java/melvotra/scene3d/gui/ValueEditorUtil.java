/*
 * Registers location and offset input choices on a ValueEditor and converts between its raw values
 * and Point3d or IOffset objects. A raw value is either one UnitDouble or an array of three.
 * configure chooses which value types to add from the names passed. The get and set methods match
 * on the editor's value type and choice id to read or write the right value shape.
 */
package melvotra.scene3d.gui;

import javax.vecmath.Point3d;

import org.jscience.physics.units.Unit;

import melvotra.Intl;
import melvotra.gui.ValueEditor;
import melvotra.gui.ValueFields;
import melvotra.gui.format.UDListFormat;
import melvotra.gui.guiFormattedFld;
import melvotra.units.IUnitSrc;
import melvotra.units.UnitDouble;
import melvotra.units.UnitPoint3D;
import melvotra.util.theUtil;

/**
 * Deals with attaching standard field types (offsets, locations) to a Value
 * Editor.
 */
public class ValueEditorUtil
{

  /**
   * Value-type keys passed to addChoice and compared with getCurrentValueType; the OFFSET_* ints
   * are the choice ids within OFFSET.
   */
  public static final String LOCATION = "LOCATION";
  public static final String OFFSET = "OFFSET";

  public static final int OFFSET_DISTANCE = 0;
  public static final int OFFSET_RELATIVE = 1;
  public static final int OFFSET_ABSOLUTE = 2;

  public static void configureLocation(ValueEditor ve, IUnitSrc provider,
      String label)
  {
    // Location has a single choice, id 0, whose value getLocation reads as an array of UnitDouble.
    ve.addChoice(LOCATION, new ValueEditor.Choice(0, label,
        new guiFormattedFld(new UDListFormat(provider, 3, 3), null)));
  }

  public static void configureOffset(ValueEditor ve, IUnitSrc provider,
      String distName, String relName, String absName)
  {
    // A null name leaves that choice out, so the editor can offer any subset of the three offset
    // kinds.
    if (distName != null)
      ve.addChoice(OFFSET, new ValueEditor.Choice(OFFSET_DISTANCE, distName, ValueFields.udFld(provider)));
    if (relName != null)
      ve.addChoice(OFFSET, new ValueEditor.Choice(OFFSET_RELATIVE, relName, new guiFormattedFld(new UDListFormat(provider, 3, 3), null)));
    if (absName != null)
      ve.addChoice(OFFSET, new ValueEditor.Choice(OFFSET_ABSOLUTE, absName, new guiFormattedFld(new UDListFormat(provider, 3, 3), null)));
  }

  public static void configure(ValueEditor ve, IUnitSrc provider,
      String... types)
  {
    // types may name both kinds, either one or neither; other strings add nothing.
    if (contains(types, LOCATION))
    {
      String label = Intl.intl("First Point (x,y,z)");
      configureLocation(ve, provider, label);
    }
    if (contains(types, OFFSET))
    {
      String distName = Intl.intl("Distance");
      String relName = Intl.intl("Relative Offset (x,y,z)");
      String absName = Intl.intl("Absolute Position (x,y,z)");
      configureOffset(ve, provider, distName, relName, absName);
    }
  }

  private static boolean contains(Object[] vals, Object val)
  {
    for (Object cvl : vals)
      if (theUtil.equal(cvl, val))
        return true;
    return false;
  }

  public static Point3d getLocation(ValueEditor ve, Unit unit)
  {
    // Returns null when the editor is on another value type or holds no value.
    if (LOCATION.equals(ve.getCurrentValueType()))
    {
      UnitDouble[] ret = (UnitDouble[]) ve.getValue();
      if (ret == null)
        return null;
      return new UnitPoint3D(ret).getPoint3dValue(unit);
    }
    return null;
  }

  public static void setLocation(ValueEditor ve, Point3d pnt, Unit unit)
  {
    ve.setValueType(LOCATION);
    // The coordinates are wrapped with the given unit as they are, not converted.
    ve.setValue(new UnitDouble[]
    {
      new UnitDouble(pnt.x, unit),
      new UnitDouble(pnt.y, unit),
      new UnitDouble(pnt.z, unit)
    });
  }

  public static IOffset getOffset(ValueEditor ve)
  {
    if (OFFSET.equals(ve.getCurrentValueType()))
    {
      // The choice id decides the value shape: one UnitDouble for a distance, an array for the two
      // vector choices.
      if (ve.getCurrentChoiceId() == OFFSET_DISTANCE)
      {
        UnitDouble ret = (UnitDouble) ve.getValue();
        return ret == null ? null : new IOffset.Distance(ret);
      }
      else
      {
        // Any choice other than distance and OFFSET_RELATIVE is read as absolute.
        boolean relative = ve.getCurrentChoiceId() == OFFSET_RELATIVE;
        UnitDouble[] ret = (UnitDouble[]) ve.getValue();
        // Fewer than three entries gives null instead of an index error; entries beyond the third
        // are ignored.
        if (ret == null || ret.length < 3)
          return null;
        return new IOffset.DirOffset(
            new UnitPoint3D(ret[0], ret[1], ret[2]),
            relative);
      }
    }
    return null;
  }

  public static void setOffset(ValueEditor ve, IOffset offset, boolean fireListeners)
  {
    ve.setValueType(OFFSET);
    // The choice id follows the offset's class and relative flag. For null or any other IOffset
    // type, only the value type is changed.
    if (offset instanceof IOffset.Distance)
      ve.setValue(((IOffset.Distance) offset).dist, OFFSET_DISTANCE, fireListeners);
    else if (offset instanceof IOffset.DirOffset)
    {
      IOffset.DirOffset ofs = (IOffset.DirOffset) offset;
      int choice = ofs.relative ? OFFSET_RELATIVE : OFFSET_ABSOLUTE;
      ve.setValue(new UnitDouble[]
      {
        ofs.offset.xu(),
        ofs.offset.yu(),
        ofs.offset.zu()
      }, choice, fireListeners);
    }
  }
}
