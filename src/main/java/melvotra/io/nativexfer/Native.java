package melvotra.io.nativexfer;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

import melvotra.util.KeyGenerator;

// Loads the renderer library and holds the one native manager.
public final class Native
{
    static {
        System.loadLibrary("melvotra3d");
    }

    public static final NativeManager manager = new NativeManager();

    // The manager's own generator, so that keys read back find their Java objects.
    public static final KeyGenerator keygen = manager.getKeyGenerator();

    private Native()
    {
    }

    // Runs r on the native dispatch thread and waits for it.
    public static void invokeAndWait(Runnable r)
    {
        invokeAndWait(() -> {
            r.run();
            return null;
        });
    }

    public static <T> T invokeAndWait(Callable<T> c)
    {
        try {
            return manager.getDispatchExecutor().submit(c).get();
        } catch (ExecutionException e) {
            if (e.getCause() instanceof RuntimeException) {
                throw (RuntimeException)e.getCause();
            }
            if (e.getCause() instanceof Error) {
                throw (Error)e.getCause();
            }
            throw new RuntimeException(e.getCause());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new RuntimeException(e);
        }
    }
}
