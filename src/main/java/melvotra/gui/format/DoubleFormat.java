/*
 * Parses and formats Double values by passing both directions to Global, while AFormat supplies
 * aliases such as the empty string mapping to null.
 */
package melvotra.gui.format;

import java.text.ParseException;

import melvotra.util.Global;

/**
 * Formatter for a double value.
 * 
 */
public class DoubleFormat extends AFormat<Double> {
    /*
     * (non-Javadoc)
     * 
     * @see melvotra.gui.format.AFormat#parse(java.lang.String)
     */
    protected Double parse(String s) throws ParseException {
        return Global.parseDouble(s);
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see melvotra.gui.format.AFormat#toString(java.lang.Object)
     */
    protected String toString(Double val) {
        return Global.format(val.doubleValue());
    }
}
