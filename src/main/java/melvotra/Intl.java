package melvotra;

import melvotra.util.IntlPackage;

/**
 * Provides localisation for the Thunderhead Engineering core package.
 */
public class Intl
{
    private static final IntlPackage s_intl = new IntlPackage("melvotra.MelvotraIntl");

    /**
     * Looks up key in the "melvotra.MelvotraIntl" package shared by all callers.
     */
    public static String intl(String key)
    {
        return s_intl.getText(key);
    }
}
