/*
 * Registers tools for one target component and gives each tool an action, a toolbar toggle button
 * and a radio menu item. The button and the menu item are in button groups, so only one tool is
 * selected at a time. Selecting a tool sets the action's SELECTED_KEY, and the activated listener
 * turns that into setCurrentTool. setCurrentTool keeps a stack of active tools, moves one event
 * dispatcher off the target and back on, deactivates the old tool and activates the new one. When
 * a tool reports toolEnded, the stack pops back to the previous tool unless the top button is
 * pinned. The dispatcher drops repeated presses and feeds the keyboard and mouse device state
 * first, then the optional intercept and the tool.
 */
package melvotra.gui.tool;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Deque;
import java.util.EventListener;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.KeyStroke;

import melvotra.Intl;
import melvotra.gui.Application;
import melvotra.gui.BooleanAction;
import melvotra.gui.guiUtil;
import melvotra.util.LinkedIdentityHashSet;
import melvotra.util.theUtil;

/**
 * Manages a set of Tools for a Tool target JComponent. Provides Action
 * implementation for each Tool with toolbar and menu item GUIs for each Tool.
 * API for adding/getting tools and selecting the current Tool.
 */
public class ToolManager implements IToolListener
{
   private final Component d_target;
   /**
    * Tool that currently receives the target's input; null until one is set or after
    * setCurrentTool(null).
    */
   private Tool d_currentTool;
   private final ToolPropsAction d_propsAction;
   private final ButtonGroup d_toolbarGroup;
   private final ButtonGroup d_menuGroup;
   /**
    * Identity map, so tools are matched by reference rather than by equals.
    */
   private final Map<Tool, ToolProps> d_tools;
   private final ToolActivatedListener d_toolListener;
   private final DefaultDeviceMgr d_devices;
   private final EventDispatcher d_eventDispatcher;
   private final FocusListener d_focusListener;
   /**
    * Head (push/pop/peek) is the current tool and the last element is the base tool; getRootTool
    * and enableTool read the base, toolEnded unwinds from the head.
    */
   private final Deque<Tool> d_toolStack;
   private final Set<ToolChangeListener> d_toolChangeListeners;
   private static final ImageIcon s_stickyIcon = guiUtil.loadTeciIcon("pin.png");

   /**
    * interface for tool current property change callback
    */
   public static interface ToolChangeListener
   {
      /**
       * Called from setCurrentTool after the stack is updated but before the old tool is
       * deactivated and the new one activated; either argument may be null.
       */
      public void toolWillChanged(Tool oldTool, Tool newTool);
   }

   /**
    *contains all metadata for an individual tool
    */
   public static class ToolProps
   {
      public final ToolAction action;
      public final ToolToggleButton toolbarBtn;
      public final JMenuItem menuItem;
      /**
       * Decides whether the tool stacks above the base when selected (see setCurrentTool) and is
       * also passed to the toolbar button as its sticky-modifiable flag.
       */
      public final boolean modal;
      public final Object meta;

      public ToolProps(ToolAction action, ToolToggleButton toolbarBtn,
                                             JMenuItem menuItem, boolean modal,
                                             Object meta)
      {
         this.action = action;
         this.toolbarBtn = toolbarBtn;
         this.menuItem = menuItem;
         this.modal = modal;
         this.meta = meta;
      }
   }

   /**
    *target component must define mouse/keyboard input listeners for this function.
    * Typical target: javax.swing.JComponent.
    * @param target - Component tool will act on
    */
   public ToolManager(Component target)
   {
      // A null target is allowed by setCurrentTool, which then skips wiring listeners, but
      // repaintTarget dereferences it directly.
      d_target = target;
      d_tools = new IdentityHashMap<Tool, ToolProps>();
      d_propsAction = new ToolPropsAction();
      d_toolbarGroup = new ButtonGroup();
      d_menuGroup = new ButtonGroup();
      d_toolListener = new ToolActivatedListener();
      // The same device manager is handed to the dispatcher, which feeds key and button events
      // into the keyboard and mouse before the tool sees them.
      d_devices = new DefaultDeviceMgr(new SwingKeyboard(), new SwingMouse());
      d_eventDispatcher = new EventDispatcher(d_devices);
      d_toolChangeListeners = new LinkedIdentityHashSet<ToolChangeListener>();

      d_toolStack = new ArrayDeque<Tool>();

      // Registered on the target only while a tool is current. Keys released while the target is
      // unfocused never reach the dispatcher, so both pressed sets are cleared on focus loss.
      // Otherwise the next press of such a key would be dropped as a repeat.
      d_focusListener = new FocusListener()
      {
         public void focusGained(FocusEvent e) { /*empty*/ }

         public void focusLost(FocusEvent e)
         {
            ToolManager.this.getDevices().getKeyboard().clearPressedKeys();
            d_eventDispatcher.clearPressedKeys();
         }
      };
   }

   /**
    * get the device manager used to maintain device states
    * @return IDeviceManager
    */
   public IDeviceManager getDevices()
   {
      return d_devices;
   }

   /**
    * add a listener for tool change events
    * @param listener
    */
   public void addToolChangeListener(ToolChangeListener listener)
   {
      d_toolChangeListeners.add(listener);
   }

   /**
    * remove a tool changed listener
    * @param listener
    */
   public void removeToolChangeListener(ToolChangeListener listener)
   {
      d_toolChangeListeners.remove(listener);
   }

   /**
    * add tool to manager with no acceleration key
    * @param tool
    * @param name
    * @param tooltip
    * @param icon
    * @param modal
    * @param meta
    */
   public void addTool(Tool tool, String name, String tooltip, Icon icon, boolean modal, Object meta)
   {
      // A VK_UNDEFINED keystroke stands in for "no accelerator" and is still put into the button's
      // input map.
      addTool(tool, name, tooltip, icon, modal, meta,
              KeyStroke.getKeyStroke(KeyEvent.VK_UNDEFINED, 0));
   }

   public void addTool(Tool tool, String name, String tooltip, Icon icon)
   {
      addTool(tool, name, tooltip, icon, false, null);
   }

   /**
    * add a tool to the manger.
    * @param tool
    * @param name
    * @param tooltip
    * @param icon
    * @param modal
    * @param meta
    * @param accelerator
    */
   public void addTool(Tool tool, String name, String tooltip, Icon icon,
                       boolean modal, Object meta, KeyStroke accelerator)
   {
      // One action backs both the button and the menu item, so selecting either one sets
      // SELECTED_KEY on the action and d_toolListener switches the current tool. The modal flag
      // doubles as the button's sticky-modifiable flag. Adding the same tool again replaces its
      // props in the map.
      ToolAction action = new ToolAction(tool, name, tooltip, icon);
      action.addPropertyChangeListener(d_toolListener);
      ToolToggleButton btn = createToolbarBtn(tool, action, accelerator, modal);
      JRadioButtonMenuItem menuItem = createRadioItem(tool, action);
      ToolProps props = new ToolProps(action, btn, menuItem, modal, meta);
      d_tools.put(tool, props);
   }

   /**
    * get the tools currently added to the manager
    * @return the collection of tools under management
    */
   public Collection<Tool> getTools()
   {
      // Returns the map's live key view, so later addTool and removeTool calls show through it.
      return d_tools.keySet();
   }

   /**
    * remove the tool from manager
    * @param tool
    */
   public void removeTool(Tool tool)
   {
      // The tool is switched away before its props are removed, because setCurrentTool looks up
      // the old tool's action to deselect it.
      if (tool == d_currentTool)
      {
         setCurrentTool(null);
      }
      ToolProps props = d_tools.remove(tool);
      if (props != null)
      {
         if (props.menuItem != null)
         {
            d_menuGroup.remove(props.menuItem);
         }
         if (props.toolbarBtn != null)
         {
            d_toolbarGroup.remove(props.toolbarBtn);
         }
      }
   }

   private ToolToggleButton createToolbarBtn(
      Tool tool, ToolAction action, KeyStroke accelerator, boolean stickyModifiable)
   {
      ToolToggleButton btn = new ToolToggleButton(
         tool, action, stickyModifiable, accelerator);
      // Tools with an icon show only the icon on the toolbar; tools without one keep the name as
      // text.
      if (action.getIcon() != null)
      {
         btn.setText("");  // remove name, only show icon
      }
      d_toolbarGroup.add(btn);
      btn.addPropertyChangeListener(action); // update action as property changes
      return btn;
   }

   private JRadioButtonMenuItem createRadioItem(Tool tool, ToolAction action)
   {
      JRadioButtonMenuItem radioItem = new JRadioButtonMenuItem(action);
      d_menuGroup.add(radioItem);
      radioItem.addPropertyChangeListener(action); // update action as property changes
      return radioItem;
   }

   /**
    * get the ToolAction for the tool
    * @param tool
    * @return action bound to Tool; null if not added
    */
   public ToolAction getToolAction(Tool tool)
   {
      ToolProps toolProps = d_tools.get(tool);
      if (toolProps != null)
      {
         return toolProps.action;
      }
      return null;
   }

   /**
    * get toolbar btn for tool
    * @param tool
    * @return JToggleButton used for toolbar for tool
    */
   public ToolToggleButton getToolbarButton(Tool tool)
   {
      ToolProps toolProps = d_tools.get(tool);
      if (toolProps != null)
      {
         return toolProps.toolbarBtn;
      }
      return null;
   }

   /**
    * get the radio button menu item associated with the tool
    * @param tool
    * @return JRadioButtonMenuItem
    */
   public JMenuItem getMenuItem(Tool tool)
   {
      ToolProps toolProps = d_tools.get(tool);
      if (toolProps != null)
      {
         return toolProps.menuItem;
      }
      return null;
   }

   /**
    * set the current tool. Tool must already be added
    * @param tool
    */
   public void setCurrentTool(Tool tool)
   {
      setCurrentTool(tool, false);
   }

   /**
    * Set the current tool
    *
    * @param tool tool to set as current (must be already installed)
    * @param sticky true then prepare toolbar button to remain activated
    */
   public void setCurrentTool(Tool tool, boolean sticky)
   {
      // Here sticky only decides whether the stack is unwound. True keeps the existing stack and
      // pushes the tool on top; false unwinds to the base first. The button's pin is always passed
      // as false.
      setCurrentTool(tool, true, false, !sticky);
   }

   /**
    * can be called by the tool to indicate that the target must be repainted
    */
   public void repaintTarget()
   {
      d_target.repaint();
   }

   /**
    * current tool or null if none set
    * @return currently activated tool
    */
   public Tool getCurrentTool()
   {
      return d_currentTool;
   }

   /**
    * return root or base tool of the tool stack.
    * @return Tool
    */
   public Tool getRootTool()
   {
      // Before any tool is set, the stack is empty and this returns the current tool, which is
      // null.
      return d_toolStack.isEmpty() ? d_currentTool : d_toolStack.getLast();
   }

   public Action getToolPropsAction()
   {
      return d_propsAction;
   }

   /**
    * Core switch. doButton selects the new tool's action, sticky sets the pin on its button, and
    * popToBase unwinds the stack before pushing. The tool must already be added, because its props
    * are read.
    */
   protected void setCurrentTool(Tool tool, boolean doButton, boolean sticky, boolean popToBase)
   {
      // Guards against re-entry. setSelected(true) below fires the action's property change, which
      // calls back here with the same tool and returns at once because d_currentTool is already
      // updated.
      if (tool == d_currentTool)
         return;
      Tool oldTool = d_currentTool;
      d_currentTool = tool;

      // A null lookup from getProps for a tool that was never added makes this line fail.
      boolean isBaseStack = d_currentTool != null ? getProps(d_currentTool).modal : false;

      if (popToBase)
      {
         // Example: the stack is [C, B, A] with A at the base. Switching to a modal tool pops C
         // and B, leaves [A], then pushes the tool, giving [tool, A]. A non-modal tool pops all
         // three and becomes the only entry.
         int spopTo = isBaseStack ? 1 : 0;
         while (d_toolStack.size() > spopTo)
         {
            //unwind stack to base level; stripping actions of stickyness
            Tool stickyTool = d_toolStack.pop();
            // The manager stops listening around cancel, so any toolEnded the cancelled tool
            // reports cannot re-enter the stack logic while it is being unwound.
            stickyTool.removeToolListener(this);
            stickyTool.cancel();
            stickyTool.addToolListener(this);
            getToolbarButton(stickyTool).setSticky(false);
         }
      }

      if (d_currentTool != null)
      {
         getToolbarButton(d_currentTool).setSticky(sticky);
         d_toolStack.push(d_currentTool);
      }

      // Listeners run before the old tool is deactivated, so they see the old tool still active.
      for (ToolChangeListener clistener : d_toolChangeListeners)
      {
         clistener.toolWillChanged(oldTool, d_currentTool);
      }

      if (oldTool != null)
      {
         // Removing every dispatcher listener before re-adding them keeps the dispatcher
         // registered once per listener type on the target.
         oldTool.removeToolListener(this);
         if (d_target != null)
         {
            d_target.removeMouseMotionListener(d_eventDispatcher);
            d_target.removeMouseListener(d_eventDispatcher);
            d_target.removeKeyListener(d_eventDispatcher);
            d_target.removeMouseWheelListener(d_eventDispatcher);
            d_target.removeFocusListener(d_focusListener);
            d_eventDispatcher.setTool(null);
         }
         oldTool.deactivate();
         // This fires SELECTED_KEY=false, which the activated listener ignores.
         getToolAction(oldTool).setSelected(false); // deselect the tool
      }

      // The instanceof test is false for null, so the properties action is disabled when there is
      // no tool.
      d_propsAction.setEnabled(d_currentTool instanceof PropertyEditor);
      if (d_currentTool != null)
      {
         d_currentTool.activate();
         // doButton is false when the switch came from the action's own selection, which is
         // already set.
         if (doButton)
         {
            getToolAction(d_currentTool).setSelected(true);
         }
         if (d_target != null)
         {
            //NOTE : these do not mangle event listeners added directly to component
            d_eventDispatcher.setTool(d_currentTool);
            d_target.addMouseMotionListener(d_eventDispatcher);
            d_target.addMouseListener(d_eventDispatcher);
            d_target.addKeyListener(d_eventDispatcher);
            d_target.addMouseWheelListener(d_eventDispatcher);
            d_target.addFocusListener(d_focusListener);
         }
         // The manager starts listening only after activate, so callbacks fired during activation
         // do not reach toolEnded.
         d_currentTool.addToolListener(this);
         d_currentTool.repaintSurface();
      }
   }

   public ToolProps getProps(Tool tool)
   {
      return d_tools.get(tool);
   }

   /**
    * enable/disable Tool.
    *
    * @param tool
    * @param enable Enable Tool for usage
    */
   public void enableTool(Tool tool, boolean enable)
   {
      // Disabling the current tool reverts to the stack base. If the current tool is itself the
      // base, getLast returns the same tool and setCurrentTool returns early, so it stays current.
      getToolAction(tool).setEnabled(enable);
      if (!enable && (getCurrentTool() == tool))
      {
         //if the current tool is disabled revert to base of stack
         assert !d_toolStack.isEmpty();// should never happen stack should always have a base tool.
         setCurrentTool(d_toolStack.getLast());
      }
   }

   @Override
   public void toolEnded(Tool tool, boolean force)
   {
      // This acts only when a tool sits above the base. The pin is read from the stack head, not
      // from the tool argument; force ignores the pin. Example: stack [Zoom, Select] and unpinned
      // Zoom ends: both are popped, then setCurrentTool pushes Select back, leaving [Select].
      if (d_toolStack.size() > 1 && (force || !getToolbarButton(d_toolStack.peek()).isSticky()))
      {
         Tool top = d_toolStack.pop(); //discard stack item
         assert top == tool ; //should always be true
         getToolbarButton(top).setSticky(false);

         Tool oldTool = d_toolStack.pop(); //discard stack item before calling setCurrent() which pushes again
         // The previous tool's pin is cleared before setCurrentTool re-applies it, because
         // setSticky(true) wraps the current icon again each time it is called.
         boolean sticky = getToolbarButton(oldTool).isSticky();
         getToolbarButton(oldTool).setSticky(false);
         setCurrentTool(oldTool, true, sticky, false);
      }
   }

   /**
    * call cancel() on the active current tool
    */
   public void cancelCurrentTool()
   {
      // Does nothing when no tool is current; the tool itself decides whether cancel ends it.
      Tool tool = getCurrentTool();
      if (tool != null)
      {
         tool.cancel();
      }
   }

   /**
    * set a device listener with priority in front of current Tool listener.
    *
    * @param listener (can be null)
    */
   public void setDeviceIntercept(IDeviceListener listener)
   {
      // The intercept is chained ahead of the tool, so it sees each forwarded event first; the
      // chain is rebuilt immediately.
      d_eventDispatcher.setIntercept(listener);
   }

   /**
    * ToolActivated listener
    */
   private class ToolActivatedListener implements PropertyChangeListener
   {
      /**
       * Only a selection turning true matters. It switches with doButton false, since the action
       * is already selected, and unwinds the stack to base, as a user pick from the toolbar or
       * menu does.
       */
      public void propertyChange(PropertyChangeEvent propertyChangeEvent)
      {
         if (propertyChangeEvent.getPropertyName().equals(Action.SELECTED_KEY))
         {
            if (propertyChangeEvent.getNewValue().equals(Boolean.TRUE))
            {
               ToolAction action = (ToolAction)propertyChangeEvent.getSource();
               Tool tool = action.getTool();
               ToolManager.this.setCurrentTool(tool, false, false, true);
            }
         }
      }
   }

   /**
    * setCurrentTool toggles this action's enabled state on each switch.
    */
   public class ToolPropsAction extends AbstractAction
   {
      public ToolPropsAction()
      {
         super(Intl.intl("Tool Properties"),
              guiUtil.loadTeciIcon("Preferences16.gif"));
         putValue(Action.SHORT_DESCRIPTION, Intl.intl("Tool Properties"));
      }

      public void actionPerformed(ActionEvent e)
      {
         // The type is checked again because the action can be invoked regardless of the enabled
         // state it was given at the last switch.
         if (d_currentTool instanceof PropertyEditor)
         {
            ((PropertyEditor)d_currentTool).editProperties();
         }
      }
   }

   /**
    * Action used for a Tool.
    */
   public class ToolAction extends BooleanAction
   {
      private Tool d_tool;
      private Icon d_icon;

      /**
       * The icon is kept separately so that createToolbarBtn can decide between an icon-only
       * button and a text button.
       */
      public ToolAction(Tool tool, String name, String tooltip, Icon icon)
      {
         super(name, false, icon);
         d_icon = icon;
         d_tool = tool;
         putValue(Action.SHORT_DESCRIPTION, tooltip);
      }

      public Icon getIcon()
      {
         return d_icon;
      }

      public boolean isSelected()
      {
         return (Boolean)getValue(Action.SELECTED_KEY);
      }

      public void setSelected(boolean selected)
      {
         putValue(Action.SELECTED_KEY, selected);
      }

      public Tool getTool()
      {
         return d_tool;
      }
   }

   /**
    * Forwards each event, in list order, to those listeners that implement the interface matching
    * the event. This puts the intercept ahead of the tool, and the keyboard ahead of the mouse.
    */
   private static class ChainedDeviceListener implements IDeviceListener
   {
      private final List<EventListener> d_listeners;

      public ChainedDeviceListener(EventListener... listeners)
      {
         // Arrays.asList gives a fixed-size view backed by the varargs array.
         this(Arrays.asList(listeners));
      }

      public ChainedDeviceListener(List<EventListener> listeners)
      {
         d_listeners = listeners;
      }

      private <T> Collection<T> filter(Class<T> type)
      {
         return theUtil.filter(d_listeners, type);
      }

      @Override
      public void mouseDragged(MouseEvent e)
      {
         for (MouseMotionListener listener : filter(MouseMotionListener.class))
         {
            listener.mouseDragged(e);
         }
      }

      @Override
      public void mouseMoved(MouseEvent e)
      {
         for (MouseMotionListener listener : filter(MouseMotionListener.class))
         {
            listener.mouseMoved(e);
         }
      }

      @Override
      public void mouseClicked(MouseEvent e)
      {
         for (MouseListener listener : filter(MouseListener.class))
         {
            listener.mouseClicked(e);
         }
      }

      @Override
      public void mousePressed(MouseEvent e)
      {
         for (MouseListener listener : filter(MouseListener.class))
         {
            listener.mousePressed(e);
         }
      }

      @Override
      public void mouseReleased(MouseEvent e)
      {
         for (MouseListener listener : filter(MouseListener.class))
         {
            listener.mouseReleased(e);
         }
      }

      @Override
      public void mouseEntered(MouseEvent e)
      {
         for (MouseListener listener : filter(MouseListener.class))
         {
            listener.mouseEntered(e);
         }
      }

      @Override
      public void mouseExited(MouseEvent e)
      {
         for (MouseListener listener : filter(MouseListener.class))
         {
            listener.mouseExited(e);
         }
      }

      @Override
      public void keyTyped(KeyEvent e)
      {
         for (KeyListener listener : filter(KeyListener.class))
         {
            listener.keyTyped(e);
         }
      }

      @Override
      public void keyPressed(KeyEvent e)
      {
         for (KeyListener listener : filter(KeyListener.class))
         {
            listener.keyPressed(e);
         }
      }

      @Override
      public void keyReleased(KeyEvent e)
      {
         for (KeyListener listener : filter(KeyListener.class))
         {
            listener.keyReleased(e);
         }
      }

      @Override
      public void mouseWheelMoved(MouseWheelEvent e)
      {
         for (MouseWheelListener listener : filter(MouseWheelListener.class))
         {
            listener.mouseWheelMoved(e);
         }
      }
   }

   /**
    * One instance is registered on the target as mouse, motion, key and wheel listener. It records
    * the key codes and buttons it saw pressed, so that repeated presses and releases without a
    * matching press are not forwarded.
    */
   protected static class EventDispatcher implements IDeviceListener
   {
      private final IDeviceManager d_devcMgr;
      private final Set<Integer> d_pressedKeys;
      private final Set<Integer> d_pressedBtns;
      private IDeviceListener d_intercept;
      private Tool d_tool;
      private IDeviceListener d_eventListener;
      private IDeviceListener d_devicesListener;

      private EventDispatcher(IDeviceManager devcMgr)
      {
         d_devcMgr = devcMgr;
         d_pressedKeys = new HashSet<Integer>();
         d_pressedBtns = new HashSet<Integer>();
      }

      /**
       * With no Application instance, input is always enabled. Blocked events still reach the
       * device listeners, so device state stays in step with the hardware.
       */
      private static boolean isEnabled(ComponentEvent event)
      {
         final Application app = Application.getApp();
         return (app == null) ? true : !app.isInputBlocking(event.getComponent());
      }

      public void setIntercept(IDeviceListener intercept)
      {
         d_intercept = intercept;
         updateListener();
      }

      public void setTool(Tool tool)
      {
         d_tool = tool;
         updateListener();

         d_pressedKeys.clear();
         d_pressedBtns.clear();
      }

      /**
       * Rebuilds both chains. Device listeners are the keyboard and mouse objects that implement
       * EventListener. If there is no intercept, the tool alone is the only entry and is used
       * directly instead of a chain.
       */
      private void updateListener()
      {
         List<EventListener> toolListeners = new ArrayList<EventListener>();
         List<EventListener> dvcMgrListeners = new ArrayList<EventListener>();
         BiConsumer<Object, List<EventListener>> addIfListener = (object, list) -> {
            if (object instanceof EventListener)
               list.add((EventListener)object);
         };
         addIfListener.accept(d_devcMgr.getKeyboard(), dvcMgrListeners);
         addIfListener.accept(d_devcMgr.getMouse(), dvcMgrListeners);
         d_devicesListener = new ChainedDeviceListener(dvcMgrListeners);
         addIfListener.accept(d_intercept, toolListeners);
         toolListeners.add(d_tool);
         if (toolListeners.size() == 1)
         {
            d_eventListener = d_tool;
         }
         else
         {
            d_eventListener = new ChainedDeviceListener(toolListeners);
         }
      }

      @Override
      public void keyPressed(KeyEvent event)
      {
         // Holding a key produces repeated KEY_PRESSED events with the same code. Only the first
         // one adds to the set and is forwarded; the rest are dropped until the release.
         if (d_pressedKeys.add(event.getKeyCode()))
         {
            d_devicesListener.keyPressed(event);
            if (isEnabled(event))
            {
               d_eventListener.keyPressed(event);
            }
         }
      }

      @Override
      public void keyReleased(KeyEvent event)
      {
         // A release is forwarded only if its press was recorded, for example not when the key was
         // pressed before setTool cleared the set.
         if (d_pressedKeys.remove(event.getKeyCode()))
         {
            d_devicesListener.keyReleased(event);
            if (isEnabled(event))
            {
               d_eventListener.keyReleased(event);
            }
         }
      }

      @Override
      public void keyTyped(KeyEvent event)
      {
         // Typed events carry no press state, so they are forwarded without filtering.
         d_devicesListener.keyTyped(event);
         if (isEnabled(event))
         {
            d_eventListener.keyTyped(event);
         }
      }

      @Override
      public void mousePressed(MouseEvent event)
      {
         // A second press of a button that is already recorded is dropped, just like repeated key
         // presses.
         if (d_pressedBtns.add(event.getButton()))
         {
            d_devicesListener.mousePressed(event);
            if (isEnabled(event))
            {
               d_eventListener.mousePressed(event);
            }
         }
      }

      /**
       * True only when every bit of the mask is set in state.
       */
      private static boolean testBit(int state, int bitmask)
      {
         return (state & bitmask) == bitmask;
      }

      @Override
      public void mouseDragged(MouseEvent event)
      {
         // only forward drags for buttons seen pressed by this dispatcher
         final int state = event.getModifiersEx();
         // Example: a BUTTON1_DOWN_MASK drag after this dispatcher recorded BUTTON1 is forwarded.
         // The same drag after setTool cleared the buttons mid-drag is not.
         boolean button1 = testBit(state, InputEvent.BUTTON1_DOWN_MASK);
         boolean button2 = testBit(state, InputEvent.BUTTON2_DOWN_MASK);
         boolean button3 = testBit(state, InputEvent.BUTTON3_DOWN_MASK);

         if ((button1 && d_pressedBtns.contains(MouseEvent.BUTTON1)) ||
             (button2 && d_pressedBtns.contains(MouseEvent.BUTTON2)) ||
             (button3 && d_pressedBtns.contains(MouseEvent.BUTTON3)))
         {
            d_devicesListener.mouseDragged(event);
            if (isEnabled(event))
            {
               d_eventListener.mouseDragged(event);
            }
         }
      }

      @Override
      public void mouseReleased(MouseEvent event)
      {
         // Only releases of recorded buttons are passed on, which keeps press and release events
         // paired for the tool.
         if (d_pressedBtns.remove(event.getButton()))
         {
            d_devicesListener.mouseReleased(event);
            if (isEnabled(event))
            {
               d_eventListener.mouseReleased(event);
            }
         }
      }

      @Override
      public void mouseClicked(MouseEvent event)
      {
         d_devicesListener.mouseClicked(event);
         if (isEnabled(event))
         {
            d_eventListener.mouseClicked(event);
         }
      }

      @Override
      public void mouseEntered(MouseEvent event)
      {
         d_devicesListener.mouseEntered(event);
         if (isEnabled(event))
         {
            d_eventListener.mouseEntered(event);
         }
      }

      @Override
      public void mouseExited(MouseEvent event)
      {
         d_devicesListener.mouseExited(event);
         if (isEnabled(event))
         {
            d_eventListener.mouseExited(event);
         }
      }

      @Override
      public void mouseMoved(MouseEvent event)
      {
         d_devicesListener.mouseMoved(event);
         if (isEnabled(event))
         {
            d_eventListener.mouseMoved(event);
         }
      }

      @Override
      public void mouseWheelMoved(MouseWheelEvent event)
      {
         d_devicesListener.mouseWheelMoved(event);
         if (isEnabled(event))
         {
            d_eventListener.mouseWheelMoved(event);
         }
      }

      /**
       * Clears keys only; pressed buttons stay recorded.
       */
      public void clearPressedKeys()
      {
         d_pressedKeys.clear();
      }
   }
}
