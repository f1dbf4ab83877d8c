/*
 * Extends JFormattedTextField with a red error border, select-all on keyboard focus, a right-click
 * edit menu and three property-change channels for value change, commit and cancel. Typed text is
 * parsed by the nested Formatter, which adds a null check and a predicate filter on top of
 * InternationalFormatter, and the nested Verifier runs that same parse for focus checks and for
 * validateData. Any formatter factory set on the field ends up wrapped in the nested
 * FormatterFactory, which applies the commit-on-valid-edit flag to each formatter it hands out.
 * Listeners subscribe through bit masks of VAL_COMMIT, VAL_CANCEL and VAL_CHANGE, which map onto
 * the property names "commit", "cancel" and "value". The modified flag is set by a real value
 * change and cleared only through setModified.
 */
package melvotra.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.Format;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.DefaultFormatter;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.InternationalFormatter;

import melvotra.Intl;
import melvotra.util.Filters;
import melvotra.util.IObservable;
import melvotra.util.IObserver;
import melvotra.util.theUtil;

/** Extension to Swing's JFormattedTextField providing additional listeners, 
 * better input validation and error highlighting */
public class guiFormattedFld<T> 
        extends JFormattedTextField 
        implements Modifiable, Validateable {

    /**
     * Bit masks for addValueListener and its siblings; they can be OR-ed, e.g. VAL_COMMIT |
     * VAL_CHANGE is 5 and covers both the "commit" and the "value" property.
     */
    public static final int VAL_COMMIT = ValueAction.COMMIT.id;
    public static final int VAL_CANCEL = ValueAction.CANCEL.id;
    public static final int VAL_CHANGE = ValueAction.CHANGE.id;

    // private data
    private boolean d_selectAll;
    /**
     * Set by the VAL_CHANGE listener installed in init whenever a change brings a different value;
     * only setModified clears it.
     */
    private boolean d_modified;
    /**
     * Switch behind setSelectAllOnFocus; processFocusEvent selects all only when this and
     * d_selectAll are both true.
     */
    private boolean d_selectAllOnFocusEnabled;
    /**
     * Non-null exactly while highlight-on-error is on, so getHightlightOnError reads it as the
     * flag, and keeping the instance lets setHighlightOnError remove that same listener later.
     */
    private PropertyChangeListener d_highlightOnErrorListener;

    // keys of the right-click menu actions
    private static final String CUT = DefaultEditorKit.cutAction;
    private static final String COPY = DefaultEditorKit.copyAction;
    private static final String PASTE = DefaultEditorKit.pasteAction;
    /**
     * Keys for the two actions that are not editor-kit actions; all five keys index
     * d_rightClickMenuActions.
     */
    private static final String DELETE_SELECTION = "delete-selection";
    private static final String SELECT_ALL = "select-all";

    /**
     * Both are built together on the first getRightClickMenu call and stay null until then.
     */
    private Map<Object, Action> d_rightClickMenuActions;
    private JPopupMenu d_rightClickMenu;

    /**
     * Plain Enter and Escape, compared in processKeyBinding to add a forced re-set and a cancel
     * notification after the normal binding has run.
     */
    private static final KeyStroke s_commitKS = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
    private static final KeyStroke s_cancelKS = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);

    // constructors
    public guiFormattedFld(Format format, T initialValue) {
        // Wraps the Format in a Formatter with no filter and nulls disallowed, then in a
        // DefaultFormatterFactory.
        this(new Formatter<T>(format), initialValue);
    }

    public guiFormattedFld(Formatter<T> formatter, T initialValue) {
        this(new DefaultFormatterFactory(formatter), initialValue);
    }

    public guiFormattedFld(AbstractFormatterFactory factory, T initialValue) {
        // The base factory is wrapped in a FormatterFactory with commit-on-valid-edit off, so the
        // cast in getFormatterFactory holds from construction on.
        super(new FormatterFactory(factory, false));
        init(initialValue);
    }

    // local init
    private void init(T initialValue) {
        // inits
        d_selectAll = true;
        d_selectAllOnFocusEnabled = true;
        d_highlightOnErrorListener = null;

        // set gui stuff
        Dimension size = getPreferredSize();
        // Fixes the preferred width at 90 pixels while keeping the look-and-feel's height.
        setPreferredSize(new Dimension(90, size.height));
        setHorizontalAlignment(LEFT);
        // The verifier starts with yield-focus-on-error on, so an invalid edit does not trap focus
        // in the field.
        setInputVerifier(new Verifier<T>(true));

        // add a mouse listener for a right click menu and for detecting 
        // if the cause for focus was differentiated from a mouse click
        addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                // A press clears d_selectAll so the focus gain caused by this click does not
                // select the whole text; processFocusEvent sets it back to true on the next
                // permanent focus loss.
                d_selectAll = false;
                maybeShowPopup(e);
            }

            // Both press and release are checked because isPopupTrigger is platform-dependent and
            // reports the trigger on either one.
            public void mouseReleased(MouseEvent e) {
                maybeShowPopup(e);
            }

            private void maybeShowPopup(MouseEvent e) {
                Component component = e.getComponent();
                // A disabled field never shows the menu.
                if (component.isEnabled() && e.isPopupTrigger()) {
                    JPopupMenu menu = getRightClickMenu();
                    menu.setLocation(e.getPoint());
                    menu.show(component, e.getX(), e.getY());
                }
            }
        });

        // update the modified state
        addValueListener(VAL_CHANGE, event -> {
            // Only a real change marks the field modified; re-setting an equal value, as the Enter
            // handling in processKeyBinding does, leaves the flag alone.
            if (!theUtil.equal(event.getOldValue(), event.getNewValue())) {
                d_modified = true;
            }
        });

        // Installs the editValid listener and applies the border that matches the current text.
        setHighlightOnError(true);

        // On a permanent focus loss Swing commits text that parses and keeps invalid text as it
        // is, without changing the value.
        setFocusLostBehavior(JFormattedTextField.COMMIT);

        // set the initial value, trigger showing the error (if needed),
        // reset the modified state
        setValue(initialValue);
        // Must follow setValue, because setting the initial value fires the value change that the
        // listener above turns into a modified flag.
        setModified(false);
    }

    // other events

    /** Tries to commit any edits to the value using the format.
     @exception ParseException Thrown if there is an error parsing the edit
        into a value.*/
    public void commitEdit() throws ParseException {
        // Super parses the text and sets the value, firing "value" if it changed; a ParseException
        // leaves the value alone and skips the commit notification. That notification uses false
        // and true as old and new values, so it is never suppressed as a no-op and fires after
        // every successful commitEdit, even when the value is unchanged.
        try {
            super.commitEdit();
        } catch (ParseException e) {
            throw e;
        }

        // Trigger a commit property change if the commit succeeded.
        firePropertyChange(ValueAction.COMMIT.name, false, true);
    }

    // formatter related stuff

    public Format getFormat() {
        // These accessors act only on the nested Formatter; with any other formatter the getters
        // return null, Filters.acceptAll() or true, and the setters do nothing.
        return getFormatter() instanceof Formatter ? ((Formatter) getFormatter()).getFormat() : null;
    }

    public Predicate<T> getFilter() {
        return getFormatter() instanceof Formatter ? ((Formatter) getFormatter()).getFilter() : Filters.acceptAll();
    }

    public void setFilter(Predicate<T> filter) {
        if (getFormatter() instanceof Formatter) {
            ((Formatter) getFormatter()).setFilter(filter);
        }
    }

    public boolean getNullAllowed() {
        return getFormatter() instanceof Formatter ? ((Formatter) getFormatter()).d_nullAllowed : true;
    }

    public void setNullAllowed(boolean nullsAllowed) {
        if (getFormatter() instanceof Formatter) {
            ((Formatter) getFormatter()).setNullAllowed(nullsAllowed);
        }
    }

    public void setHighlightOnError(boolean highlightOnError) {
        // Turning it on twice keeps a single listener, and in both branches the border is
        // recomputed at the end so it matches the new setting at once.
        if (highlightOnError) {
            // Add the listener.
            if (d_highlightOnErrorListener == null) {
                d_highlightOnErrorListener = new PropertyChangeListener() {
                    public void propertyChange(PropertyChangeEvent evt) {
                        updateValidState();
                    }
                };
                // JFormattedTextField fires "editValid" when the parseability of the current text
                // flips, which keeps the red border in step with typing.
                addPropertyChangeListener("editValid", d_highlightOnErrorListener);
            }
        } else if (d_highlightOnErrorListener != null) {
            // Remove the listener.
            removePropertyChangeListener("editValid", d_highlightOnErrorListener);
            d_highlightOnErrorListener = null;
        }

        updateValidState();
    }

    public boolean getHightlightOnError() {
        return d_highlightOnErrorListener != null;
    }

    protected void processFocusEvent(FocusEvent e) {
        super.processFocusEvent(e);

        // Temporary focus changes are ignored, so they neither re-arm nor trigger select-all.
        if (e.isTemporary()) {
            return;
        }

        if (e.getID() == FocusEvent.FOCUS_LOST) {
            // Re-arms select-all so the next focus gain selects the text, unless a mouse press
            // clears the flag first.
            d_selectAll = true;
        } else if (d_selectAllOnFocusEnabled && d_selectAll) {
            selectAll();
        }
    }

    protected void updateValidState() {
        // The border is red only while highlighting is on and the text does not parse.
        if (getHightlightOnError() && !isEditValid()) {
            // highlight error
            Border border = getBorder();
            // The instanceof checks stop the border from being wrapped twice and make removal
            // restore exactly the border that was wrapped.
            if (!(border instanceof InvalidBorder)) {
                setBorder(new InvalidBorder(border));
            }
        } else {
            // remove highlight
            Border border = getBorder();
            if (border instanceof InvalidBorder) {
                setBorder(((InvalidBorder)border).getInsideBorder());
            }
        }
    }

    public void setSelectAllOnFocus(boolean selectAllOnFocus) {
        d_selectAllOnFocusEnabled = selectAllOnFocus;
    }

    public boolean getSelectAllOnFocus() {
        return d_selectAllOnFocusEnabled;
    }

    public void setYieldFocusOnError(boolean yieldFocusOnError) {
        // Delegates to the Verifier; the cast in getInputVerifier relies on setInputVerifier
        // accepting only Verifier instances.
        getInputVerifier().setYieldFocusOnErrorEnabled(yieldFocusOnError);
    }

    public boolean getYieldFocusOnError() {
        return getInputVerifier().isYieldFocusOnErrorEnabled();
    }

    public void setDefaultCommand(final Consumer<? super ActionEvent> command) {
        // The binding goes in the WHEN_ANCESTOR_OF_FOCUSED_COMPONENT map, which Swing consults
        // only after the WHEN_FOCUSED map, so the field's own Enter handling gets the key first
        // and the command runs only when that does not consume it.
        getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
                                                 "defaultCommand");
        getActionMap().put("defaultCommand", new AbstractAction() {
public void actionPerformed(ActionEvent ae) {
    command.accept(ae);
}

        });
    }

    public void setCommitOnValidEdit(boolean commitOnValidEdit) {
        // Does nothing when no factory is installed.
        FormatterFactory factory = getFormatterFactory();
        if (factory != null) {
            factory.setCommitOnValidEdit(this, commitOnValidEdit);
        }
    }

    public boolean getCommitOnValidEdit() {
        return getFormatterFactory().d_commitOnValidEdit;
    }

    public void addValueChangeListener(PropertyChangeListener listener) {
        addValueListener(VAL_CHANGE, listener);
    }

    public void removeValueChangeListener(PropertyChangeListener listener) {
        removeValueListener(VAL_CHANGE, listener);
    }

    public PropertyChangeListener[] getValueChangeListeners() {
        return theUtil.toArray(
                getValueListeners(VAL_CHANGE), PropertyChangeListener.class);
    }

    public void addValueCommitListener(PropertyChangeListener listener) {
        addValueListener(VAL_COMMIT, listener);
    }

    public void removeValueCommitListener(PropertyChangeListener listener) {
        removeValueListener(VAL_COMMIT, listener);
    }

    public PropertyChangeListener[] getValueCommitListeners() {
        return theUtil.toArray(
                getValueListeners(VAL_COMMIT), PropertyChangeListener.class);
    }

    /**
     * Maps a property name back to its bit, e.g. "value" gives 4 and "commit" gives 1, and any
     * other name gives -1; a listener registered under several bits can pass evt.getPropertyName()
     * here to tell them apart.
     */
    public static int getValueChangeId(String propertyName) {
        for (ValueAction valueAction : ValueAction.values()) {
            if (propertyName.equals(valueAction.name)) {
                return valueAction.id;
            }
        }
        return -1;
    }

    public void addValueListener(int valueAction, PropertyChangeListener listener) {
        for (ValueAction each : ValueAction.values()) {
            // Each bit is tested separately, so a mask of 3 adds the listener under both "commit"
            // and "cancel"; bits other than 1, 2 and 4 are ignored.
            if ((valueAction & each.id) == each.id) {
                addPropertyChangeListener(each.name, listener);
            }
        }
    }

    /**
     * Uses the same mask rule as addValueListener, so removing with the mask used for adding
     * detaches the listener from every property it was added to.
     */
    public void removeValueListener(int valueAction, PropertyChangeListener listener) {
        for (ValueAction each : ValueAction.values()) {
            if ((valueAction & each.id) == each.id) {
                removePropertyChangeListener(each.name, listener);
            }
        }
    }

    public Collection<PropertyChangeListener> getValueListeners(int valueAction) {
        List<PropertyChangeListener> listeners = new ArrayList<PropertyChangeListener>();
        for (ValueAction each : ValueAction.values()) {
            if ((valueAction & each.id) == each.id) {
                // A listener registered under several selected properties appears once per
                // property in the result.
                listeners.addAll(Arrays.asList(getPropertyChangeListeners(each.name)));
            }
        }
        return listeners;
    }

    // right-click menu stuff

    /**
     * Returns the right-click menu for this text field, with the enabled
     * states of its actions updated.
     *
     * @return The right-click menu, which will be initialized upon first
     * request.
     */
    private JPopupMenu getRightClickMenu() {
        // Create the right click menu and corresponding actions.
        if (d_rightClickMenu == null) {
            // Built once and kept; the actions are stored by key so the enable states below can be
            // recomputed each time the menu opens.
            d_rightClickMenu = new JPopupMenu();
            d_rightClickMenuActions = new HashMap<Object, Action>();
            // The editor-kit actions find their target through TextAction, which for a menu item
            // is the most recently focused text component rather than this field by reference.
            Action cutAction = new DefaultEditorKit.CutAction();
            cutAction.putValue(Action.NAME, Intl.intl("Cut"));
            cutAction.putValue(Action.SMALL_ICON, guiUtil.loadTeciIcon("Cut16.gif"));
            Action copyAction = new DefaultEditorKit.CopyAction();
            copyAction.putValue(Action.NAME, Intl.intl("Copy"));
            copyAction.putValue(Action.SMALL_ICON, guiUtil.loadTeciIcon("Copy16.gif"));
            Action pasteAction = new DefaultEditorKit.PasteAction();
            pasteAction.putValue(Action.NAME, Intl.intl("Paste"));
            pasteAction.putValue(Action.SMALL_ICON, guiUtil.loadTeciIcon("Paste16.gif"));
            // Delete and Select All are defined here because they call this field's own
            // replaceSelection and selectAll.
            Action deleteAction = new AbstractAction(Intl.intl("Delete")) {
                @Override
                public void actionPerformed(ActionEvent e) {
                    replaceSelection("");
                }
            };
            deleteAction.putValue(Action.SMALL_ICON, guiUtil.loadTeciIcon("Delete16.gif"));
            AbstractAction selectAllAction = new AbstractAction(Intl.intl("Select All")) {
                @Override
                public void actionPerformed(ActionEvent e) {
                    selectAll();
                }
            };
            d_rightClickMenuActions.put(CUT, cutAction);
            d_rightClickMenuActions.put(COPY, copyAction);
            d_rightClickMenuActions.put(PASTE, pasteAction);
            d_rightClickMenuActions.put(DELETE_SELECTION, deleteAction);
            d_rightClickMenuActions.put(SELECT_ALL, selectAllAction);
            d_rightClickMenu.add(cutAction);
            d_rightClickMenu.add(copyAction);
            d_rightClickMenu.add(pasteAction);
            d_rightClickMenu.add(deleteAction);
            d_rightClickMenu.addSeparator();
            d_rightClickMenu.add(selectAllAction);
        }

        // Update the menu item enably states.
        String selectedText = getSelectedText();
        // Cut, paste and delete need a field that is both enabled and editable; copy needs only a
        // selection.
        boolean editable = isEnabled() && isEditable();
        d_rightClickMenuActions.get(CUT).setEnabled(selectedText != null && editable);
        d_rightClickMenuActions.get(COPY).setEnabled(selectedText != null);
        d_rightClickMenuActions.get(PASTE).setEnabled(editable);
        d_rightClickMenuActions.get(DELETE_SELECTION).setEnabled(selectedText != null && editable);
        // Select All is on only for text that is not already fully selected: with text "abc" and
        // "ab" selected it is enabled, while with "abc" selected or with empty text it is
        // disabled.
        d_rightClickMenuActions.get(SELECT_ALL).setEnabled(!getText().isEmpty()
                && (selectedText == null || selectedText.length() < getText().length()));

        return d_rightClickMenu;
    }

    @SuppressWarnings("unchecked")
    public T getValue() {
        // Unchecked cast; the runtime type is whatever the formatter's parse or the caller's
        // setValue produced.
        return (T) super.getValue();
    }

    public boolean isEmpty() {
        // Whitespace-only text counts as empty, regardless of the committed value.
        return getText().trim().equals("");
    }

    public boolean isModified() {
        return d_modified;
    }

    public void setModified(boolean modified) {
        d_modified = modified;
    }

    // handle some events differently than normal
    protected boolean processKeyBinding(KeyStroke keyStroke, KeyEvent event, int condition, boolean pressed) {
        // The normal binding runs first, and the extra steps follow only when it consumed the key.
        boolean retValue = super.processKeyBinding(keyStroke, event, condition, pressed);
        // Enter with parseable text re-sets the value now held, which reformats the text, and then
        // selects it.
        if (retValue && keyStroke.equals(s_commitKS) && isEditValid()) {
            // on an "enter", force a commit
            setValue(getValue());
            selectAll();
        } else if (retValue && keyStroke.equals(s_cancelKS)) {
            // on "escape", force a cancel (revert)
            selectAll();
            // The cancel event fires with false to true so it is never dropped as a no-op; Swing's
            // own Escape binding has already reverted the text.
            firePropertyChange(ValueAction.CANCEL.name, false, true);
        }
        return retValue;
    }

    protected void processKeyEvent(KeyEvent e) {
        super.processKeyEvent(e);
    }

    // validation
    public boolean validateData(boolean showErrorDialog, boolean commitOnValidData) {
        try {
            // check parses the text with the current formatter without storing the result, so a
            // ParseException from it or from commitEdit lands in the catch.
            getInputVerifier().check(this);
            if (commitOnValidData) {
                commitEdit();
            }
            return true;
        } catch (ParseException ex) {
            if (showErrorDialog) {
                // Passing true makes the dialog suspend the focus listeners and keep the invalid
                // text while it is open.
                showMessageBox(ex.getLocalizedMessage(), true);
            }
            if (commitOnValidData) {
                // Focus is pulled back only when a commit was requested, so a pure check leaves
                // focus where it is.
                requestFocusHack();
            }
            return false;
        }
    }

    protected void showMessageBox(String message) {
        showMessageBox(message, false);
    }

    protected void showMessageBox(String message, boolean requestFocusOnClose) {
        int focusLostBehavior = getFocusLostBehavior();
        FocusListener[] listeners = null;

        if (requestFocusOnClose) {
            // PERSIST keeps the edited text when the modal dialog takes focus away, and removing
            // the focus listeners stops them from reacting to that loss and to the regain.
            setFocusLostBehavior(JFormattedTextField.PERSIST);
            listeners = getFocusListeners();
            for (FocusListener listener : listeners) {
                removeFocusListener(listener);
            }
        }
        // The dialog is parented on the window holding the field; when there is none,
        // getAncestorOfClass gives null and showMessageDialog falls back to a default frame.
        JOptionPane.showMessageDialog((Window) SwingUtilities.getAncestorOfClass(
                Window.class, this), message, Intl.intl("Invalid Entry"),
                JOptionPane.WARNING_MESSAGE);
        if (requestFocusOnClose) {
            // Listeners go back in the order getFocusListeners returned them, then the saved
            // focus-lost behavior is restored.
            for (FocusListener listener : listeners) {
                addFocusListener(listener);
            }
            setFocusLostBehavior(focusLostBehavior);
        }
    }

    protected void requestFocusHack() {
        // The focus request is queued behind the events already pending, such as the focus changes
        // from closing the dialog, so those do not undo it.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                requestFocus();
            }
        });
    }

    // input verification overrides
    public final void setInputVerifier(InputVerifier inputVerifier) {
        // A verifier that is not a Verifier is dropped without notice, which keeps the cast in
        // getInputVerifier valid for verifiers set here; final so subclasses cannot bypass the
        // check.
        if (!(inputVerifier instanceof Verifier)) {
            return;
        }
        setInputVerifier((Verifier<T>) inputVerifier);
    }

    public void setInputVerifier(Verifier<T> inputVerifier) {
        super.setInputVerifier(inputVerifier);
    }

    public Verifier<T> getInputVerifier() {
        return (Verifier<T>) super.getInputVerifier();
    }

    // formatter overrides
    public AbstractFormatter getFormatter() {
        return super.getFormatter();
    }

    public void setFormatter(Formatter formatter) {
        // The DefaultFormatterFactory is further wrapped by setFormatterFactory.
        setFormatterFactory(new DefaultFormatterFactory(formatter));
    }

    /**
     * If the given factory is not a FormatterFactory, this copies the
     * existing factory's properties, replaces its base factory with the
     * given one, and wraps it up again.
     */
    public void setFormatterFactory(AbstractFormatterFactory newFactory) {
        // A FormatterFactory is installed as given; anything else is wrapped, cloning the current
        // wrapper when there is one so its commit-on-valid-edit setting carries over, otherwise
        // starting with it off.
        if (!(newFactory instanceof FormatterFactory)) {
            FormatterFactory standardFactory = getFormatterFactory();
            newFactory = standardFactory != null
                         ? standardFactory.newFactory(newFactory)
                         : new FormatterFactory(newFactory, false);
        }
        super.setFormatterFactory(newFactory);
    }

    public FormatterFactory getFormatterFactory() {
        return (FormatterFactory) super.getFormatterFactory();
    }

    public static class Verifier<T>
            extends InputVerifier {

        /**
         * When true, shouldYieldFocus lets focus leave even if the text does not parse.
         */
        private boolean d_yieldFocusOnError;

        public Verifier(boolean yieldFocusOnError) {
            d_yieldFocusOnError = yieldFocusOnError;
        }

        public boolean isYieldFocusOnErrorEnabled() {
            return d_yieldFocusOnError;
        }

        public void setYieldFocusOnErrorEnabled(boolean yieldFocusOnError) {
            d_yieldFocusOnError = yieldFocusOnError;
        }

        /**
         * Returns false instead of throwing, as InputVerifier.verify requires.
         */
        public boolean verify(JComponent input) {
            try {
                check(input);
                return true;
            } catch (ParseException ex) {
                return false;
            }
        }

        public boolean shouldYieldFocus(JComponent input) {
            // With the flag on focus always leaves; otherwise Swing's default applies, which
            // yields only when verify returns true.
            return isYieldFocusOnErrorEnabled() || super.shouldYieldFocus(input);
        }

        public void check(JComponent input) throws ParseException {
            assert (input instanceof guiFormattedFld);
            @SuppressWarnings("unchecked")
            guiFormattedFld<T> field = (guiFormattedFld<T>) input;
            // Parses the field text with the installed formatter and discards the result; a field
            // with no formatter passes.
            AbstractFormatter formatter = field.getFormatter();
            if (formatter != null) {
                formatter.stringToValue(field.getText());
            }
        }
    }

    // formatter class for guiFormattedFld, uses 'InternationalFormatter' as parent
    // class for portability of Formats
    public static class Formatter<T> 
            extends InternationalFormatter
            implements IObserver {

        // private data
        private Predicate<T> d_filter;
        /**
         * Read directly by guiFormattedFld.getNullAllowed; when false, stringToValue rejects a
         * null parse result.
         */
        private boolean d_nullAllowed;

        // constructors
        public Formatter(Format format) {
            this(format, null, false);
        }

        public Formatter(Format format, Predicate<T> filter) {
            this(format, filter, false);
        }

        public Formatter(Format format, boolean nullAllowed) {
            this(format, null, nullAllowed);
        }

        public Formatter(Format format, Predicate<T> filter, boolean nullAllowed) {
            super(format);
            // An observable format gets this formatter as observer so update can refresh the field
            // text when the format changes.
            if (format instanceof IObservable) {
                ((IObservable)format).addObserver(this, true);
            }
            d_filter = filter;
            d_nullAllowed = nullAllowed;
        }

        public Object clone() 
                throws CloneNotSupportedException {
            // super.clone copies the fields, including the filter and the null setting, and the
            // copy registers itself with the same observable format so it receives its own update
            // calls.
            Formatter formatter = (Formatter) super.clone();
            if (formatter.getFormat() instanceof IObservable) {
                ((IObservable)formatter.getFormat()).addObserver(formatter, true);
            }
            return formatter;
        }

        public Formatter newFormatter(Format newFormat) {
            return newFormatter(newFormat, null);
        }

        public Formatter newFormatter(Format newFormat, Predicate<T> newFilter) {
            try {
                // The clone is first registered with the old format and setFormat then moves that
                // registration to newFormat; the filter is replaced, by null when none is given,
                // while the null setting is kept.
                Formatter formatter = (Formatter) clone();
                formatter.setFormat(newFormat);
                formatter.d_filter = newFilter;
                formatter.d_nullAllowed = d_nullAllowed;
                return formatter;
            } catch (CloneNotSupportedException e) {
                assert false;
                return new Formatter<T>(newFormat);
            }
        }

        public void setFormat(Format format) {
            // Remove the current format as a Format changed listener (if it
            // was). Set the new Format, and add it as a Format changed
            // listener.
            if (getFormat() instanceof IObservable) {
                ((IObservable)getFormat()).deleteObserver(this);
            }
            // Deregistering before the switch keeps the old format from calling update on a
            // formatter that no longer uses it.
            super.setFormat(format);
            if (format instanceof IObservable) {
                ((IObservable)format).addObserver(this, true);
            }
        }

        public String valueToString(Object value)
                throws ParseException {
            Format format = getFormat();
            if (format == null) {
                // Without a format, toString is shown and null shows as empty text.
                return value == null ? "" : value.toString();
            } else if (value == null) {
                // standard formats (numbers, dates) refuse null: show it empty
                try {
                    // A format that can render null is used as is; other exceptions than
                    // IllegalArgumentException still propagate.
                    return format.format(value);
                } catch (IllegalArgumentException e) {
                    return "";
                }
            } else {
                return format.format(value);
            }
        }

        public void install(JFormattedTextField textField) {
            if (textField != null) {
                JFormattedTextField oldTextField = getFormattedTextField();
                // Length and caret are read before super.install, which replaces the text with the
                // formatted value.
                int oldTextFieldLength = textField.getDocument().getLength();
                int currentLocation = textField.getCaretPosition();

                super.install(textField);

                // The caret is restored only when reinstalling into the same field with unchanged
                // text length: a caret at 2 in "1.50" stays at 2 after a reformat to "1.50", while
                // a change from "1.5" to "1.50" does not restore it.
                if (oldTextField == textField
                    && oldTextFieldLength == textField.getDocument().getLength()) {
                    textField.setCaretPosition(currentLocation);
                }
            } else {
                super.install(textField);
            }
        }

        // IObserver listener
        public void update(IObservable o, Object arg) {
            JFormattedTextField textField = getFormattedTextField();
            // A focused field is left alone so the user's edit is not overwritten; it keeps its
            // old text until a later notification finds it unfocused.
            if (textField != null && !textField.isFocusOwner()) {
                // We need to reread the value so that the format is
                // updated correctly.
                uninstall();
                // If the field has switched to another formatter meanwhile, this one only detaches
                // and does not reinstall.
                if (textField.getFormatter() != this) {
                    install(null);
                } else {
                    install(textField);
                }
            }
        }

        // overrides
        public Object stringToValue(String text)
                throws ParseException {
            // always use the format parser first
            Object value = super.stringToValue(text);

            // ensure we don't allow empty values if null not allowed
            if (value == null && !isNullAllowed()) {
                // This message is what validateData shows when the parse yields null and nulls are
                // disallowed.
                throw new ParseException(Intl.intl("Empty values are not allowed."), 0);
            }

            // make sure we have a valid value if we have a filter
            if (d_filter != null && value != null && !d_filter.test((T) value)) {
                // Both rejections use error offset 0; a filter rejection uses the filter's
                // toString as its message.
                throw new ParseException(d_filter.toString(), 0);
            }

            return value;
        }

        // custom additions
        public Predicate<T> getFilter() {
            return d_filter;
        }

        public void setFilter(Predicate<T> filter) {
            d_filter = filter;
        }

        public boolean isNullAllowed() {
            return d_nullAllowed;
        }

        /**
         * Takes effect on the next parse; the current value is not re-checked.
         */
        public void setNullAllowed(boolean nullAllowed) {
            d_nullAllowed = nullAllowed;
        }
    }

    // custom formatter factory for controlling commit on valid edit
    public static class FormatterFactory
            extends AbstractFormatterFactory
            implements Cloneable {

        private boolean d_commitOnValidEdit;
        private AbstractFormatterFactory d_baseFactory;

        /**
         * Decorates a base factory: the choice of formatter stays with the base, and this layer
         * only applies the commit-on-valid-edit flag.
         */
        public FormatterFactory(AbstractFormatterFactory baseFactory, boolean commitOnValidEdit) {
            d_baseFactory = baseFactory;
            d_commitOnValidEdit = commitOnValidEdit;
        }

        public AbstractFormatter getFormatter(JFormattedTextField input) {
            // The flag is reapplied to each formatter handed out, so formatters the base creates
            // later also get the current setting.
            AbstractFormatter formatter = d_baseFactory.getFormatter(input);
            updateFormatter(formatter);
            return formatter;
        }

        public FormatterFactory clone() {
            try {
                // Shallow copy: the clone shares the base factory until newFactory replaces it.
                return (FormatterFactory) super.clone();
            } catch (CloneNotSupportedException e) {
                assert false;
                return null;
            }
        }

        public FormatterFactory newFactory(AbstractFormatterFactory newBaseFactory) {
            FormatterFactory factory = clone();
            factory.d_baseFactory = newBaseFactory;
            return factory;
        }

        public void setCommitOnValidEdit(JFormattedTextField input, boolean value) {
            d_commitOnValidEdit = value;
            // The field's current formatter is updated at once; others pick the flag up on their
            // next getFormatter call.
            updateFormatter(input.getFormatter());
        }

        public void updateFormatter(AbstractFormatter formatter) {
            // Formatters that are not DefaultFormatter subclasses have no such setting and are
            // left untouched.
            if (formatter instanceof DefaultFormatter) {
                ((DefaultFormatter) formatter).setCommitsOnValidEdit(d_commitOnValidEdit);
            }
        }
    }

    // custom invalid border (to highlight errors)
    protected static class InvalidBorder extends CompoundBorder {
        public InvalidBorder(Border inside) {
            // Red line outside, the wrapped border inside; updateValidState unwraps it again with
            // getInsideBorder.
            super(BorderFactory.createLineBorder(Color.RED), inside);
        }
    }

    // private enums
    private enum ValueAction {
        /**
         * Ids are distinct powers of two so masks can combine them; names are the property names
         * fired, and "value" is JFormattedTextField's own value property.
         */
        COMMIT("commit", 1),
        CANCEL("cancel", 2),
        CHANGE("value", 4);

        public final String name;
        public final int id;

        ValueAction(String name, int id) {
            this.name = name;
            this.id = id;
        }
    }
}
