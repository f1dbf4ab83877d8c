/*
 * Builds a byte command stream in the inherited write buffer and hands it to a native dispatch
 * routine on one daemon thread. Each command starts with a one-byte id and usually carries a class
 * key, an object key and a payload. beginCommand and endCommand bracket every command with the
 * write-buffer lock and a key-reservation window, and they track the command count and offsets
 * that dispatch reports to native code. Class keys are handed out in sequence and announced to
 * native code by canonical class name. Replies are read back as Keyable objects: an existing Java
 * peer is reused by key, or a new one is built through a reflected (Integer, long) constructor.
 */
package melvotra.io.nativexfer;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.nio.ByteBuffer;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;
import java.util.function.Function;

import melvotra.util.KeyGenerator;
import melvotra.util.Keyable;

public class NativeManager extends ABufferedNativeStream
{
    protected long d_peerObj; // Accessed from native code
    
    /**
     * These ids are written as the first byte of each command by beginCommand. Native dispatch
     * receives them as part of the byte stream, so changing a value changes what native code
     * decodes.
     */
    private static final byte COMMAND_CREATE_OBJECT = 0;
    private static final byte COMMAND_DELETE_OBJECT = 1;
    private static final byte COMMAND_UPDATE_OBJECT = 2;
    private static final byte COMMAND_EXEC_METHOD = 3;
    private static final byte COMMAND_EXEC_STATIC_METHOD = 4;
    private static final byte COMMAND_CONNECT_PEERS = 5;
 
    /**
     * This status tells native dispatch whether the last command in the buffer was finished by
     * endCommand or was still being written when the flush happened.
     */
    private static final byte COMMAND_STATUS_COMPLETE = 0x0;
    private static final byte COMMAND_STATUS_INCOMPLETE = 0x1;

    /**
     * d_numCommands counts commands begun since the last dispatch. d_lastCommandPosition is the
     * offset of the newest command's id byte. The two lengths are the byte sizes of the first and
     * last commands in the batch.
     */
    private int d_numCommands = 0;
    private byte d_commandStatus = COMMAND_STATUS_INCOMPLETE;
    private int d_lastCommandPosition = 0;
    private int d_firstCommandLengthB = 0;
    private int d_lastCommandLengthB = 0;
    
    /**
     * registerClass keeps these two maps in step. One maps class to key, and the other maps key
     * back to class for newJavaPeer.
     */
    private final Map<Class<? extends INativeObject>, Integer> d_classKeyMap = new HashMap<>();
    private final Map<Integer, Class<? extends INativeObject>> d_keyClassMap = new HashMap<>();
    
    /**
     * The first class registered gets key 0. read treats a negative class key as null, so valid
     * keys are never negative.
     */
    private int d_classKeyIt = 0;
    
    /**
     * lockWriteBuffer opens this generator's reservation window and unlockWriteBuffer closes it.
     */
    private KeyGenerator d_keyGenerator = new KeyGenerator();
    
    /**
     * This counter goes up once per dispatch and is cleared by resetFlushCount.
     */
    private int d_numFlushes = 0;

    // Runs native dispatch on a dedicated single daemon thread, which does not keep the JVM from exiting
    private final ExecutorService d_executor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "native dispatch");
        t.setDaemon(true);
        return t;
    });
    
    // Native interface:
    private native void registerClassKey(String javaClass, int key);
    /**
     * Receives both buffers plus the batch counters and lengths computed in the Java dispatch
     * override.
     */
    private final native void dispatch(ByteBuffer read, ByteBuffer write, int numCommands, byte commandStatus, int firstCmdLenB, int lastCmdLenB) throws JNIException;

    // Constructors:
    //================================
    
    public NativeManager()
    {
        // Default buffer sizes:
        this(1048576, 1048576);
    }

    public NativeManager(int readSize, int writeSize)
    {
        super(readSize, writeSize);
    }

    public KeyGenerator getKeyGenerator()
    {
        return d_keyGenerator;
    }
    
    private Class<? extends INativeObject> getClassForKey(int key)
    {
        return d_keyClassMap.get(key);
    }

    public ExecutorService getDispatchExecutor()
    {
        return d_executor;
    }
    
    // Register an INativeObject to get a class key
    private static int sRegisterClass(Class<? extends INativeObject> clz)
    {
        return Native.manager.registerClass(clz);
    }
    
    /**
     * Returns an existing key if the class has one. Otherwise it assigns the next key, records it
     * in both maps and tells native code. For example, the first class gets 0, the second gets 1,
     * and asking for the first again returns 0 without another native call.
     */
    private int registerClass(Class<? extends INativeObject> clz)
    {
        Integer key = d_classKeyMap.get(clz);
        if (key != null) {
            return key;
        }

        key = d_classKeyIt++;
        d_classKeyMap.put(clz, key);
        d_keyClassMap.put(key, clz);
        
        registerClassKey(clz.getCanonicalName(), key);
        
        return key;
    }

    // Command construction:
    private final void beginCommand(byte cid) {
        // The lock is held until the matching endCommand, so the bytes of one command are written
        // under a single lock.
        lockWriteBuffer();
        {
            writeByte(cid);
            
            // writeByte has already moved past the id, so the id sits one byte back. For example,
            // a write position of 40 puts the id at 39.
            d_lastCommandPosition = getWritePosition() - 1;
            // The command stays incomplete until endCommand. If the buffer flushes mid-command,
            // dispatch reports it as unfinished.
            d_commandStatus = COMMAND_STATUS_INCOMPLETE;
            d_numCommands++;
        }
    }
    
    private final void endCommand()
    {
        d_commandStatus = COMMAND_STATUS_COMPLETE;
        // The first command's length is only fixed when it is the first command since the last
        // dispatch. For example, an id at 0 and a write position of 9 give a length of 9.
        if (d_numCommands == 1) {
            d_firstCommandLengthB = getWritePosition() - d_lastCommandPosition;
        }
        markStrongRefsFinished();
        
        unlockWriteBuffer();
    }

    @Override
    public void lockWriteBuffer()
    {
        // Reserve keys while a command is being written so they are not released in the meantime.
        d_keyGenerator.beginReserveKeys();
        // Keys are reserved before the base lock is taken, and unlockWriteBuffer releases them in
        // reverse order.
        super.lockWriteBuffer();
    }
    
    @Override
    public void unlockWriteBuffer()
    {
        super.unlockWriteBuffer();
        
        d_keyGenerator.endReserveKeys();
    }
    
    /**
     * The class is registered before beginCommand takes the lock. The header is the id byte, the
     * class key int and the object key int, which is 9 bytes.
     */
    private final void beginCustomCommand(byte cid, Class<? extends INativeObject> clz, int key) {
        Integer classKey = d_classKeyMap.get(clz);
        if (classKey == null) {
            classKey = registerClass(clz);
        }
        
        beginCommand(cid);
        {
            // Get class key
            writeInt(classKey);
            
            // Write object key
            writeInt(key);
        }
    }
    
    private final void beginStaticCustomCommand(byte cid, Class<? extends INativeObject> clz) {
        Integer classKey = d_classKeyMap.get(clz);
        if (classKey == null) {
            classKey = registerClass(clz);
        }
        
        beginCommand(cid);
        {
            // Get class key
            writeInt(classKey);
        }
    }
    
    private final void beginFullCommand(byte cid, INativeObject obj) {
        beginCustomCommand(cid, obj.resolveNativeClass(), obj.getKey());
    }
    
    /**
     * Writes the id and the object key only, with no class key. Update and delete commands use
     * this form.
     */
    private final void beginSimpleCommand(byte cid, INativeObject obj) {
        
        beginCommand(cid);
        {
            // Write object key
            writeInt(obj.getKey());
        }
    }
    
    // Commands:
    
    // Queues an update command that mirrors the peer's state to the Native side.
    public final void markPeerDirty(INativelyMirrored peer)
    {
        updatePeer(peer);
    }

    // When a Java INativeObject object is created, we must create a similar Native object.
    public final void createPeer(INativeObject peer)
    {
        beginFullCommand(COMMAND_CREATE_OBJECT, peer);
        endCommand();
    }

    // Creates a Native peer for each object in the collection.
    public final void createPeers(Collection<? extends INativeObject> peers)
    {
        for (INativeObject peer : peers) {
            createPeer(peer);
        }
    }


    // Like createPeer, but with the class and key given explicitly.
    public final void createPeer(Class<? extends INativeObject> clz, int key)
    {
        beginCustomCommand(COMMAND_CREATE_OBJECT, clz, key);
        endCommand();
    }

    
    /**
     * Writes a connect command: the class key and the key of objE, followed by the native handle
     * objN as a long.
     */
    public final void registerPeer(INativeObject objE, int key, long objN)
    {
        beginFullCommand(COMMAND_CONNECT_PEERS, objE);
        {
            writeLong(objN);
        }
        endCommand();
    }

    
    // Writes the peer's full native state and marks it clean.
    private final void updatePeer(INativelyMirrored peer)
    {
        beginSimpleCommand(COMMAND_UPDATE_OBJECT, peer);
        {
            peer.writeNativeData(this);
        }
        endCommand();
        
        // The peer is marked clean only after its data has been written and the command closed.
        peer.markNativeClean();
    }

    // Updates each peer in the collection.
    private final void updatePeers(Collection<? extends INativelyMirrored> peers)
    {
        for (INativelyMirrored peer : peers) {
            updatePeer(peer);
        }
    }

    public final void execMethod(Class clz, INativeObject peer, Enum method, Object... args)
    {
        execMethod(clz, peer, method.ordinal(), args);
    }
    
    /**
     * Only queues the call, with the method index (the enum ordinal in the Enum overloads)
     * followed by the arguments. Nothing is sent until a flush.
     */
    public final void execMethod(Class clz, INativeObject peer, int index, Object... args)
    {
        beginCustomCommand(COMMAND_EXEC_METHOD, clz, peer.getKey());
        {
            writeInt(index);
            writeObjects(args);
        }
        endCommand();
    }

    public final void execThrowable(Class clz, INativeObject peer, Enum method, Object... args) throws Throwable
    {
        execThrowable(clz, peer, method.ordinal(), args);
    }
    
    /**
     * The outer lock spans writing the command and the flush. flushThrowable lets the IOException
     * from the flush propagate instead of wrapping it.
     */
    public final void execThrowable(Class clz, INativeObject peer, int index, Object... args) throws Throwable
    {
        lockWriteBuffer();
        try
        {
            execMethod(clz, peer, index, args);
            flushThrowable();
        }
        finally
        {
            unlockWriteBuffer();
        }
    }
    
    public final void execStaticMethod(Class clz, Enum method, Object... args)
    {
        execStaticMethod(clz, method.ordinal(), args);
    }

    public final void execStaticMethod(Class clz, int index, Object... args)
    {
        beginStaticCustomCommand(COMMAND_EXEC_STATIC_METHOD, clz);
        {
            writeInt(index);
            writeObjects(args);
        }
        endCommand();
    }

    public <T> T exec(Class clz, INativeObject peer, Enum method, Function<NativeManager, T> consumer, Object... args)
    {
        return exec(clz, peer, method.ordinal(), consumer, args);
    }

    /**
     * After the flush, the consumer reads the reply from this stream while the lock is still held,
     * so no other command is written between the call and the reading of its result.
     */
    public <T> T exec(Class clz, INativeObject peer, int index, Function<NativeManager, T> consumer, Object... args)
    {
        lockWriteBuffer();
        try
        {
            execMethod(clz, peer, index, args);
            flush();
            
            return consumer.apply(this);
        }
        finally
        {
            unlockWriteBuffer();
        }
    }
    
    public <T> T execGet(Class clz, INativeObject peer, Enum method, Class<T> resultClz, Object... args)
    {
        return execGet(clz, peer, method.ordinal(), resultClz, args);
    }
    
    /**
     * Same sequence as exec, but the reply is read as a single value of resultClz.
     */
    public <T> T execGet(Class clz, INativeObject peer, int index, Class<T> resultClz, Object... args)
    {
        lockWriteBuffer();
        try
        {
            execMethod(clz, peer, index, args);
            flush();
            
            return read(resultClz);
        }
        finally
        {
            unlockWriteBuffer();
        }
    }
    
    public void exec(Class clz, INativeObject peer, Enum method, Consumer<NativeManager> consumer, Object... args)
    {
        exec(clz, peer, method.ordinal(), consumer, args);
    }

    public void exec(Class clz, INativeObject peer, int index, Consumer<NativeManager> consumer, Object... args)
    {
        lockWriteBuffer();
        try
        {
            execMethod(clz, peer, index, args);
            flush();
            
            consumer.accept(this);
        }
        finally
        {
            unlockWriteBuffer();
        }
    }

    public void execThrowable(Class clz, INativeObject peer, Enum method, Consumer<NativeManager> consumer, Object... args) throws Throwable
    {
        execThrowable(clz, peer, method.ordinal(), consumer, args);
    }

    /**
     * The delegate call already flushes, so the consumer reads the reply directly.
     */
    public void execThrowable(Class clz, INativeObject peer, int index, Consumer<NativeManager> consumer, Object... args) throws Throwable
    {
        lockWriteBuffer();
        try
        {
            execThrowable(clz, peer, index, args);
            consumer.accept(this);
        }
        finally
        {
            unlockWriteBuffer();
        }
    }

    public <T> T execThrowable(Class clz, INativeObject peer, Enum method, Function<NativeManager, T> consumer, Object... args) throws Throwable
    {
        return execThrowable(clz, peer, method.ordinal(), consumer, args);
    }

    public <T> T execThrowable(Class clz, INativeObject peer, int index, Function<NativeManager, T> consumer, Object... args) throws Throwable
    {
        lockWriteBuffer();
        try
        {
            execThrowable(clz, peer, index, args);
            
            return consumer.apply(this);
        }
        finally
        {
            unlockWriteBuffer();
        }
    }

    /**
     * The flush is scheduled before the command is written. The delete command carries only the id
     * and the key.
     */
    public final void deletePeer(INativeObject peer)
    {
        // Make sure the delete gets flushed within 5s
        scheduleFlush(5000L);
        
        beginSimpleCommand(COMMAND_DELETE_OBJECT, peer);
        {
            // nothing to write, key signals which object should be removed
        }
        endCommand();
    }

    // Deletes the peer of each object in the collection.
    public final void deletePeers(Collection<? extends INativeObject> peers)
    {
        for (INativeObject peer : peers) {
            deletePeer(peer);
        }
    }

    /**
     * Reply layout: an int class key, where a negative value means null, then an int object key
     * and a long native handle. Java evaluates arguments left to right, so the two reads happen in
     * that order.
     */
    @Override
    public Keyable read()
    {
        int classKey = readInt();
        if (classKey < 0) {
            return null;
        }
        
        return readObject(classKey, readInt(), readLong());
    }
    
    public Keyable readObject(int classKey, int key, long objN)
    {
        if (classKey < 0) {
            return null;
        }
        
        // Get a Keyable for this Native object.
        // If peer java object has been made already, get a reference to it, else create a new Java peer.
        Integer objKey = null;
        // A zero key means the reply names no Java key. objKey stays null and a new peer is always
        // constructed.
        if (key != 0) {
            objKey = key;
            
            Keyable peer = d_keyGenerator.get(objKey);
            if (peer != null) {
                return peer;
            }
        }
        
        return newJavaPeer(classKey, objKey, objN);
    }

    private Keyable newJavaPeer(int classKey, Integer objKey, long objN)
    {
        Throwable[] out = {null};
        // Constructors are cached by class key. The failure is carried out through the array
        // because the lambda cannot throw checked exceptions. Returning null leaves no entry in
        // the map, so a later call tries to resolve the class again.
        Constructor<? extends Keyable> cons = s_nativeConstructors.computeIfAbsent(classKey, key -> {
            try {
                // Resolve Java class CTOR:
                Class<? extends Keyable> resClz = getClassForKey(key);
                if (resClz == null) {
                    throw new ClassNotFoundException(String.format("No Java class found for key: %d", key));
                }
                
                return resClz.getDeclaredConstructor(Integer.class, long.class);
            }
            catch (Throwable t) {
                assert(false);
                
                out[0] = t;
                return null;
            }
        });
        
        if (out[0] != null) {
            throw new RuntimeException(out[0]);
        }
        
        assert(cons != null);
        
        // Run CTOR
        try {
            // The original accessibility flag is recorded so it can be restored after
            // construction.
            boolean acc = cons.isAccessible(); // In case the CTOR is non-public
            cons.setAccessible(true);
            Keyable obj = cons.newInstance(objKey, objN);
            cons.setAccessible(acc);
            
            return obj;
        } catch (Throwable t) {
            assert(false);
            
            throw new RuntimeException(t);
        }
    }

    /**
     * RuntimeExceptions pass through unchanged, and every other throwable is wrapped, so callers
     * of flush see only unchecked exceptions.
     */
    @Override
    public final void flush()
    {
        try {
            super.flush();
        } catch (RuntimeException e) {
            throw e;
        } catch (Throwable t) {
            throw new RuntimeException(t); 
        }
    }

    public final void flushThrowable() throws IOException
    {
        super.flush();
    }
    
    @Override
    protected void dispatch(ByteBuffer read, ByteBuffer write) throws Throwable
    {
        // The last command's length runs from its id byte to the current write position. In a
        // one-command batch that same length is also the first command's length.
        d_lastCommandLengthB = (getWritePosition() - d_lastCommandPosition);
        if (d_numCommands == 1) {
            d_firstCommandLengthB = d_lastCommandLengthB;
        }

        // Delegate high-level dispatch
        Throwable exec = null;
        try
        {
            // Run on the dispatch thread and wait; a native exception is rethrown after bookkeeping.
            Runnable runnable = () -> dispatch(read, write, d_numCommands, d_commandStatus, d_firstCommandLengthB, d_lastCommandLengthB);
            // get blocks the caller until the native call ends, so the read buffer holds the reply
            // by the time dispatch returns.
            d_executor.submit(runnable).get();
        }
        catch (ExecutionException e)
        {
            exec = e.getCause();
        }
        catch (Throwable t)
        {
            // interrupted while waiting, or the dispatch was rejected: the results were never written
            if (t instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            exec = t;
        }
        
        // If the flush came mid-command, the unfinished command is carried into the next batch, so
        // the count restarts at 1. Otherwise it restarts at 0.
        if (d_commandStatus == COMMAND_STATUS_INCOMPLETE) {
            d_numCommands = 1;
        } else {
            d_numCommands = 0;
        }
        d_lastCommandPosition = 0;
        d_numFlushes++;
        
        // The exception is rethrown only after the counters are reset, so the next batch starts
        // from consistent values.
        if (exec != null) {
            throw exec;
        }
    }
    
    public void resetFlushCount()
    {
        // The counter is reset under the same write-buffer lock that commands hold.
        lockWriteBuffer();
        {
            d_numFlushes = 0;
        }
        unlockWriteBuffer();
    }
    
    public int getFlushCount()
    {
        return d_numFlushes;
    }
    
    /**
     * This map is filled lazily by newJavaPeer, one constructor per class key.
     */
    private static final Map<Integer, Constructor<? extends Keyable>> s_nativeConstructors = new HashMap<>();
}
