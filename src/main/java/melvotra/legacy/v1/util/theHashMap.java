package melvotra.legacy.v1.util;

import java.io.ObjectStreamException;
import java.util.HashMap;

/** 
 * Legacy serialized form of melvotra.util.theHashMap; resolves to java.util.HashMap when deserialized.
 */
public class theHashMap<K, V> extends HashMap<K, V> 
{
	private static final long serialVersionUID = 1L;
	
	private Object readResolve() throws ObjectStreamException 
	{ 
		return new HashMap<K, V>(this);
	}
}
