package melvotra.gui;

import java.text.ParseException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Semaphore;

import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import melvotra.Intl;
import melvotra.util.Pair;
import melvotra.util.ValueRange;
import melvotra.util.theUtil;

/**
 * A generic TextField allowing user input of some type T.
 * 
 * Its main purpose is to allow any value to be represented as a string.
 * It can also take in a value range that will ensure the input
 * value is within a specified range.
 * 
 *
 * @param <T> the type of object this field holds
 */
public abstract class guiValueField<T> extends guiField {

  private T d_value;

  private ValueRange<T> d_range;

  private boolean d_modified;

  private DocumentListener d_modListener;

  private final Map d_specialValMap = new LinkedHashMap(1);

  private final Semaphore d_writeLock = new Semaphore(1);

  /**
   * Creates the string representation of the given value.
   * 
   * @param value value to format
   * 
   * @return The string representation of the given value.
   */
  protected abstract String format(T value);

  /**
   * Parses a value from the given string.
   * 
   * @param value The string to parse.
   * @return The value parsed from the given string.
   * @throws ParseException
   */
  public abstract T parse(String value) throws ParseException;

  /**
   * Gets an unchecked range whose limits include the given value.
   * 
   * @param value The value for the range to include.
   * @return An unchecked range whose limits include the given value.
   */
  protected abstract ValueRange<T> getUncheckedRange(T value);

  protected guiValueField() {
    // allow subclasses to create the value and range pair
  }

  public guiValueField(T value, ValueRange<T> range) {
    init(value, range);
  }

  /**
   * Registers one or more special values to point to a single value.
   * 
   * @param value The value to alias.
   * @param specialNames The names of the special values to add.
   */
  public void aliasValue(T value, String... specialNames) {
    for(String name : specialNames)
      addSpecialValue(name, value);
  }

  /**
   * Adds a special value with the given name.
   * 
   * <p>
   * Special values are pointers to actual values that allow for alias texts
   * a user should be able to enter. When such an alias is entered in the 
   * text field, it is automatically resolved to its actual value.
   * </p>
   * 
   * <p>
   * Because special values are added with a name, it is a good idea for a
   * value to define alias names different from its representative string.
   * </p>
   * 
   * @param name The name associated with this special value.
   * @param value The special value's actual value.
   * @return If old value exists associated with name, it is returned.
   *         null otherwise.
   */
  public T addSpecialValue(String name, T value) {
    return (T) d_specialValMap.put(name, value);
  }

  /**
   * Removes the special value associated with name, if it exists.
   * 
   * @param name The special value's name.
   * @return If the special value previously exists and was removed, it 
   *         is returned. null otherwise.
   */
  public T removeSpecialValue(String name) {
    return (T) d_specialValMap.remove(name);
  }

  /**
   * Gets the special value associated with name, if it exists.
   * 
   * @param name The name of the special value to get.
   * @return The special value associated with name, if it exists. null otherwise.
   */
  public T getSpecialValue(String name) {
    return (T) d_specialValMap.get(name);
  }

  protected void init(T value, ValueRange<T> range) {
    d_modified = false;
    setHorizontalAlignment(SwingConstants.LEFT);
    d_range = range;
    if(d_range == null)
      d_range = getUncheckedRange(value);
    setValue(value);
    d_modListener = new ModifyListener();
    getDocument().addDocumentListener(d_modListener);
  }

  /**
   * Returns whether the classes implementing this
   * class will convert any decimal separator (".")
   * in the string representation of the value to
   * the separator used by the current locale.
   */
  public boolean getConvertDecimalToLocaleSeparator() {
    return true;
  }

  @Override
  public String getText() {
    return super.getText().trim();
  }

  /**
   * This method uses the string representation of a value
   * to test if the current value is equal to a named
   * special value. 
   * If it is, the textfield sets its text to be equal to
   * that value's name. Otherwise, it just sets the text
   * to be the value's string representation. It then
   * sets the internal value tracker to the new value.
   * 
   * @param value the new value.
   * @see #format(Object) to see how value is converted to
   *      a string representation.
   */
  public void setValue(T value) {
    if(!d_writeLock.tryAcquire())
      return;

    try {
      boolean isSpecial = false;
      String text = "";
      for(Iterator iter = d_specialValMap.entrySet().iterator(); iter.hasNext();) {
        Map.Entry entry = (Map.Entry) iter.next();
        T curr = (T) entry.getValue();
        if(theUtil.equal(curr, value)) {
          isSpecial = true;
          text = (String) entry.getKey();
          break;
        }
      }

      if(!isSpecial) {
        assert (value != null && d_range.checkValue(value)) : "Value cannot be null and must lie in range.";
        text = format(value);
      }

      try {
        super.setText(text);
      } catch (IllegalStateException e) {
        return;
      }
      d_value = value;
      d_modified = false;
    } finally {
      d_writeLock.release();
    }
  }

  @Override
  public void setText(String text) {
    Pair val = getValue(text);
    if(val.v2 == null)
      setValue((T) val.v1);
  }

  /**
   * Gets the value represented by the given string.
   * Returns a pair of objects. 
   * 
   * The first object in the pair represents the value to return.
   * The second object in the pair either hold an exception thrown during parsing
   * or null if no error occurred.
   * 
   * @param text The string to parse.
   * @return A pair of objects. 
   *         The first object of which is the returned value.
   *         The second object of which represents an exception thrown during parsing or null.
   */
  protected Pair<T, Exception> getValue(String text) {
    if(d_specialValMap.containsKey(text)) {
      Object value = d_specialValMap.get(text);
      return new Pair(value, null);
    }

    try {
      Object value = parse(text);
      return new Pair(value, null);
    } catch (Exception e) {
      return new Pair(null, e);
    }
  }

  public T getValue() {
    return d_value;
  }

  public ValueRange<T> getValueRange() {
    return d_range;
  }

  public void setValueRange(ValueRange<T> range) {
    this.d_range = range;
    if(this.d_range == null)
      this.d_range = getUncheckedRange(d_value);
    setValue(d_range.clampValue(d_value));
  }

  protected ParseException getDefaultNumParseException() {
    String msg = Intl.intl("The entry \"%1$s\" is invalid. \n%2$s.");
    msg = String.format(msg, new Object[] { getText(), d_range.describeRange() });
    return new ParseException(msg, 0);
  }

  @Override
  public boolean validateData(boolean showError, boolean setData) {
    // see if text can be processed as a value instance
    Pair val = getValue(getText());
    // text cannot be processed as a value instance
    if(val.v2 != null) {
      if(showError) {
        showMessageBox(((Exception) val.v2).getLocalizedMessage(), true);
        requestFocusHack();
      }
      return false;
    }

    // a non-null value must lie within the range
    T inval = (T) val.v1;
    if(inval != null && !d_range.checkValue(inval)) {
      if(showError) {
        String msg = Intl.intl("The entry \"%1$s\" is out of range. \n%2$s.");
        msg = String.format(msg, new Object[] { getText(), d_range.describeRange() });
        showMessageBox(msg, true);
        requestFocusHack();
      }
      return false;
    }

    // text can be used safely
    if(setData) {
      // if field validated ok, update value to new one
      if(isModified()) {
        setValue(inval);
        setModified(true);
      }
    } else {
      this.d_value = inval;
    }
    return true;
  }

  @Override
  public boolean isModified() {
    return d_modified;
  }

  @Override
  public void setModified(boolean mod) {
    d_modified = mod;
  }

  public void setEmptyAllowed(boolean emptyAllowed) {
    if(emptyAllowed)
      addSpecialValue("", null);
    else
      removeSpecialValue("");
  }

  public boolean getEmptyAllowed() {
    return d_specialValMap.containsKey("");
  }

  public boolean isEmpty() {
    return getText().equals("");
  }

  // helper private classes

  private class ModifyListener implements DocumentListener {

    @Override
    public void changedUpdate(DocumentEvent e) {
      d_modified = true;
    }

    @Override
    public void insertUpdate(DocumentEvent e) {
      d_modified = true;
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
      d_modified = true;
    }
  }
}
