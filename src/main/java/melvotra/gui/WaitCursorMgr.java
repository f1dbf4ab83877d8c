/*
 * Shows a wait cursor over a fixed set of components and blocks mouse and key input to the windows
 * among them while any wait is open. Begin and end calls are counted, so nested waits share one
 * cursor. Only the first begin sets things up, and only the matching last end undoes them. Calls
 * from other threads are queued onto the event dispatch thread. When a delay is given, a
 * java.util.Timer shows the cursor later, but only if the wait is still open. Every begin must be
 * paired with one end.
 */
package melvotra.gui;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.EventQueue;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyAdapter;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JRootPane;
import javax.swing.RootPaneContainer;

/**
 * Manager for wait cursors.  This class blocks user input when wait cursors are
 * enabled.
 *
 */

public class WaitCursorMgr
{
    /**
     * Delay in milliseconds used when beginWaitCursor(true) is called.
     */
    public static final int DEFAULT_DELAY = 250; // ms

    /**
     * The empty adapters do nothing themselves, but once added to a visible glass pane they make
     * it take the events, so components beneath it receive none. One shared static instance of
     * each lets endEventTrap remove exactly the listener that was added.
     */
    private static final MouseListener MOUSE_TRAP = new MouseAdapter() {};
    private static final MouseMotionAdapter MOUSE_MOTION_TRAP =
        new MouseMotionAdapter() {};
    private static final KeyAdapter KEY_TRAP = new KeyAdapter() {};
    /**
     * Asks for focus in its window for whichever component it is registered on when that component
     * becomes shown.
     */
    private static final ComponentListener FOCUS_TRAP =
        new ComponentAdapter()
        {
            @Override
            public void componentShown(ComponentEvent e)
            {
                e.getComponent().requestFocusInWindow();
            }
        };

    /** Creates a manager for the given components.
     */
    public WaitCursorMgr(Component... components)
    {
        this(Arrays.asList(components));
    }

    public WaitCursorMgr(List<? extends Component> components)
    {
        // Copies the list, so later changes to the caller's list do not change which components
        // are managed.
        d_components = new ArrayList<>(components);
    }

    /** Begins a wait cursor without delay.
    */
    public void beginWaitCursor()
    {
        beginWaitCursor(0);
    }

    /** Begins a wait cursor.
    *
    * >delay.  When true, change will only take effect if the wait cursor has
    * been active for longer than 250 ms.
    */
    public void beginWaitCursor(boolean delay)
    {
        beginWaitCursor(delay ? DEFAULT_DELAY : 0);
    }

    public void beginWaitCursor(final int delay)
    {
        // Off the event dispatch thread the request is queued and this method returns at once, so
        // the count changes later.
        if(!EventQueue.isDispatchThread())
        {
            EventQueue.invokeLater(
                new Runnable()
                {
                    @Override
                    public void run()
                    {
                        forceBeginWaitCursor(delay);
                    }
                });
            return;
        }

        forceBeginWaitCursor(delay);
    }

    private void forceBeginWaitCursor(final int delay)
    {
        synchronized(this)
        {
            // Only the 0 to 1 step does any work; for example begin, begin, end leaves the count
            // at 1 with input still blocked. Input is blocked at once, even when the cursor itself
            // is delayed.
            if(++d_waitCursorCount == 1)
            {
                beginEventTrap();
                if(delay <= 0)
                    showWaitCursor();
                else
                {
                    // A new timer is made for each outermost begin. Its task runs on the timer
                    // thread, so it hands the work back to the event dispatch thread. The count
                    // check skips showing if the wait ended before the queued task ran.
                    d_waitTimer = new Timer();
                    d_waitTimer.schedule(
                        new TimerTask()
                        {
                            @Override
                            public void run()
                            {
                                EventQueue.invokeLater(() -> {
                                    synchronized(WaitCursorMgr.this)
                                    {
                                        if(d_waitCursorCount > 0)
                                            showWaitCursor();
                                    }
                                });
                            }
                        }, delay);
                }
            }
        }
    }

    private void beginEventTrap()
    {
        for(Component c: d_components)
        {
            if(c instanceof RootPaneContainer)
            {
                Component glassPane =
                    ((RootPaneContainer)c).getRootPane().getGlassPane();
                glassPane.addMouseListener(MOUSE_TRAP);
                glassPane.addMouseMotionListener(MOUSE_MOTION_TRAP);
                glassPane.addKeyListener(KEY_TRAP);
                // With traversal keys disabled, Tab reaches the glass pane as a key event instead
                // of moving focus.
                glassPane.setFocusTraversalKeysEnabled(false);
                glassPane.setVisible(true);
            }
        }
    }

    private void showWaitCursor()
    {
        // The flag makes repeat calls do nothing, and hideWaitCursor checks it the same way.
        if(d_showing)
            return;
        d_showing = true;

        Cursor waitCursor = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
        for(Component c: d_components)
        {
            if(c instanceof RootPaneContainer)
            {
                // The glass pane now covers the window, so it needs the cursor as well as the root
                // pane. Other components only change their own cursor.
                JRootPane rootPane = ((RootPaneContainer)c).getRootPane();
                rootPane.setCursor(waitCursor);
                rootPane.getGlassPane().setCursor(waitCursor);
            } else
            {
                c.setCursor(waitCursor);
            }
        }
    }

    /** Ends a wait cursor.
     */
    public void endWaitCursor()
    {
        if(!EventQueue.isDispatchThread())
        {
            EventQueue.invokeLater(
                new Runnable()
                {
                    @Override
                    public void run()
                    {
                        forceEndWaitCursor();
                    }
                });
            return;
        }

        forceEndWaitCursor();
    }

    private void forceEndWaitCursor()
    {
        synchronized(this)
        {
            // Only the 1 to 0 step tears things down. An end without a matching begin makes the
            // count negative, and then the next begin brings it to 0 without blocking input.
            if(--d_waitCursorCount == 0)
            {
                // Cancelling stops a delayed show that has not run yet. The field is null when the
                // wait began without a delay.
                if(d_waitTimer != null)
                {
                    d_waitTimer.cancel();
                    d_waitTimer = null;
                }

                hideWaitCursor();
                endEventTrap();
            }
        }
    }

    private void hideWaitCursor()
    {
        if(!d_showing)
            return;
        d_showing = false;

        Cursor defaultCursor =
            Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
        for(Component c: d_components)
        {
            if(c instanceof RootPaneContainer)
            {
                JRootPane rootPane = ((RootPaneContainer)c).getRootPane();
                rootPane.setCursor(defaultCursor);
                rootPane.getGlassPane().setCursor(defaultCursor);
            } else
            {
                c.setCursor(defaultCursor);
            }
        }
    }

    private void endEventTrap()
    {
        for(Component c: d_components)
        {
            if(c instanceof RootPaneContainer)
            {
                Component glassPane =
                    ((RootPaneContainer)c).getRootPane().getGlassPane();
                glassPane.removeMouseListener(MOUSE_TRAP);
                glassPane.removeMouseMotionListener(MOUSE_MOTION_TRAP);
                glassPane.removeKeyListener(KEY_TRAP);
                glassPane.setFocusTraversalKeysEnabled(true);
                glassPane.setVisible(false);
            }
        }
    }

    /** Returns whether input is currently blocked.
    */
    public boolean isInputBlocked()
    {
        synchronized(this)
        {
            // True from the first begin onward, even while a delayed cursor is not yet visible.
            return d_waitCursorCount > 0;
        }
    }

    /** Returns whether a wait cursor is currently active and visible.
     * */
    public boolean isWaitCursorShowing(Component c)
    {
        synchronized(this)
        {
            // True only once the cursor has actually been shown, which with a delay happens after
            // the delay has passed.
            return d_waitCursorCount > 0 && d_showing;
        }
    }

    private List<Component> d_components;
    /**
     * Number of open begins; zero means idle.
     */
    private int d_waitCursorCount = 0;
    private Timer d_waitTimer = null;
    /**
     * Whether the wait cursor is currently applied to the components.
     */
    private boolean d_showing = false;
}
