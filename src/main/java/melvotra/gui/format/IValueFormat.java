package melvotra.gui.format;

import java.text.Format;

/**
 * Formatter interface.
 */
public interface IValueFormat<T> {
    
    /**
     * Define an alias, which maps to a value.
     */
    public void alias(T val, String... aliases);
    
    /**
     * Remove an alias.
     */
    public void removeAlias(String alias);
    
    /**
     * Retrieve value associated with alias.
     */
    public T getAliasedValue(String alias);
    
    /**
     * Get the underlying format object.
     */
    public Format get();
}
