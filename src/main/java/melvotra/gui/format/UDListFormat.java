package melvotra.gui.format;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.jscience.physics.units.Unit;

import melvotra.units.IUnitSrc;
import melvotra.units.UnitDouble;
import melvotra.util.Global;
import melvotra.util.IObservable;
import melvotra.util.IObserver;
import melvotra.util.ObservableProxy;

/**
 * Formatter for a list of UnitDoubles.
 * Outputs values as comma or semicolon (if decimal separator is comma) separated list.
 */
public class UDListFormat extends AFormat<UnitDouble[]> implements IObservable, IObserver {
    private final IUnitSrc d_displayUnit; // display unit type
    private final int d_minLen; // minimum list length
    /**
     * Both bounds are inclusive; the one-argument constructor gives 0 to Integer.MAX_VALUE, i.e.
     * unbounded.
     */
    private final int d_maxLen; // maximum list length
    
    private final ObservableProxy d_observable; // observable helper
    
    /**
     * Create a new formatter with unbounded length.
     */
    public UDListFormat(IUnitSrc utype) {
    	this(utype, 0, Integer.MAX_VALUE);
    }
    
    /**
     * Create a new formatter with user defined min and max length.
     */
    public UDListFormat(IUnitSrc utype, int min, int max) {
        // save bounds
    	d_minLen = min;
    	d_maxLen = max;
        // save unit type
        d_displayUnit = utype;
        // listen for unit type changes
        d_displayUnit.addObserver(this, true);
        // initialize observable helper
        d_observable = new ObservableProxy(this);
    }
    
    /* (non-Javadoc)
     * @see melvotra.util.IObservable#addObserver(melvotra.util.IObserver, boolean)
     */
    public void addObserver(IObserver ib, boolean w) {
        d_observable.addObserver(ib, w);
    }
    
    /* (non-Javadoc)
     * @see melvotra.util.IObservable#deleteObserver(melvotra.util.IObserver)
     */
    public void deleteObserver(IObserver ib) {
        d_observable.deleteObserver(ib);
    }
    
    public void update(IObservable ob, Object arg) {
        // Formatted text depends on the display unit, so a unit change flags this format as
        // changed.
        d_observable.setChanged(true);
    }
    
    /* (non-Javadoc)
     * @see melvotra.gui.format.AFormat#parse(java.lang.String)
     */
    protected UnitDouble[] parse(String s) throws ParseException {
    	// Values written without a unit take the display unit.
    	Unit defUnit = d_displayUnit.getUnit();
        List<UnitDouble> list = new ArrayList<>();
        // create tokenizer to extract values
        char separator = getCoordSeparator();
        // Spaces and the separator are both delimiters, so "1 ft, 2 ft" yields tokens "1", "ft",
        // "2", "ft"; empty tokens are dropped.
        StringTokenizer tok = new StringTokenizer(s, " " + separator);
        // read into list
        List<String> vals = new ArrayList<>(tok.countTokens());
        while (tok.hasMoreTokens()) {
            String val = tok.nextToken().trim();
            vals.add(val);
        }
        
        // iterate over items and parse
        int i = 0;
        while (i < vals.size()) {
        	String val = vals.get(i);
        	// Try this token with the next one first; if the pair doesn't parse, parse the token
        	// alone.
        	if (i < (vals.size() - 1)) {
        		try {
        			// some units might be written in the form of "1.0 ft" or "7.00 in"
        			// so first try combining val with the next token.  if parse fails, try standard parsing.
					String nextVal = vals.get(i + 1);
					UnitDouble ud = Global.parseUnitDouble(val + " " + nextVal, defUnit);
					i += 2;
					list.add(ud);
					continue;
				} catch (ParseException e1) {
					// nothing to worry about. try standard parsing
				}
        	}
        	
            // A token that parses neither way throws ParseException out of parse().
            list.add(Global.parseUnitDouble(val, defUnit));
            i++;
        }
        
        // Length is checked only after every value parsed, with offset 0.
        if ((list.size() < d_minLen) || (list.size() > d_maxLen)) {
        	String message = FormatUtil.formatLengthMessage(d_minLen, d_maxLen);
            throw new ParseException(message, 0);
        }
        // create array
        return list.toArray(new UnitDouble[list.size()]);
    }
    
    /* (non-Javadoc)
     * @see melvotra.gui.format.AFormat#toString(java.lang.Object)
     */
    protected String toString(UnitDouble[] uds) {
        Unit defUnit = d_displayUnit.getUnit();
        StringBuffer buf = new StringBuffer();
        // Same separator as parse(), so formatted output reads back while the locale is unchanged.
        char separator = getCoordSeparator();
        // convert into string
        for (int i = 0; i < uds.length; i++) {
            // need separator?
            if (i != 0)
                buf.append(separator + " ");
            UnitDouble ud = uds[i];
            // With no display unit, each value keeps its own unit.
            Unit u = defUnit != null ? defUnit : ud.getUnit();
            buf.append(Global.format(ud.getValue(u), u));
        }
        return buf.toString();
    }
    
    /**
     * Determine the appropriate delimiter to use when parsing and formatting a list of UnitDoubles.
     * e.g. if the decimal separator is a comma, then return a semicolon as the delimiter; otherwise, return a comma.
     */
    private static char getCoordSeparator() {
        // E.g. a locale with a decimal comma gets ';' so "1,5" stays one number.
        return (FormatUtil.getDecimalSeparator() == ','  ? ';' : ',');
    }

}
