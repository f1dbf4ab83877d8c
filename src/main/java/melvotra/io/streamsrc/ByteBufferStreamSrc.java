/*
 * Serves the contents of a ByteBuffer as a local stream source. The buffer field is transient, so
 * writeObject and readObject handle serialization by hand, and the two must keep the same field
 * order. Readers get a duplicate of the buffer or a stream over it, and the reported size is the
 * buffer's limit.
 */
package melvotra.io.streamsrc;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import melvotra.io.ByteBufferInputStream;
import melvotra.io.IOUtil;
import melvotra.util.theUtil;

/** 
 * Provides an IStreamSrc  from a byte buffer.
 */
public class ByteBufferStreamSrc implements ILocalStreamSrc,  Serializable
{
	private static final long serialVersionUID = 0;

    /**
     * curr() returns the last constant, so with only VERSION_0000 the ordinal written is 0.
     */
    private enum Version { VERSION_0000; public static Version curr() { return Version.values()[Version.values().length-1]; } }
	
	public final transient ByteBuffer buffer;
	
	public ByteBufferStreamSrc(ByteBuffer buffer) 
	{ 
		this.buffer = buffer;
	}
	
    /**
     * Record layout: version ordinal, direct flag, little-endian flag, limit, then the bytes as
     * written by IOUtil.write.
     */
    private void writeObject(ObjectOutputStream out) throws IOException
    {
        out.writeInt(Version.curr().ordinal());
        out.writeBoolean(buffer.isDirect());
        out.writeBoolean(buffer.order()==ByteOrder.LITTLE_ENDIAN);
        out.writeInt(buffer.limit());
        IOUtil.write(out, buffer);                
    }
    
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        // version is read but not used yet
        in.readInt();
        // Fields are read in exactly the order writeObject wrote them; the direct flag and byte
        // order rebuild a buffer of the same kind.
        boolean direct = in.readBoolean();
        ByteOrder order = in.readBoolean() ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN;
        int limit = in.readInt();
        ByteBuffer b = IOUtil.readByteBuffer(in, limit, direct, order);
        // A final field cannot be assigned outside a constructor, so the helper sets it; any
        // failure is rethrown as an IOException.
        try { theUtil.assignFinalField(this, ByteBufferStreamSrc.class, "buffer", b); }
        catch (Exception e) { throw new IOException(e); }
    }
	
	
	/**
	 * A duplicate has its own position and limit, so callers can move them without disturbing the
	 * shared buffer.
	 */
	@Override public ByteBuffer getLocalData() { return buffer.duplicate(); }
	@Override public InputStream open(int options_UNUSED) throws IOException { return new ByteBufferInputStream(buffer); }
	/**
	 * Reports the limit, not remaining(); e.g. position 4 and limit 10 gives 10.
	 */
	@Override public long getSize(int options_UNUSED) throws IOException { return buffer.limit(); }
	@Override public long getModTime() { return 0; }
	@Override public boolean isLocal() { return true; }

	public void transferData(OutputStream output) throws IOException { IOUtil.write(output, buffer); }

	@Override public IStreamSrc refilter(IStreamSrc newBase) { return newBase; }
}
