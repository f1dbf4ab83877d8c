package melvotra.gui.colorscheme;

import java.awt.Color;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Set;

import melvotra.util.IPropertySet;
import melvotra.util.IdentityHashSet;
import melvotra.util.LinkedIdentityHashSet;

/**
 * Manages color schemes.
 * 
 * A Color Manager can hold multiple color schemes, only one of which is active at a time.
 * It fires ColorChangedEvents to all of its ColorChangedListeners.
 * 
 * 
 * 
 * @see ColorScheme
 * @see ColorChangedListener
 * @see ColorChangedEvent
 */
@SuppressWarnings({"unchecked"})
public class ColorMgr 
{
	private Hashtable d_schemes; 	//map of name/scheme pairs
    private ColorScheme d_currScheme;					//the current scheme
	private Set d_listeners;		//list of listeners
	private String d_prefix = DEFAULT_PREFIX;						//prefix for storing colors

	private static final String DEFAULT_PREFIX  = "Colors";
	private static final String CURR_SCHEME_KEY = "DefaultScheme";
	

	public ColorMgr() {
		d_schemes = new Hashtable();	    
	    d_listeners = new LinkedIdentityHashSet();
	}

    // ColorScheme Mgt
    //-------------------------------------------------------------------------------------------------

	/**
     * Helper method that adds the given scheme to the map of color schemes.
     * 
     * @param scheme The scheme to add.
     */
    private void putScheme(ColorScheme scheme) {
        d_schemes.put(scheme.getName(), scheme);
    }
    
    /**
     * Adds the given color scheme, replacing any scheme with the same name.
     * 
     * @param scheme The scheme to add.
     */
    public void addScheme(ColorScheme scheme) {
        putScheme(scheme);
    }
    
    /**
     * Removes the scheme with the given name if it exists.
     * 
     * @param name The name associated with the scheme to remove.
     */
    public void removeScheme(String name) {
        if (d_schemes.remove(name) == d_currScheme)
            d_currScheme = null;
        fireColorChangedEvent();        
    }
    
    /**
     * Sets the current ColorScheme by name.
     *  
     * @param name	The name of the scheme to set as the current scheme.
     */
    public void setCurrentColorScheme(String name) {
        ColorScheme scheme = (ColorScheme) d_schemes.get(name);
        if (scheme != null) {
            d_currScheme = scheme;
            fireColorChangedEvent();
        }
    }
    
    /**
     * Sets the current ColorScheme by object.
     * 
     * @param scheme	The ColorScheme to set as the current scheme.
     */
    public void setCurrentColorScheme(ColorScheme scheme) {
        if (scheme != null) {
            putScheme(scheme);
            d_currScheme = scheme;
            fireColorChangedEvent();
        }
    }

    /**
     * Gets the current ColorScheme.
     *
     * @return The currently active color scheme.
     */
    public ColorScheme getCurrentColorScheme() {
        return d_currScheme;
    }
    
    /**
     * Gets all available color schemes.
     * 
     * @return A list of all available color schemes.
     */
    public String[] getAvailableSchemes() {
        String[] ids = new String[d_schemes.size()];
        Enumeration e = d_schemes.keys();
        int i = 0;
        while(e.hasMoreElements()) {
            ids[i++] = (String) e.nextElement();
        }
        return ids;        
    }
    
	// Color getters and setters
	//-------------------------------------------------------------------------------------------------

	/**
	 * Gets the color for the given property in the current color scheme. If there is no
     * current scheme, the property's default value is returned.
	 * 
	 * @param prop The property to retrieve.
     * @return The color for the given property.
	 */
    public Color getColor(IPropertySet.Prop<Color> prop) {
        ColorScheme scheme = getCurrentColorScheme();
        if (scheme == null) {
            return prop.defVal;
        } else {
            return scheme.getColor(prop);
        }
    }
	
    /**
	 * Sets the color for the given property in the current scheme, if there is one.
	 * 
	 * @param prop The property to set.
	 * @param color The color to set.
	 */
    public void setColor(IPropertySet.Prop<Color> prop, Color color) {
        ColorScheme scheme = getCurrentColorScheme();
        if (scheme != null) {
            scheme.setColor(prop, color);
            fireColorChangedEvent();
        }
	}

	/**
	 * Sets the prefix that is prepended to each of this ColorMgr's properties
	 * when stored using store().
	 * 
	 * @param prefix The new prefix for this ColorMgr.
	 */
	public void setPrefix(String prefix) {
		d_prefix = prefix;
	}

	// ColorChanged stuff
	//-------------------------------------------------------------------------------------------------

	/**
	 * Adds a listener to ColorChanged events represented by the given listener object.
	 * If the listener is already registered, it is not registered again.
	 * 
	 * @param listener The listener to register.
	 */
	public void addColorChangedListener(ColorChangedListener listener) {
		d_listeners.add(listener);
	}

	/**
	 * De-registers a listener from ColorChanged events represented by the given listener object.
	 * 
	 * @param listener The listener to de-register.
	 */
	public void removeColorChangedListener(ColorChangedListener listener) {
		d_listeners.remove(listener);
	}
	
	/**
	 * Gets an immutable view of this ColorMgr's listeners.
	 * 
	 * @return An immutable collection.
	 */
	public Collection<ColorChangedListener> getListeners() {
		return Collections.unmodifiableCollection(d_listeners);
	}

	/**
	 * Calls fireColorChangedEvent(ColorChangedEvent) with a new ColorChanged object.
	 * 
	 * @see #fireColorChangedEvent(ColorChangedEvent)
	 */
	protected void fireColorChangedEvent() {
		fireColorChangedEvent(new ColorChangedEvent());
	}
	
	/**
	 * Fires a ColorChanged event.
	 * 
	 * @param e The event to fire.
	 * @see ColorChangedEvent
	 */
	protected void fireColorChangedEvent(ColorChangedEvent e) {
		for(Object listener : d_listeners){
			((ColorChangedListener) listener).colorChanged(e);
		}
	}

	// Load and store
	//-------------------------------------------------------------------------------------------------

	/**
	 * Loads all of the color manager's settings from the given properties object.
	 * 
	 * @param properties The properties to load this color manager from.
	 * @see #store(Properties)
	 */
	public void load(Properties properties) {
		Enumeration e = properties.keys();
		String prefix = d_prefix + ".";
		Set loadedSet = new IdentityHashSet();

		while(e.hasMoreElements()) {
			String key = (String) e.nextElement();
			if(key.startsWith(prefix)) {
				
				// get the color scheme name
				int i = prefix.length();
				i = key.indexOf(".", i + 1);
				if(i < 0) {
					continue;
				}
				String name = key.substring(prefix.length(), i);
				
				// look up (or create) color scheme
				ColorScheme cscheme = (ColorScheme) d_schemes.get(name);
				if(!loadedSet.contains(cscheme)) {
					if(cscheme == null) {
						cscheme = new ColorScheme(name);
					}
					cscheme.load(properties, prefix + name + "."); 
					if (cscheme.getColorNames().length > 0) {
						putScheme(cscheme);
						loadedSet.add(cscheme);
						System.out.println("Added scheme: " + cscheme.toString());
					}
				}
			}
		}

		// Set the current scheme
		String defaultKey = d_prefix + "." + CURR_SCHEME_KEY;
		String currScheme = properties.getProperty(defaultKey);
		if(currScheme != null) {
			ColorScheme cscheme = (ColorScheme)d_schemes.get(currScheme);
            if (cscheme != null) {
                d_currScheme = cscheme;
                fireColorChangedEvent();
            }
		}
	}
	
	/**
	 * Saves all of the ColorMgr's settings in the given properties object.
	 * 
	 * @param properties The properties object to save this ColorMgr 
	 * @see #load(Properties)
	 */
	public void store(Properties properties) {
	    for(ColorScheme scheme : (Collection<ColorScheme>) d_schemes.values())
			scheme.store(properties, d_prefix + ".");
	    if (d_currScheme != null) {
            String key = d_prefix + "." + CURR_SCHEME_KEY;
		    properties.setProperty(key, d_currScheme.getName());
	    }
	}
}
