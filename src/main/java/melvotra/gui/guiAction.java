package melvotra.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

import melvotra.util.IPropertySet;

/** Utility Action class which provides getter/setter functions for adding
 * icons, keyboard accelerators, names, and occupying menus.
 */

public class guiAction extends AbstractAction
{
    /**
     * Action property key for the disabled icon. addToMenu copies it onto the menu item.
     */
    public static final String DISABLED_ICON = "guiAction.DISABLED_ICON";

    public guiAction(String name)
    { this(name, (Icon)null); }

    //!Constructor for actions with icons.
    public guiAction(String name, Icon icon)
    { this(name, icon, e -> {}); }

    //!Constructor for actions without icons
    public guiAction(String name, ActionListener l)
    { this(name, (Icon)null, l); }

    //!Constructor for actions with icons
    public guiAction(String name, Icon icon, ActionListener l)
    {
        setName(name);
        setIcon(icon);
        d_listener = l;
    }

    /** Sets a function to update the enabled state of this action.
    * @param updator Desired update function.
    */
    public void setEnabledUpdator(BooleanSupplier updator)
    {
        d_updateEnabled = updator;
        updateEnabled();
    }

    /** Updates the enabled state of this action.  Call after any changes which
    * may affect this actions enabled state.
    */
    public void updateEnabled()
    { this.setEnabled(d_updateEnabled.getAsBoolean()); }

    //!Sets value of guiAction property.
    public <T> void set(IPropertySet.Prop<T> property, T value)
    {
        // A value equal to the default is stored as null, and get maps null back to the default.
        if(Objects.equals(value, property.defVal))
            value = null;
        putValue(property.key.toString(), value);
    }

    //!Gets value of guiAction property.
    public <T> T get(IPropertySet.Prop<T> property)
    {
        Object value = getValue(property.key.toString());
        if(value == null)
            return property.defVal;
        else
            return (T)value;
    }

    //!Default action handler (calls ActionListener passed in constructor).
    public void actionPerformed(ActionEvent e)
    { d_listener.actionPerformed(e); }

    //!Sets the icon for this action (may be null)
    public void setIcon(Icon icon)
    { putValue(SMALL_ICON, icon); }

    //!Gets the icon for this action (may be null)
    public Icon getIcon()
    { return (Icon)getValue(SMALL_ICON); }

    /** Sets the disabled (greyed out) icon for this action (may be null).
    */
    public void setDisabledIcon(Icon icon)
    { putValue(DISABLED_ICON, icon); }

    /** Gets the disabled (greyed out) icon for this action (may be null).
    */
    public Icon getDisabledIcon()
    { return (Icon)getValue(DISABLED_ICON); }

    //!Sets the name for this action, prefix '&' with to set the mnemonic key.
    public void setName(String name)
    {
        // '&' marks the mnemonic. For example, "&Save" gives the name "Save" and the mnemonic 'S'.
        // Every '&' is removed, and the '&' must be followed by a character or charAt throws.
        int mnemicsKeyIndex = name != null ? name.indexOf('&') : -1;
        if (mnemicsKeyIndex >= 0)
        {
            char key = name.charAt(mnemicsKeyIndex + 1);
            name = name.replaceAll("&", "");
            putValue(MNEMONIC_KEY, (int)Character.toUpperCase(key));
        }
        
        putValue(NAME, name);
    }

    //!Gets the name for this action.
    public String getName()
    { return (String)getValue(NAME); }

    /** Adds an accelerator for this guiAction. */
    public void addAccelerator(KeyStroke stroke)
    {
        // Accelerators are stored under ACCELERATOR_KEY, then ACCELERATOR_KEY + "1",
        // ACCELERATOR_KEY + "2", and so on. With two already stored, the next goes under
        // ACCELERATOR_KEY + "2".
        KeyStroke[] prevStrokes = getAccelerators();
        String key = prevStrokes.length == 0 ?
                ACCELERATOR_KEY : ACCELERATOR_KEY + prevStrokes.length;
        putValue(key, stroke);
    }

    //!Gets all accelerators for this guiAction.
    public KeyStroke[] getAccelerators()
    {
        ArrayList<KeyStroke> strokes = new ArrayList<KeyStroke>();

        int level = 0;
        boolean keepGoing = true;
        // The scan stops at the first slot without a KeyStroke, so any entries after a gap are not
        // returned.
        while(keepGoing)
        {
            String key = ACCELERATOR_KEY;
            if(level > 0)
                key += level;
            Object o = getValue(key);
            if(o instanceof KeyStroke)
                strokes.add((KeyStroke)o);
            else
                keepGoing = false;
            level++;
        }

        KeyStroke[] strokeArray = new KeyStroke[strokes.size()];
        strokeArray = strokes.toArray(strokeArray);
        return strokeArray;
    }

    /** Adds this guiAction to a menu (disabled icon and accelerators included).
     * @param menu   The menu to add this button to.
     * @return       The newly added JMenuItem.
    */
    public JMenuItem addToMenu(JMenu menu)
    {
        // menu.add builds the item from this action, so the first accelerator comes from
        // ACCELERATOR_KEY.
        JMenuItem item = menu.add(this);
        item.setDisabledIcon(getDisabledIcon());

        // Add any multiple accelerators in (first accelerator is automatically
        // added by menu.add)
        KeyStroke[] strokes = getAccelerators();
        for(int i = 1; i < strokes.length; i++)
        {
            // Each extra stroke is mapped to this action in the item's input map and works while
            // the item's window has focus. The same action map entry is simply put again on each
            // pass.
            item.getActionMap().put(this, this);
            item.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).
                put(strokes[i], this);
        }
                
        return item;
    }

    /**
     * Without an updater, updateEnabled always enables the action.
     */
    private BooleanSupplier d_updateEnabled = () -> true;

    //!Listener for action events.
    private final ActionListener d_listener;
}
