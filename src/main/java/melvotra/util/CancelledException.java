/*
 * Checked exception for a cancelled operation, with one shared instance for reuse.
 */
package melvotra.util;

/** Operation was cancelled */
public class CancelledException extends Exception
{
    public static final CancelledException INSTANCE = new CancelledException();
}
