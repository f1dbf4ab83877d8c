package melvotra.gui.format;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import melvotra.util.theUtil;

/**
 * Provides standardized complete formatter framework. 
 * Alias hooks and parsing results are defined here.
 */
public abstract class AFormat<T> extends Format implements IValueFormat<T>, Cloneable {
    /**
     * Insertion-ordered with the "" entry first; format() scans in this order, so earlier aliases
     * win.
     */
    private Map<String, T> d_aliases = newAliasMap(); // format aliases
    
    /**
     * Parse string "s". Throws error if invalid.
     */
    protected abstract T parse(String s) throws ParseException;
    
    /**
     *Format "val" as text.
     *@param val Value to format.
     *@return Formatted value.
     */
    protected abstract String toString(T val);
    
    //*-------------------------------------------------------------------------------------------
    //*
    //* Public methods
    //*
    //*-------------------------------------------------------------------------------------------
    
    public Format get() {
        return this;
    }
    
    /**
     * Produces a new map initialized to have an empty string as alias that maps to null.
     */
    private static <T> Map<String, T> newAliasMap() {
        Map<String, T> aliases = new LinkedHashMap<>();
        // "" maps to null, so blank input parses to null and null formats as "".
        aliases.put("", null);
        return aliases;
    }
    
    /**
     * Duplicate this format.
     */
    public AFormat<T> clone() {
        AFormat<T> form = (AFormat<T>) super.clone();
        // super.clone() is shallow; copying the map keeps aliases independent, while the values
        // stay shared.
        form.d_aliases = new LinkedHashMap<>(d_aliases);
        return form;
    }
    
    /**
     * Retrieve alias map.
     */
    public Map<String, T> getAliases() {
        // Read-only view of the current map. clearAliases() and setAliases() replace the map, so a
        // view taken earlier keeps the old aliases.
        return Collections.unmodifiableMap(d_aliases);
    }
    
    public void setAliases(Map<String, T> aliases) {
    	// The "" entry is recreated first; an "" key in the argument overrides its value.
    	d_aliases = newAliasMap();
    	d_aliases.putAll(aliases);
    } 
    
    /**
     * Define an alias, which maps to a value.
     */
    public void alias(T val, String... as) {
        for (String a : as)
            d_aliases.put(a, val);
    }
    
    /**
     * Remove an alias.
     */
    public void removeAlias(String a) {
	    // The "" entry can't be removed, only reset to null; put on an existing key keeps it
	    // first.
	    if (a.isEmpty()) {
	    	// keep the empty string in the map, but allow for a null value.
	    	d_aliases.put(a, null);
	    } else {
        	d_aliases.remove(a);
	    }
    }
    
    /**
     * Retrieve value associated with alias.
     */
    public T getAliasedValue(String alias) {
        return d_aliases.get(alias);
    }
    
    /**
     * Clear all aliases except for the mandatory one associated with the empty string that maps to null.
     */
    public void clearAliases() {
        d_aliases = newAliasMap();
    }
    
    /**
     * Format the object by first checking if it is aliased and then using the
     * {@link #toString(Object)} fallback if needed.
     */
    public StringBuffer format(Object val, StringBuffer buf, FieldPosition pos) {
    	

    	String as = null;
        // The first non-empty matching alias wins. A "" match is remembered but the scan
        // continues, e.g. {"" to null, "none" to null} formats null as "none".
        for (Map.Entry<String, T> en : d_aliases.entrySet()) {
            if (theUtil.equal(val, en.getValue())) {
                as = en.getKey(); // save key
                if (!theUtil.equal(as, ""))
                	break; // continue through list to try to find non-empty key
            }
        }
        // No alias matched, so the subclass formats the value.
        if (as == null)
            as = toString((T) val);
        // save string
        buf.append(as);
        // fill out position
        pos.setBeginIndex(0);
        pos.setEndIndex(as.length());

        return buf;
    }

    /**
     * Check str for aliases or an actual value whose <i>toString()</i> value
     * matches str.
     */
    public Object parseObject(String s) throws ParseException {
        // Trimmed before lookup, so "   " matches the "" alias.
        s = s.trim();
        if (d_aliases.containsKey(s))
            return d_aliases.get(s);
        else
            return parse(s);
    }
    
    public Object parseObject(String s, ParsePosition p) {
        try {
            String str = s.substring(p.getIndex()).trim();
            // see if string is aliased
            if (d_aliases.containsKey(str)) {
                // On success the whole remainder is consumed. On ParseException the index is left
                // alone and the error index is set, which marks failure.
                p.setIndex(s.length());
                return d_aliases.get(str);
            }
            // actual numerical value?
            Object val = parse(str);
            // advance index to end of string
            p.setIndex(s.length());
            return val; // return result of parse()
        } catch (ParseException err) {
            p.setErrorIndex(0);
            return null;
        }
    }
}
