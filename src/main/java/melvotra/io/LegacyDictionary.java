package melvotra.io;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Maps class names found in an old stream to the legacy classes that read them.
 * A class registered with version N is used for streams older than N; where several are
 * registered for one name, the first applicable one is used.
 */
public class LegacyDictionary
{
	private static final Map<String, Class<?>> s_primitives = new HashMap<>();
	static
	{
		for(Class<?> c : new Class<?>[] { boolean.class, byte.class, char.class, short.class, int.class, long.class, float.class, double.class, void.class })
			s_primitives.put(c.getName(), c);
	}

	private final int d_streamVersion;
	private final Map<String, List<Entry>> d_entries = new HashMap<>();

	public LegacyDictionary(int streamVersion)
	{
		d_streamVersion = streamVersion;
	}

	public void addLegClass(int version, String className, Class clazz)
	{
		d_entries.computeIfAbsent(className, k -> new ArrayList<>()).add(new Entry(version, clazz));
	}

	public Class resolveClass(String className) throws IOException, ClassNotFoundException
	{
		Class<?> cls = lookup(className);
		if(cls != null)
			return cls;

		// arrays of mapped classes, at any depth
		int dims = 0;
		while(className.charAt(dims) == '[')
			++dims;
		if(dims > 0 && className.charAt(dims) == 'L' && className.endsWith(";"))
		{
			cls = lookup(className.substring(dims+1, className.length()-1));
			if(cls != null)
			{
				// elements that readResolve to the current class of their old name go into an array of that class
				if(hasReadResolve(cls))
					try { return Class.forName(className, false, cls.getClassLoader()); } catch(ClassNotFoundException ex) {}
				for(int i = 0; i < dims; ++i)
					cls = cls.arrayType();
				return cls;
			}
		}

		cls = s_primitives.get(className);
		if(cls != null)
			return cls;

		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		if(loader == null)
			loader = LegacyDictionary.class.getClassLoader();
		return Class.forName(className, false, loader);
	}

	private static boolean hasReadResolve(Class<?> cls)
	{
		for(Class<?> c = cls; c != null; c = c.getSuperclass())
			try { c.getDeclaredMethod("readResolve"); return true; } catch(NoSuchMethodException ex) {}
		return false;
	}

	private Class<?> lookup(String className)
	{
		final List<Entry> entries = d_entries.get(className);
		if(entries != null)
		{
			for(Entry e : entries)
				if(d_streamVersion < e.version)
					return e.clazz;
		}
		return null;
	}

	private static class Entry
	{
		Entry(int version, Class<?> clazz)
		{
			this.version = version;
			this.clazz = clazz;
		}
		final int version;
		final Class<?> clazz;
	}
}
