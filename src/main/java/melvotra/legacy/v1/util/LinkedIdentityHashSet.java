package melvotra.legacy.v1.util;

import java.io.ObjectStreamException;

/** 
 * Legacy serialized form; resolves to melvotra.util.LinkedIdentityHashSet when deserialized.
 */
public class LinkedIdentityHashSet<V> extends theLinkedHashSet<V> 
{
	private static final long serialVersionUID = 1L;
	
	private Object readResolve() throws ObjectStreamException 
	{ 
		// Copies the elements into the current class, so old streams never yield this legacy type.
		return new melvotra.util.LinkedIdentityHashSet<V>(this);
	}
}
