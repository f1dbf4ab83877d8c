package melvotra.legacy.v1.util;

import java.io.ObjectStreamException;
import java.util.LinkedHashSet;

/** 
 * Legacy serialized form of melvotra.util.theLinkedHashSet; resolves to java.util.LinkedHashSet when deserialized.
 */
public class theLinkedHashSet<V> extends LinkedHashSet<V> 
{
	private static final long serialVersionUID = 1L;
	
	private Object readResolve() throws ObjectStreamException 
	{ 
		return new LinkedHashSet<V>(this);
	}
}
