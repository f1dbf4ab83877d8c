package melvotra.gui;

import java.text.Format;
import java.util.function.Predicate;

/**
 * Formatted field holding a value of type T, accepted only if it passes the
 * filter (e.g. a ValueRange, whose description is the error message).
 * See ValueFields for the standard kinds.
 */
public class ValueField<T> extends guiFormattedFld<T> {
    public ValueField(Format format, Predicate<T> filter, boolean nullAllowed, T initialValue) {
        super(new Formatter<T>(format, filter, nullAllowed), initialValue);
    }
}
