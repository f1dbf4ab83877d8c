/*
 * Properties table with typed reads and writes. Each value is stored as text and converted through
 * TextProps, using a parser chosen by the property's declared type on read and a toString
 * formatter on write. Reads fall back to the property's default whenever the text is missing, no
 * parser fits or parsing throws, and writes of null remove the key. The primitive getters box
 * their default, let it fix the type, then unbox the result.
 */
package melvotra.util;

import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.function.Function;

import melvotra.units.UnitDouble;

public class TeciProps extends Properties implements IPropertySet {
	
	public TeciProps() {
		super();
	}
	
	public TeciProps(Properties defaults) {
		super(defaults);
	}
	
	public boolean partialEquals(Properties other) {
		for (Map.Entry<Object, Object> entry : other.entrySet()) {
			// Compares only other's own entries against this table's own entries, ignoring both
			// default chains; an empty other always passes.
			if (!Objects.equals(this.get(entry.getKey()), entry.getValue()))
				return false;
		}
		return true;
	}

	
	
	
	@Override
	public <T> boolean isDefined(IPropertySet.Prop<T> prop) {
		// containsKey sees only this table's own entries, not the defaults given to the
		// constructor.
		return containsKey(prop.key);
	}
	
	@SuppressWarnings("unchecked")
	protected <T> T get(String key, T defaultValue, Class<T> clazz) {
		// A non-null default fixes the type from its runtime class, e.g. getInt(key, 5) yields
		// Integer; otherwise clazz supplies the type and the default is null.
		return get(defaultValue != null ? new TypedProp<T>(key, defaultValue) : new TypedProp<T>(key, clazz));
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> T get(IPropertySet.Prop<T> prop) {
		assert prop instanceof TypedProp;
		return get((TypedProp<T>)prop);
	}
	
	public <T> T get(TypedProp<T> prop) {
		return get(prop, TextProps.getParser(prop));
	}
	
	public <T> T get(IPropertySet.Prop<T> prop, TextProps.IParser<T> parser) {
		// getProperty also consults the defaults table, unlike containsKey.
		String valS = getProperty((String) prop.key);
		if (valS == null) return prop.defVal;
		if (parser == null) return prop.defVal; //still null

		try {
			return parser.parse(valS);
		} catch (Throwable e) {
			e.printStackTrace();
			return prop.defVal;
		}
	}
	
	public boolean getBoolean(String key, boolean defaultValue) { return get(key, defaultValue, Boolean.class).booleanValue(); }
	public boolean getBoolean(IPropertySet.Prop<Boolean> prop) { return get(prop).booleanValue(); }
	
	public int getInt(String key, int defaultValue) { return get(key, defaultValue, Integer.class).intValue(); }
	public int getInt(IPropertySet.Prop<Integer> prop) { return get(prop).intValue(); }

	public long getLong(String key, long defaultValue) { return get(key, defaultValue, Long.class).longValue(); }
	public long getLong(IPropertySet.Prop<Long> prop) { return get(prop).longValue(); }

	public float getFloat(String key, float defaultValue) { return get(key, defaultValue, Float.class).floatValue(); }
	public float getFloat(IPropertySet.Prop<Float> prop) { return get(prop).floatValue(); }

	public double getDouble(String key, double defaultValue) { return get(key, defaultValue, Double.class).doubleValue(); }
	public double getDouble(IPropertySet.Prop<Double> prop) { return get(prop).doubleValue(); }

	public String getString(String key, String defaultValue) { return get(key, defaultValue, String.class); }
	public String getString(IPropertySet.Prop<String> prop) { return get(prop); }	
	
	public UnitDouble getUnitDouble(IPropertySet.Prop<UnitDouble> prop) { return get(prop); }
	public UnitDouble getUnitDouble(String key, UnitDouble defaultValue) { return get(key, defaultValue, UnitDouble.class); }

	
	
	
	@SuppressWarnings("unchecked")
	@Override
	public <T> void set(IPropertySet.Prop<T> prop, T value) {
		// Only a TypedProp carries a type for the formatter; any other prop stores
		// value.toString() under its key's string form.
		if (prop instanceof TypedProp)
			set((TypedProp<T>)prop, value);
		else
			set(prop.key.toString(), value);
	}
	
	public <T> void set(TypedProp<T> prop, T value) {
		set(prop, value, TextProps.getFormatter(prop));
	}
	
	public <T> void set(IPropertySet.Prop<T> prop, T value, Function<T, String> formatter) {
		String valS = formatter.apply(value);
		if (valS == null)
			remove(prop.key.toString());
		else
			setProperty(prop.key.toString(), valS);
	}
	
	public void set(String key, Object value) {
		String s = (value == null ? null : value.toString());
		if (s == null)
			remove(key);
		else
			setProperty(key, s);
	}
	
	
	@Override
	public <T> void remove(IPropertySet.Prop<T> prop) {
		remove(prop.key);
	}
	
	


	public static class Prop {
		
	}
	
}
