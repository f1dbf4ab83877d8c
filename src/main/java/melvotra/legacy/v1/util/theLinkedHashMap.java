package melvotra.legacy.v1.util;

import java.io.ObjectStreamException;
import java.util.LinkedHashMap;

/** 
 * Legacy serialized form of melvotra.util.theLinkedHashMap; resolves to java.util.LinkedHashMap when deserialized.
 */
public class theLinkedHashMap<K, V> extends LinkedHashMap<K, V> 
{
	private static final long serialVersionUID = 1L;
	
	private Object readResolve() throws ObjectStreamException 
	{ 
		return new LinkedHashMap<K, V>(this);
	}
}
