/*
 * Shows hover tips in one pane of a guiStatusBar. Mouse listeners attached to components write a
 * tip when the pointer enters and clear the pane when it leaves, and menu items also clear it when
 * activated. Buttons get their tip from their Action's LONG_DESCRIPTION at hover time; other
 * components use a fixed string. Each listener remembers which StatusBarTips added it, so
 * removeTrigger detaches only the listeners that this instance added.
 */
package melvotra.gui;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.EventListener;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JMenuItem;

public class StatusBarTips {
    private final guiStatusBar d_statusBar;
    private final int d_statusBarPane;

    public StatusBarTips(guiStatusBar statusBar, int pane) {
        d_statusBar = statusBar;
        d_statusBarPane = pane;
    }

    /**
     * Buttons without an Action get no trigger. The description is read on each hover, so later
     * changes to the Action's description are shown.
     */
    public void addTrigger(AbstractButton button) {
        if (button.getAction() != null) {
            putTriggerImpl(button, new StatusBarUpdater(this));
        }
    }
    
    public void addTrigger(Component component, String tip) {
        // A null tip adds no trigger.
        if (tip != null) {
            putTriggerImpl(component, new ConstantUpdater(this, tip));
        }
    }
    private void putTriggerImpl(Component component,
            StatusBarUpdater statusUpdate) {
        component.addMouseListener(statusUpdate);
        // Menu items also get the updater as an action listener, so choosing the item clears the
        // pane.
        if (component instanceof JMenuItem) {
            JMenuItem item = (JMenuItem) component;
            item.addActionListener(statusUpdate);
        }
    }

    public void removeTrigger(Component component) {
        // getMouseListeners returns an array, so removing listeners while looping over it is fine.
        for (MouseListener l : component.getMouseListeners()) {
            if (isListener(l)) {
                component.removeMouseListener(l);
            }
        }
        if (component instanceof JMenuItem) {
            JMenuItem item = (JMenuItem) component;
            for (ActionListener l : item.getActionListeners()) {
                if (isListener(l)) {
                    item.removeActionListener(l);
                }
            }
        }
    }
    
    protected boolean isListener(EventListener listener) {
        // The identity check leaves alone any listeners that another StatusBarTips put on the same
        // component.
        return listener instanceof StatusBarUpdater && ((StatusBarUpdater) listener).getTips() == this;
    }
    
    protected void setTip(String tip) {
        d_statusBar.setMessage(d_statusBarPane, tip);
    }

    private static class StatusBarUpdater extends MouseAdapter implements ActionListener {
        private final StatusBarTips d_tips;

        public StatusBarUpdater(StatusBarTips tips) {
            d_tips = tips;
        }

        public StatusBarTips getTips() {
            return d_tips;
        }

        /**
         * Buttons yield their Action, which mouseEntered turns into its LONG_DESCRIPTION; any
         * other source yields null, which leaves the pane as it is.
         */
        protected Object getTip(Object component) {
            if (component instanceof AbstractButton) {
                return ((AbstractButton) component).getAction();
            } else {
                return null;
            }
        }

        @Override
        public void mouseEntered(MouseEvent e) {
            Object obj = getTip(e.getSource());
            if (obj instanceof Action) {
                obj = ((Action) obj).getValue(Action.LONG_DESCRIPTION);
            }

            // An Action without a long description produces null here, so the previous message
            // stays.
            if (obj != null) {
                d_tips.setTip(obj.toString());
            }
        }

        @Override
        public void mouseExited(MouseEvent e) {
            d_tips.setTip("");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            d_tips.setTip("");
        }
    }
    
    /**
     * Returns a fixed string from getTip. Because it is not an Action, mouseEntered shows it
     * directly.
     */
    private static class ConstantUpdater extends StatusBarUpdater {
        private final String d_tip;

        public ConstantUpdater(StatusBarTips tips, String tip) {
            super(tips);
            d_tip = tip;
        }
        
        @Override
        protected Object getTip(Object component) {
            return d_tip;
        }
    }
}
