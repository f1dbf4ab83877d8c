/*
 * Registry of string conversions for typed properties. A static table maps boxed primitives,
 * String and UnitDouble to parsers, and enum types get a name lookup built on demand. Formatting
 * is plain toString for every type.
 */
package melvotra.util;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;

import melvotra.units.UnitDouble;

public class TextProps {

	private static final Map<Class, IParser> s_parsers;
	
	static {
		s_parsers = new HashMap<>();
		s_parsers.put(Boolean.class, s -> Boolean.valueOf(s));
		s_parsers.put(Integer.class, s -> Integer.parseInt(s));
		s_parsers.put(Long.class, s -> Long.parseLong(s));
		s_parsers.put(Float.class, s -> Float.parseFloat(s));
		s_parsers.put(Double.class, s -> Double.parseDouble(s));
		s_parsers.put(String.class, s -> s);
		s_parsers.put(UnitDouble.class, s -> Global.parseUnitDouble(s, null, Locale.US));
	}
	
	public static <T> IParser<T> getParser(TypedProp<T> prop) {
		return getParser(prop.type);
	}
	
	public static <T> IParser<T> getParser(Class<T> type) {
		//WARNING: just hope they're correct
		if (type.isEnum())
			return s -> (T) Enum.valueOf((Class) type, s);
		// An unregistered type yields null, which TeciProps.get answers with the property's
		// default.
		return s_parsers.get(type);
	}
	
	public static <T> Function<T, String> getFormatter(TypedProp<T> prop) {
		return getFormatter(prop.type);
	}
	
	public static <T> Function<T, String> getFormatter(Class<T> type) {
		// A null value formats to null, which TeciProps.set turns into removing the key.
		return t -> t == null ? null : t.toString();
	}
	
	
	@FunctionalInterface
	public static interface IParser<T> {
		T parse(String text) throws ParseException;
	}
}
