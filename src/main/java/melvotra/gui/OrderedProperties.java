/*
 * A Properties copy whose keys() enumeration is in sorted order, so code that walks keys() sees
 * them sorted. The constructor passes the source as defaults and also copies each of its entries
 * in directly.
 */
package melvotra.gui;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

class OrderedProperties extends Properties {

    public OrderedProperties(Properties props) {
        super(props);
        
        for (Enumeration<?> e = props.keys(); e.hasMoreElements();) {
            // Every key in the source must be a String, or this cast throws ClassCastException.
            String key = (String) e.nextElement();
            put(key, props.get(key));
        }
    }

    @Override
    public Enumeration keys() {
        // Only this table's own entries are collected; size() counts them, which keeps the array
        // exactly full.
        Object[] keyArray = new Object[size()];
        Enumeration keysEnum = super.keys();
        for (int j = 0; keysEnum.hasMoreElements(); j++) {
            keyArray[j] = keysEnum.nextElement();
        }

        // Sort the keys
        Arrays.sort(keyArray);

        // Return an enumeration for sorted keys
        Vector orderedKeys = new Vector(size());
        for (int i = 0; i < size(); i++) {
            orderedKeys.add(keyArray[i]);
        }
        return orderedKeys.elements();
    }
}
