/*
 * A toolbar toggle button driven by a tool's action, with a pinned ("sticky") state held in its
 * custom model. The accelerator is mapped in the window-wide input map to the tool, whose
 * action-map entry clicks the button, so the shortcut acts like a click. ToolManager sets and
 * reads the pin through setSticky and isSticky.
 */
package melvotra.gui.tool;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;

import melvotra.gui.DecoratedIcon;
import melvotra.gui.guiUtil;

/**
 * button used by ToolManager for toolbar buttons.
 */
public class ToolToggleButton extends JToggleButton
{
   private boolean d_stickyModifiable;

   ToolToggleButton(Tool tool, ToolManager.ToolAction action,
                     boolean stickyModifiable, KeyStroke accel)
   {
      super(action);
      setModel(new ToolToggleButtonModel());
      d_stickyModifiable = stickyModifiable;
      // The tool object is the key that links the input map to the action map.
      getActionMap().put(tool, new ToggleButtonAction(this));
      getInputMap(WHEN_IN_FOCUSED_WINDOW).put(accel, tool);
   }

   public void setSticky(boolean doNail)
   {
      ((ToolToggleButtonModel)getModel()).setSticky(doNail);
   }

   public boolean isSticky()
   {
      return ((ToolToggleButtonModel)getModel()).isSticky();
   }

   private class ToggleButtonAction extends AbstractAction
   {
      private final ToolToggleButton toolButton;

      ToggleButtonAction(ToolToggleButton toolButton)
      {
         this.toolButton = toolButton;
      }

      public void actionPerformed(ActionEvent e)
      {
         toolButton.doClick();
      }
   }

   /**
    *code to implement the sticky toggle behavior
    */
   private class ToolToggleButtonModel extends JToggleButton.ToggleButtonModel
   {
      private boolean d_isSticky = false;
      private final ImageIcon stickyIcon = guiUtil.loadTeciIcon("pin.png");

      public void setPressed(boolean pressed)
      {
         // Only applies to the release of an already selected, sticky-modifiable button. Example:
         // the first click selects the button, the second click pins it and leaves the model
         // pressed, and the third click unpins it with a normal release.
         boolean canUnNail = !pressed && isSelected() && d_stickyModifiable;
         if (canUnNail)
         {
            //toggle the sticky
            boolean stick = !d_isSticky;
            setSticky(stick);
            super.setPressed(stick);
         }
         else
         {
            super.setPressed(pressed);
         }
      }

      /**
       * True overlays the pin on the current icon, or uses the pin alone when there is none. False
       * restores the base icon or clears a bare pin. Each true call wraps the icon again.
       */
      public void setSticky(boolean isSticky)
      {
         d_isSticky = isSticky;
         if (d_isSticky)
         {
            //do stickiness effect
            ImageIcon icon = stickyIcon;
            if (getIcon() != null)
            {
               icon = new DecoratedIcon(getIcon(), stickyIcon, 3);
            }
            setIcon(icon);
         }
         else
         {
            //undo stickiness effect
            Icon icon = getIcon();
            if (icon instanceof DecoratedIcon)
            {
               setIcon(((DecoratedIcon)icon).getBase());
            }
            else if (icon == stickyIcon)
            {
               setIcon(null);
            }
         }
      }

      public boolean isSticky()
      {
         return d_isSticky;
      }
   }
}
