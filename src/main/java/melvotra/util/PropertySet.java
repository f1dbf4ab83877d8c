package melvotra.util;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A property set held in a map keyed by each property's key.
 */
public class PropertySet implements IPropertySet, Serializable
{
    private static final long serialVersionUID = 1L;

    private final Map<Object, Object> d_map;

    public PropertySet()
    {
        d_map = newMap();
    }

    /** @return the map that holds the values */
    protected Map<Object, Object> newMap()
    {
        return new HashMap<>();
    }

    @Override
    public <T> void set(Prop<T> prop, T value)
    {
        d_map.put(prop.key, value);
    }

    @Override
    public <T> boolean isDefined(Prop<T> prop)
    {
        return d_map.containsKey(prop.key);
    }

    @Override
    public <T> void remove(Prop<T> prop)
    {
        d_map.remove(prop.key);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T get(Prop<T> prop)
    {
        Object v = d_map.get(prop.key);
        return (v != null || d_map.containsKey(prop.key)) ? (T)v : prop.defVal;
    }

    /** @return number of defined properties */
    public int size()
    {
        return d_map.size();
    }
}
