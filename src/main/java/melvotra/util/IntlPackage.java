package melvotra.util;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Provides internationalization services to Java.
 * 
 * Implementation note: the ResourceBundle that is held by
 * this object is cached system-wide, so multiple threads
 * will be able to share ResourceBundle objects.
 *
 */
public class IntlPackage
{
    /** Gets text for current locale. */
    private final ResourceBundle d_localBndl;


    /**
     * Create a new IntlPackage from a resource bundle name.
     * It builds the resource name based on the system's current locale.
     * 
     * If it is unable to find the correct resource bundle,
     * it will:
     * - if the current language is English, quietly do nothing
     * - else print a warning to stderr
     * and fall back to treating arguments as raw strings.
     */
    public IntlPackage(String resBundleName)
    {
        ResourceBundle bndl;
        try
        {
            // The locale is read once here, so a later change of the default locale does not
            // affect this object. Only the system class loader is searched.
            bndl = ResourceBundle.getBundle(resBundleName, Locale.getDefault(),
                ClassLoader.getSystemClassLoader());
        }
        catch (MissingResourceException ex1)
        {
            // For English locales a missing bundle is silent, and keys are then returned as the
            // text.
            if (!Locale.getDefault().getLanguage().equals(
                Locale.ENGLISH.getLanguage()))
            {
                System.err.println("[4189] " + ex1.getMessage());
            }
            // A null bundle makes getText return every key unchanged.
            bndl = null;
        }

        d_localBndl = bndl;
    }

    /** Returns the ResourceBundle this object is using as a backend.
     *  Possibly null, if there is no resource bundle. */
    public ResourceBundle getResourceBundle() { return d_localBndl; }

    /**
     * Gets the internationalized string for the given key.
     * Searches for <resourceKey> in resource bundle specified in constructor.
     * If key is not found (or no resource bundle was specified),
     * will return <resourceKey> to be used as raw text.
     */
    public String getText(String resourceKey)
    {
        // The bundle was not found at construction.
        if (d_localBndl == null)
        {
            return resourceKey;
        }
        try
        {
            // A key missing from the bundle falls back to the key itself, just as a missing bundle
            // does.
            return d_localBndl.getString(resourceKey);
        } catch ( MissingResourceException ex)
        {
            return resourceKey;
        }
    }
}
