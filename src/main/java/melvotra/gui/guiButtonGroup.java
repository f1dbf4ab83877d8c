package melvotra.gui;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;

/** Group of buttons.
 * Initialized with buttons, only one will remain toggled at one time.
 */

public class guiButtonGroup extends ButtonGroup
{
    /** Constructor.
    * @param buttons Series of buttons to be added to this group.
    *
    * @see ButtonGroup#add
    */
    public guiButtonGroup(AbstractButton... buttons)
    {
        // Buttons join in argument order. The group keeps at most one of them selected at a time.
        for(AbstractButton b: buttons)
            add(b);
    }
}
