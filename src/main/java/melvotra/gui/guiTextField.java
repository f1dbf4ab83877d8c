/*
 * Text field keeping a stored value apart from the text on screen. setValue and setText update
 * both. validateData checks the on-screen text and, when asked, stores it. isModified is true if
 * the sticky flag is set or the screen text differs from the stored value.
 */
package melvotra.gui;

import melvotra.Intl;

/**
 * Simple textfield control that checks for length limits.
 * Validation checks are not performed by default but can be enabled with
 * setRangeCheck.
 */
public class guiTextField extends guiField {
    /**
     * The last stored value, which isModified compares against the screen text.
     */
    private String d_value;
    private int d_minChars;
    private int d_maxChars;
    private boolean d_rangeCheck;
    private boolean d_modified;

    /**
     * Creates an empty text field.
     */
    public guiTextField() {
        init();

        setValue("");
    }

    public guiTextField(String value) {
        init();

        setValue(value);
    }

    private void init() {
        d_value = "";
        d_minChars = 0;
        d_maxChars = Integer.MAX_VALUE;
        d_rangeCheck = false;
        d_modified = false;

        setHorizontalAlignment(LEFT);
    }


    public void setValue(String value) {
        if(value == null) value = "";
        // Null becomes empty before the check, so with a minimum of 1 and range checking on,
        // setValue(null) throws.
        if(d_rangeCheck && !rangeCheck(value)) throw new IllegalArgumentException("Value out of range in guiTextField.setValue()");
        super.setText(value);
        d_value = value;
    }

    @Override
    public void setText(String value) {
        // Text set from code goes through setValue, so it counts as stored and does not mark the
        // field modified.
        setValue(value);
    }

    public String getValue() {
        return d_value;
    }

    @Override
    public boolean validateData(boolean bAlertUser, boolean bStore) {
        try {
            String strTemp = this.getText();
            // Throws only to reach the shared failure path in the catch.
            if(d_rangeCheck && !rangeCheck(strTemp)) throw new Exception();
            if(bStore) {
                // Sticky: it stays true even if the text is later changed back, until
                // setModified(false) clears it.
                if(!d_value.equals(strTemp)) d_modified = true; // if changed, set modified flag
                d_value = strTemp;
            }
            return true;
        } catch(Exception x) {
            if(bAlertUser) {
                // With range checking on, min 3 and max 10, an entry "ab" reports that it is
                // invalid and asks for 3 to 10 characters.
                String tmp = Intl.intl("The entry ")+"\"" + this.getText() + "\" " + Intl.intl("is invalid.");
                if(d_rangeCheck) {
                    tmp += "\nPlease enter an expression containing "+ d_minChars +" to " + d_maxChars + " characters.";
                }
                showMessageBox(tmp);
                requestFocusHack();
            }
            return false;
        }
    }

    private boolean rangeCheck(String value) {
        // do check
        if((value.length() < d_minChars) ||
           (value.length() > d_maxChars)) {
            return false;
        } else {
            return true;
        }
    }
    
    @Override
    public boolean isModified() {
        if(d_modified) return true;
        String t = this.getText();
        if(d_value.equals(t)) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void setModified(boolean modified) {
        // used to clear modification status
        d_modified = modified;
    }

    public void setMinChars(int min) {
        d_minChars = min;
    }

    public void setMaxChars(int max) {
        d_maxChars = max;
    }

    public void setRangeCheck(boolean rangeCheck) {
        d_rangeCheck = rangeCheck;
    }
    
}
