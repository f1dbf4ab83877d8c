package melvotra.util;

/**
 * An object that may be identified by a key.
 */
public interface Keyable
{

    /**
     * Returns the key or null if the object has not been assigned a key.
     */
    public Integer getKey();
}
