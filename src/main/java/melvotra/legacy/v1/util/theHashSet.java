package melvotra.legacy.v1.util;

import java.io.ObjectStreamException;
import java.util.HashSet;

/** 
 * Legacy serialized form of melvotra.util.theHashSet; resolves to java.util.HashSet when deserialized.
 */
public class theHashSet<V> extends HashSet<V> 
{
	private static final long serialVersionUID = 1L;
	
	private Object readResolve() throws ObjectStreamException 
	{ 
		return new HashSet<V>(this);
	}
}
