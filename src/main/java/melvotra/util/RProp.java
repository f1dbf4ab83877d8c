/*
 * Binds a property key to the default returned when unset.
 */
package melvotra.util;

/**
 * A readable property.
 */
public class RProp<T> extends IPropertySet.Prop<T>
{
    public RProp(Object key, T defVal)
    {
        super(key, defVal);
    }
}
