/*
 * Property key with a value type for choosing parsers; the default-value constructor takes its
 * runtime class, e.g. 5 gives Integer.
 */
package melvotra.util;

public class TypedProp<T> extends IPropertySet.Prop<T> {

	public final Class<T> type;
	
	public TypedProp(Object key, T defVal) {
		super(key, defVal);
		assert defVal != null;
		this.type = (Class<T>) defVal.getClass();
	}

	public TypedProp(Object key, Class<T> type) {
		super(key, null);
		this.type = type;
	}
	
}
