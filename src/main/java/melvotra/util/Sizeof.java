/*
 * Gives rough in-memory size estimates in bytes from fixed nominal widths. Boxed primitives come
 * from a class-to-size table filled in the static block, and strings count a reference plus two
 * bytes per char. Primitive arrays count element width times length, and object arrays sum their
 * elements' estimates.
 */
package melvotra.util;

import java.util.HashMap;
import java.util.Map;

public final class Sizeof {

	//nominal
	public static final int BYTE = 1, SHORT = 2, LONG = 8, BOOLEAN = 1, CHAR = 2, INT = 4, FLOAT = 4, DOUBLE = 8, PNATIVE = 4;

	private static final Map<Class, Integer> s_objectSizeMap;

	public static final int String(String o) {
		if (o == null) return PNATIVE;
		// For example, "abc" gives 4 + 2*3 = 10.
		return PNATIVE + 2*o.length();
	}
	
	public static final int Object(Object o) {
		if (o == null) return PNATIVE; //just the Node() reference, then
		// The table is checked first, so an Integer returns 4 without reaching the instanceof
		// chain.
		Integer size = s_objectSizeMap.get(o.getClass());
		if (size != null)
			return size;
		if (o instanceof Keyable)  //Datatables
			return PNATIVE;
		else if (o instanceof String)
			return String((String)o);
		else if (o instanceof byte[])
			return BYTE*((byte[])o).length;
		else if (o instanceof short[])
			return SHORT*((short[])o).length;
		else if (o instanceof long[])
			return LONG*((long[])o).length;
		else if (o instanceof boolean[])
			return BOOLEAN*((boolean[])o).length;
		else if (o instanceof char[])
			return CHAR*((char[])o).length;
		else if (o instanceof int[])
			return INT*((int[])o).length;
		else if (o instanceof float[])
			return FLOAT*((float[])o).length;
		else if (o instanceof double[])
			return DOUBLE*((double[])o).length;
		else if (o instanceof Object[]) {
			// Each element is sized by a recursive call, so a null slot adds 4 and a nested array
			// adds its own total.
			int total = 0;
			Object[] objs = (Object[])o;
			for (int i=0; i<objs.length; i++)
				total += Object(objs[i]);
			return total;
		}
		// Any other object type counts as zero.
		return 0;
	}

	
	static {
		s_objectSizeMap = new HashMap<Class, Integer>();
		s_objectSizeMap.put(Byte.class, BYTE);
		s_objectSizeMap.put(Short.class, SHORT);
		s_objectSizeMap.put(Long.class, LONG);
		s_objectSizeMap.put(Boolean.class, BOOLEAN);
		s_objectSizeMap.put(Character.class, CHAR);
		s_objectSizeMap.put(Integer.class, INT);
		s_objectSizeMap.put(Float.class, FLOAT);
		s_objectSizeMap.put(Double.class, DOUBLE);		
	}
	
}
