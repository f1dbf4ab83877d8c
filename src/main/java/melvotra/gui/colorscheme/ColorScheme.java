package melvotra.gui.colorscheme;

import java.awt.Color;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import melvotra.util.IPropertySet;
import melvotra.util.theUtil;

/**
 * A set of user configurable colors. Individual colors are associated with code
 * by a unique (String) key.
 */
public class ColorScheme implements Cloneable {
    private String d_name; // name of scheme
    /**
     * Insertion-ordered, so getColorNames() and store() list colors in the order they were first
     * set or loaded.
     */
    private Map<String, Color> d_colors; // color map
    
    /** Separator. */
    public static final String SEPARATOR = ".";
    
    /**
     * Create a new empty color scheme.
     */
    public ColorScheme(String name) {
        d_name = name;
        d_colors = new LinkedHashMap<>();
    }
    
    /**
     * Duplicate this scheme.
     */
    public Object clone(String name) {
        try {
            ColorScheme sch = (ColorScheme)super.clone();
            sch.d_name = name;
            // super.clone() would share the map, so the duplicate gets its own copy; the Color
            // objects themselves are shared.
            sch.d_colors = new LinkedHashMap<>(d_colors);
            return sch;
        } catch (CloneNotSupportedException err) {
            // The class implements Cloneable, so super.clone() is not expected to throw here.
            return null;
        }
    }
    
    /**
     * Retrieve name of this scheme.
     */
    public String getName() {
        return d_name;
    }
    
    /**
     * Write out summary of this scheme.
     */
    public String toString() {
        return "ColorScheme: " + getName() + " (" + d_colors.size() + " colors)";
    }
    
    /**
     * Retrieve a color.
     */
    public Color getColor(IPropertySet.Prop<Color> pc) {
        // The default is used only when the key is absent; a key explicitly set to null returns
        // null.
        return d_colors.getOrDefault(pc.key.toString(), pc.defVal);
    }
    
    /**
     * Set value of a color.
     */
    public void setColor(IPropertySet.Prop<Color> pc, Color color) {
        d_colors.put(pc.key.toString(), color);
    }
    
    /**
     * Retrieve names of all colors in this scheme.
     */
    public String[] getColorNames() {
        return theUtil.toArray(d_colors.keySet(), String.class);
    }
    
    /**
     * Retrieve all values associated with this scheme from a set of properties.
     * @param props Property set.
     * @param key	Top level name key
     */
    public void load(Properties props, String key) {
        // Only Properties.keys() entries are seen. Loading merges into the existing colors and
        // never clears them.
        for (Enumeration en = props.keys(); en.hasMoreElements();) {
            String prop = (String)en.nextElement();
            // is this a property for us?
            if (prop.startsWith(key)) {
                // The rest of the property name after the prefix becomes the color name, e.g.
                // prefix "sch." and property "sch.bg" gives "bg".
                String name = prop.substring(key.length());
                try {
                    // Color.decode accepts the "0x" form written by encodeColor; values it rejects
                    // are skipped.
                    Color c = Color.decode((String) props.get(prop));
                    d_colors.put(name, c);
                } catch (NumberFormatException err) {
                    // not a valid color value, skip it
                }
            }
        }
    }
    
    /**
     * Store all values associated with this scheme into a set of properties.
     * @param props Property set.
     * @param key	top level name key
     */
    public void store(Properties props, String key) {
        for (Map.Entry<String, Color> en : d_colors.entrySet()) {
            // The stored name is key, then scheme name, then ".", then color name.
            props.setProperty(key + d_name + SEPARATOR + en.getKey(), encodeColor(en.getValue()));
        }
    }
    
	/**
     * Retrieve color value as a hex encoded string.
     *@param color Color object to encode
     *@return 0x-prefixed hex string encoding of the rgb value of the color
     */
    private String encodeColor(Color color) { 
        // get integer value of color
        int rgb = (color.getRed() << 16) + (color.getGreen() << 8) + color.getBlue();
        // Alpha is dropped and there is no zero padding, e.g. Color(0, 18, 52) gives rgb 4660 and
        // "0x1234", which Color.decode reads back as the same color.
        return "0x" + Integer.toHexString(rgb);
    }
}
