/*
 * Each of these serialized stream-source classes rebuilds a current IStreamSrc on deserialization
 * through readResolve. FileSrc asks its file system for a source by name, ByteArraySrc and
 * ByteBufferSrc wrap their bytes, and DecryptSrc wraps its base source in a DecryptStreamSrc.
 * ByteBufferSrc's buffer field is transient, so its own readObject reads the bytes before
 * readResolve runs.
 */
package melvotra.legacy.v8.io;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamException;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import melvotra.io.IFileSystem;
import melvotra.io.IOUtil;
import melvotra.io.streamsrc.ByteArrayStreamSrc;
import melvotra.io.streamsrc.ByteBufferStreamSrc;
import melvotra.io.streamsrc.DecryptStreamSrc;
import melvotra.io.streamsrc.IStreamSrc;
import melvotra.util.theUtil;

public class StreamSources {

	public static class FileSrc implements Serializable {
		private static final long serialVersionUID = 0L;

		private String filename;
		private IFileSystem fileSystem;
		private boolean buffered;

		public Object readResolve() throws ObjectStreamException {
			return fileSystem.getStreamSrc(filename, 3);
		}
	}

	public static class ByteArraySrc implements Serializable {
		private static final long serialVersionUID = 0L;

		private byte[] data;
		private int offset;
		private int length;

		public Object readResolve() throws ObjectStreamException {
			return new ByteArrayStreamSrc(data, offset, length);
		}
	}

	public static class ByteBufferSrc implements Serializable {
		private static final long serialVersionUID = 0L;

		private transient ByteBuffer buffer;


		private void readObject(final ObjectInputStream s) throws IOException,
		ClassNotFoundException {
			// Fields must be read in this exact order: version int, direct flag, byte-order flag
			// (true means little-endian), byte count, then that many bytes.
			s.readInt(); // version, unused

			final boolean direct = s.readBoolean();
			final ByteOrder order = s.readBoolean() ? ByteOrder.LITTLE_ENDIAN :
				ByteOrder.BIG_ENDIAN;
			final int numBytes = s.readInt();

			final ByteBuffer b = IOUtil.readByteBuffer(s, numBytes, direct, order);

			try {
				// The buffer is set reflectively through theUtil, and any failure is rethrown as
				// an IOException so it surfaces as a deserialization error.
				theUtil.assignFinalField(this, ByteBufferSrc.class, "buffer", b);
			} catch (Exception e) {
				throw new IOException(e);
			}
		}

		public Object readResolve() throws ObjectStreamException {
			return new ByteBufferStreamSrc(buffer);
		}
	}

	public static class DecryptSrc implements Serializable {
		private static final long serialVersionUID = 0L;

		private IStreamSrc baseSrc;

		public Object readResolve() throws ObjectStreamException {
			// baseSrc is a nested serialized object and has already been resolved when this runs,
			// so the check sees the resolved source rather than a stored DecryptSrc.
			if (baseSrc instanceof DecryptStreamSrc)
				return baseSrc; // avoid nesting, return the base directly
			else
				return new DecryptStreamSrc(baseSrc);
		}
	}
}
