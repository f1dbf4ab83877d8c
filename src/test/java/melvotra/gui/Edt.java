package melvotra.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/** Test support: runs code on the event thread, and presses on dialogs from another thread. */
public final class Edt {
    /**
     * Runs on the event thread and waits; an exception from the callable is caught there and
     * rethrown here unwrapped.
     */
    public static <T> T call(Callable<T> c) throws Exception {
        AtomicReference<T> r = new AtomicReference<>();
        AtomicReference<Exception> ex = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try { r.set(c.call()); } catch (Exception e) { ex.set(e); }
        });
        if (ex.get() != null)
            throw ex.get();
        return r.get();
    }

    /**
     * invokeAndWait cannot be called from the event thread itself; throws from r come back wrapped
     * in InvocationTargetException.
     */
    public static void run(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    /** Waits (up to 10 s) for a showing dialog with the title, then runs the action on it on the event thread. */
    public static CompletableFuture<Void> onDialog(String title, java.util.function.Consumer<JDialog> action) {
        return CompletableFuture.runAsync(() -> {
            // 200 tries at 50 ms apart gives the 10 s limit.
            for (int i = 0; i < 200; i++) {
                for (Window w : Window.getWindows()) {
                    if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle())) {
                        // A failure in the action is wrapped, so the future fails and the caller's
                        // get throws.
                        try { run(() -> action.accept((JDialog) w)); } catch (Exception e) { throw new RuntimeException(e); }
                        return;
                    }
                }
                try { Thread.sleep(50); } catch (InterruptedException e) { return; }
            }
            // No matching dialog within the limit fails the future.
            throw new IllegalStateException("no dialog " + title);
        });
    }

    /** The button with the text in the container, or null. */
    public static JButton button(Container c, String text) {
        // Depth-first; returns the first button with that exact text.
        for (Component child : c.getComponents()) {
            if (child instanceof JButton && text.equals(((JButton) child).getText()))
                return (JButton) child;
            JButton b = child instanceof Container ? button((Container) child, text) : null;
            if (b != null)
                return b;
        }
        return null;
    }
}
