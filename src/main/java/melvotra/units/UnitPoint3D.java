/*
 * Immutable three-component point or vector whose x, y and z are stored as raw doubles in one
 * shared unit. Constructors accept lists, arrays, vecmath tuples or separate UnitDouble values.
 * Accessors taking a Unit convert each component on the way out through UnitDouble.convert, while
 * the no-argument accessors return the stored numbers. add and sub convert the other point into
 * this point's unit and keep that unit. equals compares across compatible units by converting the
 * other point first.
 */
package melvotra.units;

import java.io.Serializable;
import java.util.List;

import javax.vecmath.Point3d;
import javax.vecmath.Tuple3d;
import javax.vecmath.Vector3d;

import org.jscience.physics.units.Converter;
import org.jscience.physics.units.Unit;

import melvotra.geometry.AABox;

public class UnitPoint3D
implements Serializable
{
	static final long serialVersionUID = 1L;
	
	// update add, sub, equals if add d_hash to class
	private final double x;
	private final double y;
	private final double z;
	private final Unit d_unit;
	
	// from list: (x, y, z)
	public UnitPoint3D(List<UnitDouble> xyz) {
		// Only the first three entries are read; a shorter list fails inside get.
		this(xyz.get(0), xyz.get(1), xyz.get(2));
	}
	
	public UnitPoint3D(UnitDouble... values) {
		this(values[0], values[1], values[2]); 
	}
	
	public UnitPoint3D(UnitDouble x, UnitDouble y, UnitDouble z)  {
		// The unit of x becomes the point's unit, and y and z are read in that unit via getValue.
		this(x.getValueNoUnit(), y.getValue(x.getUnit()), z.getValue(x.getUnit()), x.getUnit());
	}

	public UnitPoint3D(double x, double y, double z, Unit unit)  {
		this.x = x;
		this.y = y;
		this.z = z;
		d_unit = unit;
	}

	public UnitPoint3D(double[] values, Unit unit) {
		this(values[0], values[1], values[2], unit); 
	}

	public UnitPoint3D(Point3d value, Unit unit) {
		this(value.x, value.y, value.z, unit); 
	}

	public UnitPoint3D(Tuple3d vector, Unit unit) {
		this(vector.x, vector.y, vector.z, unit); 
	}
	
	public void add(AABox box, Unit unit) {
		// Passes this point, read in the given unit, to box.addPoint.
		box.addPoint(x(unit), y(unit), z(unit));
	}
	
	public UnitPoint3D convert(Unit unit) {
		// Builds a fresh point in the target unit even when the unit is unchanged, applying the
		// converter to each component.
		Converter converter = d_unit.getConverterTo(unit);
		return new UnitPoint3D(
				converter.convert(x),
				converter.convert(y),
				converter.convert(z), 
				unit);
	}

	public static UnitPoint3D convert(Point3d value, Unit fromUnits, Unit toUnits) {
		Converter converter = fromUnits.getConverterTo(toUnits);
		return new UnitPoint3D(
				converter.convert(value.x),
				converter.convert(value.y),
				converter.convert(value.z), 
				toUnits);
	}

	public Point3d getValue(Unit unit) {
		assert d_unit != null;
		// A matching unit skips conversion and copies the stored values into a new Point3d.
		if (unit.equals(d_unit)) {
			return new Point3d(x, y, z);
		} else {
			return new Point3d(
					UnitDouble.convert(x, d_unit, unit), 
					UnitDouble.convert(y, d_unit, unit), 
					UnitDouble.convert(z, d_unit, unit));
		}
	}
	
	public Point3d getPoint3dValue(Unit unit) {
		return getValue(unit);
	}
	
	public Vector3d getVector3dValue(Unit unit) {
		assert d_unit != null;
		if (unit.equals(d_unit)) {
			return new Vector3d(x, y, z);
		} else {
			return new Vector3d(
					UnitDouble.convert(x, d_unit, unit), 
					UnitDouble.convert(y, d_unit, unit), 
					UnitDouble.convert(z, d_unit, unit));
		}
	}
	
	public void getData(double[] io, Unit unit) {
		// Fills the first three slots of a caller-owned array, each converted to unit; any extra
		// slots are left untouched.
		assert io.length >= 3;
		io[0] = x(unit);
		io[1] = y(unit);
		io[2] = z(unit);
	}

	/**
	 * Wraps the stored component with the stored unit, without conversion.
	 */
	public UnitDouble xu() {
		return new UnitDouble(x, d_unit);
	}

	public UnitDouble yu() {
		return new UnitDouble(y, d_unit);
	}

	public UnitDouble zu() {
		return new UnitDouble(z, d_unit);
	}

	public double x(Unit unit) {
		return UnitDouble.convert(x, d_unit, unit);
	}

	public double y(Unit unit) {
		return UnitDouble.convert(y, d_unit, unit);
	}

	public double z(Unit unit) {
		return UnitDouble.convert(z, d_unit, unit);
	}
	
	public double x() {
		return x;
	}

	public double y() {
		return y;
	}

	public double z() {
		return z;
	}
	
	public Unit getUnit() {
		return d_unit;
	}
	
	public UnitPoint3D add(UnitPoint3D v) {
		// a zero offset returns this point unchanged
		if (v.x == 0 && v.y == 0 && v.z == 0)
			return this;
		// The offset is converted into this point's unit and the result keeps that unit, e.g.
		// (1,1,1) m plus (50,0,0) cm gives (1.5,1,1) m.
		return new UnitPoint3D(
				x + v.x(d_unit), 
				y + v.y(d_unit), 
				z + v.z(d_unit), 
				d_unit);
	}

	public UnitPoint3D sub(UnitPoint3D v) {
		// As in add, a zero offset, tested on the raw stored components whatever their unit,
		// returns this same instance.
		if (v.x == 0 && v.y == 0 && v.z == 0)
			return this;
		return new UnitPoint3D(
				x - v.x(d_unit), 
				y - v.y(d_unit), 
				z - v.z(d_unit), 
				d_unit);
	}

	@Override
	public boolean equals(Object obj) {
        if(obj == this) {
            return true;
        } else if(!(obj instanceof UnitPoint3D)) {
            return false;
        }
		UnitPoint3D other = (UnitPoint3D)obj;
		// Identical units compare stored values exactly; compatible units convert the other point
		// into this unit and still require exact double equality; incompatible units are never
		// equal.
		if (d_unit.equals(other.d_unit))
			return x == other.x && y == other.y && z == other.z;
		else if (UnitDouble.areCompatible(d_unit, other.d_unit)) {
			return x == other.x(d_unit) && y == other.y(d_unit) && z == other.z(d_unit);
		} else { 
			return false;
		}
	}

	@Override
	public int hashCode() {
		// Hashes the sum of the raw components together with the unit, so points whose coordinates
		// are permutations of each other share a hash.
		return UnitDouble.hashCode(x+y+z, d_unit);
	}

	@Override
	public String toString() { return "("+x+","+y+","+z+") "+d_unit; }
}
