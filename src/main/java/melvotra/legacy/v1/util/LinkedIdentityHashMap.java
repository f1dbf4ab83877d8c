package melvotra.legacy.v1.util;

import java.io.ObjectStreamException;

/** 
 * Legacy serialized form; resolves to melvotra.util.LinkedIdentityHashMap when deserialized.
 */
public class LinkedIdentityHashMap<K, V> extends theLinkedHashMap<K, V> 
{
	private static final long serialVersionUID = 1L;
	
	private Object readResolve() throws ObjectStreamException 
	{ 
		// Copies the entries into the current class, so old streams never yield this legacy type.
		return new melvotra.util.LinkedIdentityHashMap<K,V>(this);
	}
}
