package melvotra.util;

import java.util.HashMap;
import java.util.Map;

public class ClassLookup<ValT>
{
    private final Map<Class, ValT> d_map = new HashMap<>();
    private final boolean d_cacheLookups;

    /**
     * Container which stores objects which correspond to classes.
     * A lookup for a class that has no directly corresponding object is done
     * to find a corresponding super-class.
     */
    public ClassLookup()
    {
        this(true);
    }

    /**
     * Container which stores objects which correspond to classes.
     * A lookup for a class that has no directly corresponding object is done
     * to find a corresponding super-class.
     * @param cacheLookupResults if true, then the lookup method stores the result
     *        of looking up object(s) for an arbitrary class.
     */
    public ClassLookup(boolean cacheLookupResults)
    {
        d_cacheLookups = cacheLookupResults;
    }

    /**
     * Find a class or superclass' object
     * @param cls class to find a corresponding object of
     * @return object for <tt>cls</tt> or a super-class, if there is any
     */
    @SuppressWarnings("unchecked")
    public ValT find(Class cls)
    {
        // Uses containsKey rather than a null check, so a cached null (no class matched) also
        // skips the search.
        if(d_map.containsKey(cls))
            return d_map.get(cls);

        ValT val = (ValT)theUtil.findObjectForClass(d_map, cls);
        // The result is stored under cls itself, including null. A later add for a superclass does
        // not change results already cached for its subclasses.
        if(d_cacheLookups)
            d_map.put(cls, val);

        return val;
    }

    /**
     * Add a class => object mapping
     * @param cls class to store
     * @param obj object to map with key <tt>cls</tt>
     */
    public void add(Class cls, ValT obj)
    {
        d_map.put(cls, obj);
    }
}
