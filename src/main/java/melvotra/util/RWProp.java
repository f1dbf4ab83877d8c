package melvotra.util;

/**
 * A readable and writable property.
 */
public class RWProp<T> extends RProp<T>
{
    public RWProp(Object key, T defVal)
    {
        super(key, defVal);
    }
}
