/*
 * Collects typed values in a direct write buffer and, on flush, passes the read and write buffers
 * to the subclass's dispatch, after which the answers are read from the read buffer in the order
 * the native side wrote them. Every write goes through room, which grows a private heap buffer
 * while a registered writer is running and otherwise flushes the write buffer when it is full.
 * Written Keyable objects are kept in a list until a flush that follows markStrongRefsFinished.
 * The expected order is: write a command, call markStrongRefsFinished, flush (now or through
 * scheduleFlush), then read the answers.
 */
package melvotra.io.nativexfer;

import java.io.IOException;
import java.lang.reflect.Array;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.BiConsumer;
import java.util.function.Function;

import melvotra.util.Keyable;

// Buffers values for the native side in a write buffer, hands both buffers to dispatch on flush
// and reads the native answers back from the read buffer. Values are in native byte order.
// writeObject tags each value with its type, so the native side can walk the arguments.
public abstract class ABufferedNativeStream implements INativeStream
{
    // Value tags written by writeObject; the native side knows them too.
    private static final byte T_NULL = 0, T_BOOLEAN = 1, T_BYTE = 2, T_SHORT = 3, T_INT = 4, T_LONG = 5,
            T_FLOAT = 6, T_DOUBLE = 7, T_STRING = 8, T_OBJECT = 9, T_BYTES = 10, T_INTS = 11,
            T_FLOATS = 12, T_DOUBLES = 13, T_ARRAY = 14, T_CUSTOM = 15;

    /**
     * Static tables shared by every stream. A class's handler is also used for its subclasses,
     * through lookup.
     */
    private static final Map<Class<?>, BiConsumer<INativeStream, Object>> s_writers = new ConcurrentHashMap<>();
    private static final Map<Class<?>, Function<INativeStream, ?>> s_readers = new ConcurrentHashMap<>();

    /**
     * Cleared before each dispatch, so the readers start at the first answer of the last batch.
     */
    private final ByteBuffer d_read;
    private ByteBuffer d_write;
    private ByteBuffer d_custom = null; // set while a registered writer writes into its own buffer
    /**
     * Reentrant, so flush, which takes this lock, still works when room calls it from a thread
     * that already holds it through lockWriteBuffer.
     */
    private final ReentrantLock d_lock = new ReentrantLock();

    // Objects written, kept reachable until the commands holding them have been dispatched
    private final List<Object> d_strongRefs = new ArrayList<>();
    /**
     * The number of leading d_strongRefs entries whose commands are complete. Flush drops only
     * those: with refs A and B finished (2) and C written for a command that is still open, a
     * flush clears A and B and keeps C.
     */
    private int d_finishedRefs = 0;

    private Timer d_timer = null;
    /**
     * Guarded by this, so at most one flush task is pending at a time.
     */
    private boolean d_flushScheduled = false;

    protected ABufferedNativeStream(int readSize, int writeSize)
    {
        // Native byte order, so the native side reads multi-byte values exactly as they were put.
        d_read = ByteBuffer.allocateDirect(readSize).order(ByteOrder.nativeOrder());
        d_write = ByteBuffer.allocateDirect(writeSize).order(ByteOrder.nativeOrder());
    }

    /**
     * Receives the read buffer cleared and the write buffer with its position set to the number of
     * bytes written. flush wraps any Throwable other than IOException, RuntimeException or Error
     * in an IOException.
     */
    protected abstract void dispatch(ByteBuffer read, ByteBuffer write) throws Throwable;

    public static <T> void registerWriter(Class<T> clz, BiConsumer<INativeStream, T> writer)
    {
        // Unchecked cast: lookup only passes this writer objects of clz or of one of its
        // subclasses.
        s_writers.put(clz, (BiConsumer<INativeStream, Object>)writer);
    }

    public static <T> void registerReader(Class<T> clz, Function<INativeStream, T> reader)
    {
        s_readers.put(clz, reader);
    }

    private static <V> V lookup(Map<Class<?>, V> map, Class<?> clz)
    {
        // Walks the superclass chain only, not interfaces, and the nearest registration wins, so a
        // subclass entry overrides its parent's.
        for (Class<?> c = clz; c != null; c = c.getSuperclass()) {
            V v = map.get(c);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    // Locking:
    //================================

    public void lockWriteBuffer()
    {
        d_lock.lock();
    }

    public void unlockWriteBuffer()
    {
        d_lock.unlock();
    }

    public int getWritePosition()
    {
        return d_write.position();
    }

    // Sends what has been written and makes the answers readable; does nothing if nothing was written.
    @Override
    public void flush() throws IOException
    {
        lockWriteBuffer();
        try {
            // With nothing written there is no dispatch, and the read buffer keeps the answers of
            // the previous dispatch.
            if (d_write.position() == 0) {
                return;
            }
            d_read.clear();
            try {
                dispatch(d_read, d_write);
            } catch (IOException | RuntimeException | Error e) {
                throw e;
            } catch (Throwable t) {
                throw new IOException(t);
            } finally {
                // Runs even when dispatch fails, so the batch is discarded and not sent again by
                // the next flush.
                d_write.clear();
                d_strongRefs.subList(0, d_finishedRefs).clear();
                d_finishedRefs = 0;
            }
        } finally {
            unlockWriteBuffer();
        }
    }

    // Called at the end of each command: its objects may be let go once it has been dispatched.
    public void markStrongRefsFinished()
    {
        d_finishedRefs = d_strongRefs.size();
    }

    // Makes sure what is written now gets flushed within delayMs.
    public void scheduleFlush(long delayMs)
    {
        // Only the timer flags are guarded by this monitor. The buffers are guarded by d_lock.
        synchronized (this) {
            if (d_flushScheduled) {
                return;
            }
            d_flushScheduled = true;
            if (d_timer == null) {
                d_timer = new Timer("native flush", true);
            }
        }
        d_timer.schedule(new TimerTask() {
            @Override
            public void run()
            {
                synchronized (ABufferedNativeStream.this) {
                    // The flag is cleared before flushing, so values written during the flush can
                    // schedule another flush.
                    d_flushScheduled = false;
                }
                try {
                    flush();
                } catch (Throwable t) {
                    // The timer thread has no caller to report to, so errors are only printed.
                    t.printStackTrace();
                }
            }
        }, delayMs);
    }

    @Override
    public void close() throws IOException
    {
        // Flushes first, then cancels the timer and any task that is still pending.
        flush();
        synchronized (this) {
            if (d_timer != null) {
                d_timer.cancel();
                d_timer = null;
            }
            d_flushScheduled = false;
        }
    }

    // Writing:
    //================================

    private ByteBuffer room(int n)
    {
        if (d_custom != null) {
            if (d_custom.remaining() < n) {
                // Grows to twice the capacity plus n, so n always fits. For example, capacity 64
                // with 10 bytes left and n = 16 gives 144. flip and put copy the bytes written so
                // far.
                ByteBuffer b = ByteBuffer.allocate(2 * d_custom.capacity() + n).order(ByteOrder.nativeOrder());
                d_custom.flip();
                d_custom = b.put(d_custom);
            }
            return d_custom;
        }
        if (d_write.remaining() < n) {
            // The command in progress goes on in the next batch
            try {
                // Emptying the write buffer makes room for the value. The IOException is wrapped
                // because the write methods declare no checked exceptions.
                flush();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        return d_write;
    }

    @Override
    public void write(int b)
    {
        room(1).put((byte)b);
    }

    @Override
    public void write(byte[] b)
    {
        write(b, 0, b.length);
    }

    @Override
    public void write(byte[] b, int off, int len)
    {
        // Copies as much as fits and lets room(1) flush only when the buffer is full. A 10-byte
        // array with 4 bytes free puts 4, flushes, then puts 6.
        while (len > 0) {
            ByteBuffer buf = room(1);
            int n = Math.min(len, buf.remaining());
            buf.put(b, off, n);
            off += n;
            len -= n;
        }
    }

    @Override
    public void writeBoolean(boolean v)
    {
        room(1).put(v ? (byte)1 : (byte)0);
    }

    @Override
    public void writeByte(int v)
    {
        room(1).put((byte)v);
    }

    @Override
    public void writeShort(int v)
    {
        room(2).putShort((short)v);
    }

    @Override
    public void writeChar(int v)
    {
        room(2).putChar((char)v);
    }

    @Override
    public void writeInt(int v)
    {
        room(4).putInt(v);
    }

    @Override
    public void writeLong(long v)
    {
        room(8).putLong(v);
    }

    @Override
    public void writeFloat(float v)
    {
        room(4).putFloat(v);
    }

    @Override
    public void writeDouble(double v)
    {
        room(8).putDouble(v);
    }

    @Override
    public void writeDoubles(double... v)
    {
        for (double d : v) {
            writeDouble(d);
        }
    }

    @Override
    public void writeFloats(float[] v)
    {
        for (float f : v) {
            writeFloat(f);
        }
    }

    @Override
    public void writeBytes(String s)
    {
        // Keeps only the low 8 bits of each char.
        for (int i = 0; i < s.length(); i++) {
            writeByte(s.charAt(i));
        }
    }

    @Override
    public void writeChars(String s)
    {
        for (int i = 0; i < s.length(); i++) {
            writeChar(s.charAt(i));
        }
    }

    // A string as its UTF-8 byte count and bytes
    @Override
    public void writeUTF(String s)
    {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        writeInt(b.length);
        write(b);
    }

    // Writes the count, then each argument as a tagged value.
    public void writeObjects(Object... args)
    {
        writeInt(args.length);
        for (Object o : args) {
            writeObject(o);
        }
    }

    // Writes one tagged value. Native objects go as their key.
    @Override
    public void writeObject(Object o)
    {
        // Registered writers are looked up before the built-in cases, so a registration overrides
        // even the Keyable and boxed-value encodings.
        BiConsumer<INativeStream, Object> writer = (o == null) ? null : lookup(s_writers, o.getClass());
        if (o == null) {
            writeByte(T_NULL);
        } else if (writer != null) {
            writeCustom(writer, o);
        } else if (o instanceof Keyable) {
            // Kept reachable until a flush that follows markStrongRefsFinished has dispatched the
            // key.
            d_strongRefs.add(o);
            writeByte(T_OBJECT);
            writeInt(((Keyable)o).getKey());
        } else if (o instanceof Boolean) {
            writeByte(T_BOOLEAN);
            writeBoolean((Boolean)o);
        } else if (o instanceof Byte) {
            writeByte(T_BYTE);
            writeByte((Byte)o);
        } else if (o instanceof Short) {
            writeByte(T_SHORT);
            writeShort((Short)o);
        } else if (o instanceof Integer) {
            writeByte(T_INT);
            writeInt((Integer)o);
        } else if (o instanceof Long) {
            writeByte(T_LONG);
            writeLong((Long)o);
        } else if (o instanceof Float) {
            writeByte(T_FLOAT);
            writeFloat((Float)o);
        } else if (o instanceof Double) {
            writeByte(T_DOUBLE);
            writeDouble((Double)o);
        } else if (o instanceof String) {
            writeByte(T_STRING);
            writeUTF((String)o);
        } else if (o instanceof byte[]) {
            writeByte(T_BYTES);
            writeInt(((byte[])o).length);
            write((byte[])o);
        } else if (o instanceof int[]) {
            writeByte(T_INTS);
            writeInt(((int[])o).length);
            for (int v : (int[])o) {
                writeInt(v);
            }
        } else if (o instanceof float[]) {
            writeByte(T_FLOATS);
            writeInt(((float[])o).length);
            writeFloats((float[])o);
        } else if (o instanceof double[]) {
            writeByte(T_DOUBLES);
            writeInt(((double[])o).length);
            writeDoubles((double[])o);
        } else if (o instanceof Object[]) {
            writeByte(T_ARRAY);
            // Recursive: the element count, then each element tagged, so nested arrays nest.
            writeObjects((Object[])o);
        } else {
            throw new IllegalArgumentException("No native writer for " + o.getClass().getName());
        }
    }

    // A value of a registered type: its byte count, then what its writer wrote.
    private void writeCustom(BiConsumer<INativeStream, Object> writer, Object o)
    {
        // The outer buffer is saved, so a registered writer that writes another registered value
        // gets its own buffer, and that buffer is copied into the outer one.
        ByteBuffer outer = d_custom;
        d_custom = ByteBuffer.allocate(64).order(ByteOrder.nativeOrder());
        try {
            writer.accept(this, o);
        } finally {
            // The tag and byte count are written after the writer has finished, because the count
            // is only known then.
            ByteBuffer data = d_custom;
            d_custom = outer;
            data.flip();
            writeByte(T_CUSTOM);
            writeInt(data.remaining());
            // Copies in pieces through room(1), so a large payload can span flushes of the write
            // buffer or grow an enclosing custom buffer.
            while (data.hasRemaining()) {
                ByteBuffer buf = room(1);
                int n = Math.min(data.remaining(), buf.remaining());
                // A duplicate limited to n bytes, so put cannot overflow buf. data's position is
                // then advanced by hand.
                ByteBuffer part = data.duplicate();
                part.limit(part.position() + n);
                buf.put(part);
                data.position(data.position() + n);
            }
        }
    }

    // Reading (the answers of the last dispatch):
    //================================

    public int readInt()
    {
        // Each read advances the read buffer's position, so answers must be read in the order and
        // with the types the native side wrote.
        return d_read.getInt();
    }

    public long readLong()
    {
        return d_read.getLong();
    }

    public float readFloat()
    {
        return d_read.getFloat();
    }

    public double readDouble()
    {
        return d_read.getDouble();
    }

    public boolean readBoolean()
    {
        return d_read.get() != 0;
    }

    public String readString()
    {
        // Matches writeUTF: an int byte count followed by that many UTF-8 bytes.
        byte[] b = new byte[readInt()];
        d_read.get(b);
        return new String(b, StandardCharsets.UTF_8);
    }

    public double[] readDoubles(int n)
    {
        double[] d = new double[n];
        for (int i = 0; i < n; i++) {
            d[i] = readDouble();
        }
        return d;
    }

    // An array of the given class with length elements, each read as by read(Class).
    public <A> A readArray(Class<?> arrayClass, int length)
    {
        Class<?> comp = arrayClass.getComponentType();
        // For a primitive component type, Array.set unboxes the value that read returns.
        Object arr = Array.newInstance(comp, length);
        for (int i = 0; i < length; i++) {
            Array.set(arr, i, read(comp));
        }
        return (A)arr;
    }

    // A native object: class key, key and native handle.
    public abstract Object read();

    public <T> T read(Class<T> clz)
    {
        Object v;
        // A registered reader comes first. Boolean, int and float, boxed or primitive, are read
        // directly. Any other class is read as a native object and cast, which throws
        // ClassCastException if the types do not match.
        Function<INativeStream, ?> reader = lookup(s_readers, clz);
        if (reader != null) {
            v = reader.apply(this);
        } else if (clz == Boolean.class || clz == boolean.class) {
            v = readBoolean();
        } else if (clz == Integer.class || clz == int.class) {
            v = readInt();
        } else if (clz == Float.class || clz == float.class) {
            v = readFloat();
        } else {
            return clz.cast(read());
        }
        return (T)v;
    }
}
