package melvotra.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;

/**
 * Typed value entry for a component (e.g. a 3D view): once attached, typing
 * on the component opens a small popup holding the field of the current
 * choice. Choices are grouped by value type; Tab switches to the next choice
 * of the type, Enter commits the value to the listeners, Escape closes.
 */
public class ValueEditor {
    public interface IListener {
        public void valueEditorChanged(ValueEditor editor, boolean commit);
    }

    /** One way of entering a value: an id, a label, and the field that edits it. */
    public static class Choice {
        public final int id;
        public final String label;
        public final guiFormattedFld<?> field;

        public Choice(int id, String label, guiFormattedFld<?> field) {
            this.id = id;
            this.label = label;
            this.field = field;
        }
    }

    private final Component d_attached;
    private final Map<String, List<Choice>> d_choices = new LinkedHashMap<>();
    private final List<IListener> d_listeners = new ArrayList<>();
    private final KeyListener d_keyListener = new KeyAdapter() {
        @Override
        public void keyTyped(KeyEvent e) {
            char c = e.getKeyChar();
            if (d_current != null && c >= ' ' && c != KeyEvent.VK_DELETE && c != KeyEvent.CHAR_UNDEFINED) {
                beginEdit(String.valueOf(c));
                e.consume();
            }
        }
    };
    private final JPopupMenu d_popup = new JPopupMenu();
    private String d_valueType;
    private Choice d_current;

    public ValueEditor(Component attached) {
        d_attached = attached;
    }

    public Component getAttachedComponent() {
        return d_attached;
    }

    public void addListener(IListener l) {
        d_listeners.add(l);
    }

    /** Adds a choice to a value type; the first type added becomes the current one. */
    public void addChoice(String valueType, Choice choice) {
        d_choices.computeIfAbsent(valueType, k -> new ArrayList<>()).add(choice);
        choice.field.setFocusTraversalKeysEnabled(false);
        choice.field.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0), "nextChoice");
        choice.field.getActionMap().put("nextChoice", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                nextChoice();
            }
        });
        choice.field.addValueListener(guiFormattedFld.VAL_COMMIT, e -> {
            if (choice == d_current) {
                fire(true);
                endEdit();
            }
        });
        choice.field.addValueListener(guiFormattedFld.VAL_CANCEL, e -> endEdit());
        if (d_valueType == null)
            setValueType(valueType);
        else if (d_current == null && valueType.equals(d_valueType))
            d_current = choice;
    }

    /** Starts listening for typing on the attached component. */
    public void attach() {
        d_attached.removeKeyListener(d_keyListener);
        d_attached.addKeyListener(d_keyListener);
    }

    public void detach() {
        d_attached.removeKeyListener(d_keyListener);
        endEdit();
    }

    /** Empties all fields and closes the popup. */
    public void clear() {
        for (List<Choice> choices : d_choices.values())
            for (Choice c : choices)
                c.field.setValue(null);
        endEdit();
    }

    public String getCurrentValueType() {
        return d_valueType;
    }

    /** Makes the first choice of the type current. */
    public void setValueType(String valueType) {
        d_valueType = valueType;
        List<Choice> choices = d_choices.get(valueType);
        d_current = choices == null || choices.isEmpty() ? null : choices.get(0);
    }

    /** @return the id of the current choice, or -1 */
    public int getCurrentChoiceId() {
        return d_current == null ? -1 : d_current.id;
    }

    /** @return "label: value" of the current choice, or "" */
    public String getStatusMessage() {
        return d_current == null ? "" : d_current.label + ": " + d_current.field.getText();
    }

    /** @return the value of the current choice */
    public Object getValue() {
        return d_current == null ? null : d_current.field.getValue();
    }

    public void setValue(Object value) {
        if (d_current != null)
            d_current.field.setValue(value);
    }

    /** Sets the value of a choice of the current type, optionally telling the listeners (not as a commit). */
    public void setValue(Object value, int choiceId, boolean fireListeners) {
        List<Choice> choices = d_choices.get(d_valueType);
        if (choices == null)
            return;
        for (Choice c : choices) {
            if (c.id == choiceId) {
                c.field.setValue(value);
                if (fireListeners)
                    fire(false);
            }
        }
    }

    private void nextChoice() {
        List<Choice> choices = d_choices.get(d_valueType);
        if (choices == null || choices.size() < 2)
            return;
        d_current = choices.get((choices.indexOf(d_current) + 1) % choices.size());
        beginEdit(null);
    }

    private void beginEdit(String text) {
        guiPanel pnl = new guiPanel(new BorderLayout(6, 0));
        pnl.setBorder(BorderFactory.createEmptyBorder(3, 6, 3, 3));
        pnl.add(new guiLabel(d_current.label + ":"), BorderLayout.WEST);
        pnl.add(d_current.field, BorderLayout.CENTER);
        d_popup.setVisible(false);
        d_popup.removeAll();
        d_popup.add(pnl);
        d_popup.pack();
        if (text != null)
            d_current.field.setText(text);
        d_popup.show(d_attached, 0, Math.max(0, d_attached.getHeight() - d_popup.getPreferredSize().height));
        d_current.field.requestFocusInWindow();
    }

    private void endEdit() {
        if (d_popup.isVisible()) {
            d_popup.setVisible(false);
            d_attached.requestFocusInWindow();
        }
    }

    private void fire(boolean commit) {
        for (IListener l : new ArrayList<>(d_listeners))
            l.valueEditorChanged(this, commit);
    }
}
