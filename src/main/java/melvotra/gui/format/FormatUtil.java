package melvotra.gui.format;

import java.text.DecimalFormat;

import melvotra.Intl;

/**
 * Utility functions.
 * 
 */
public class FormatUtil {
    
    /**
     * Formats an error message describing the allowed min and max number of
     * elements in a list.
     */
    public static String formatLengthMessage(int minLength, int maxLength) { 
    	String message = "";
		// Checked first, so e.g. (3, 3) states an exact count rather than a range.
		if (minLength == maxLength) {
			message =
					String.format(Intl.intl("The list must contain %d elements."), minLength);
		} else if ((minLength > 0) && (maxLength < Integer.MAX_VALUE)) {
			message =
					String.format(Intl.intl("The list must contain at least %1$d and no more than %2$d elements."),
						minLength, maxLength);
		} else if (minLength > 0) {
			message = String.format(Intl.intl("The list must contain at least %d elements."), minLength);
		} else if (maxLength < Integer.MAX_VALUE) {
			message = String.format(Intl.intl("The list must not contain more than %d elements."), maxLength);
		}
    	// With no bound (min 0 or less, max Integer.MAX_VALUE) the message stays empty.
    	return message;
    }
    
    /**
     * Retrieve character used as a decimal separator by the current locale.
     */
    public static char getDecimalSeparator() {
    	// Reads the default locale on each call.
    	return ((DecimalFormat) DecimalFormat.getInstance()).getDecimalFormatSymbols().getDecimalSeparator();
    }


}
