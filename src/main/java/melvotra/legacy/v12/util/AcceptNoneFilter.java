package melvotra.legacy.v12.util;

import java.io.ObjectStreamException;
import java.io.Serializable;

/**
 * Legacy serialized form of melvotra.util.AcceptNoneFilter; resolves to Filters.rejectAll() when deserialized.
 */
public class AcceptNoneFilter implements Serializable {
	private static final long serialVersionUID = 1L;

	private Object readResolve() throws ObjectStreamException {
		return melvotra.util.Filters.rejectAll();
	}
}
