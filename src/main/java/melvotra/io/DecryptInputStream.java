package melvotra.io;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import melvotra.Intl;

/** 
 * An InputStream implementation that can optionally be used to decrypt
 * input streams.
 * 
 */
public class DecryptInputStream extends InputStream implements Closeable
{
	/**
	 * Reports whether the stream starts with an encrypted header, leaving its position unchanged.
	 * Peeking needs mark support, so a stream without it, or any read error, gives false.
	 */
	public static boolean isEncryped(InputStream stream)
	{
		if(!stream.markSupported())
			return false;
		
		try {
			return readHeader(stream,true).type.encrypted;
		} catch(IOException ex) {}
		return false;
	}// end isEncrypted(Inputstream)
	
	/**
	 * Peeks at the header without moving the stream. Returns null when mark is unsupported or
	 * reading fails. A stream without the tag gives an UNENCRYPTED header with length 0.
	 */
	public static Header getEncryptionHeader(InputStream stream)
	{
		if(!stream.markSupported())
			return null;
		
		try {
			return readHeader(stream,true);
		} catch(IOException ex) {}
		return null;
	}// end getEncryptionHeader(InputStream)
	
	
	/**
	 * Construct a DecryptInputStream reading data from the stream parameter.
	 * 
	 * @param stream The stream to wrap.
	 * 
	 * @throws IOException Should an I/O error occur whilst reading
	 *		the header.
	 */
	public DecryptInputStream(InputStream stream) throws IOException
	{
		// readHeader needs mark/reset, so a stream without them is wrapped in a
		// BufferedInputStream, which supports both.
		d_stream = (!stream.markSupported()) 
				? new BufferedInputStream(stream) 
				: stream
			;
		// With keepPos false, an encrypted stream is left just after the header, where its blocks
		// begin. An untagged stream is reset to where it started.
		Header header = readHeader(d_stream,false);
		
		d_type = (header!= null) ? header.type : TeciEncrypt.Type.UNENCRYPTED;
		d_dataLen = (header!= null) ? header.dataLen : 0;
		
		// Only SIMPLE decrypts in 4-byte blocks; other types get an empty buffer.
		int bufsize = 0;
		switch(this.d_type)
		{
			case SIMPLE:	bufsize = 4;	break;
			default:	break;
		}
		
		d_data = new DecryptData(bufsize);
		d_markedData = null;
	}// end public DecryptInputStream(InputStream)
	
	
	@Override
	public void close() throws IOException
	{
		d_stream.close();
	}
	
	/**
	 * Get the type of decryption used
	 */
	public TeciEncrypt.Type getType()
	{
		return this.d_type;
	}
	
	/** {@inheritDoc} 
	 * @see java.io.InputStream#markSupported() 
	 */
	@Override
	public boolean markSupported() 
	{ 
		return d_stream.markSupported(); 
	}// end public boolean markSupported()
	
	
	/** {@inheritDoc}
	 * @see java.io.InputStream#mark(int) 
	 */
	@Override
	public synchronized void mark(int readlimit)	
	{
		// Snapshot the block state along with the stream mark, so reset restores both the position
		// and the decrypted block that matches it.
		d_markedData = d_data.clone();
		d_stream.mark(readlimit);
	}// end public synchronized void mark(int)
	
	
	/** {@inheritDoc}
	 * @see java.io.InputStream#reset() 
	 */
	@Override
	public synchronized void reset() throws IOException 					
	{
		if(d_markedData == null)
			throw new IOException(Intl.intl("DecryptInputStream.reset() was called when stream was not " +
					"previously marked."
					));
		// Clone again so the same mark stays intact for later resets.
		d_data = d_markedData.clone();
		d_stream.reset();
	}// end public synchronized void reset()
	
	
	/** {@inheritDoc}
	 * @see java.io.InputStream#available()
	 */
	@Override
	public int available() throws IOException 
	{
		// Encrypted data is capped at what is left of the declared length; dataLen 10 and readPos
		// 4 give at most 6.
		if(!this.d_type.encrypted)
			return d_stream.available();

		return Math.min(
				(int)Math.min(Integer.MAX_VALUE,d_dataLen - d_data.readPos),
				d_stream.available()
				);
	}// end public int available() throws IOException
	
	
	/** {@inheritDoc}
	 * @see java.io.InputStream#skip(long)
	 */
	@Override
	public long skip(long n) throws IOException 
	{
		if(n <= 0)
			return 0;

		if(!this.d_type.encrypted)
			return d_stream.skip(n);

		// Never skip past the declared data length.
		if(this.d_data.readPos+n > this.d_dataLen)
			n = this.d_dataLen - d_data.readPos;

		final long target = d_data.readPos+n;
		if(d_data.readPos >= d_data.decryptStart && target < d_data.decryptEnd)
		{
			d_data.readPos = target; // within the block already decrypted
			return n;
		}

		// the underlying stream is only skipped by whole blocks of buffer.length bytes, from the end of
		// the block already decrypted; the remainder is decrypted and then skipped within the buffer.
		final long streamPos = Math.max(d_data.readPos, d_data.decryptEnd);
		// Example with 4-byte blocks: readPos 2 in block 0..4 and n 7 give target 9, remainder 1,
		// streamPos 4 and skippable 4. The stream skips to 8, block 8..12 is decrypted, and
		// readPos ends at 9.
		final long remainder = target % d_data.buffer.length;
		final long skippable = target-remainder-streamPos;
		long skipped = 0;
		// skip may move fewer bytes than asked, so it repeats until done or until a call makes no
		// progress.
		for(long s; skipped < skippable && (s = d_stream.skip(skippable-skipped)) > 0; )
			skipped += s;
		// readPos follows the bytes actually skipped, so it matches the stream even when the
		// exception below is thrown.
		this.d_data.readPos = streamPos+skipped;

		if(skipped < skippable)
			throw new IOException(Intl.intl("Stream could not be skipped by expected amount."));

		if(remainder > 0)
		{
			assert(this.d_data.readPos < this.d_dataLen);
			decrypt();

			d_data.readPos += remainder;
		}

		return n;
	}// end public long skip(long) throws IOException


	/** {@inheritDoc}
	 * @see java.io.InputStream#read()
	 */
	@Override
	public int read() throws IOException 
	{
		byte[] b = new byte[1];
		if(read(b) < 0)
			return -1;
		// Mask so bytes 0x80..0xFF come back as 128..255 instead of negative values, leaving -1 to
		// mean end of stream.
		return b[0] & 0xFF;
	}// end public int read() throws IOException


	/** {@inheritDoc}
	 * @see java.io.InputStream#read(byte[],int,int) 
	 */
	@Override
	public int read(byte[] buf, int off, int len) throws IOException 
	{
		// A zero-length request returns 0, even at end of stream.
		if(len == 0)
			return 0;

		if(d_type == TeciEncrypt.Type.UNENCRYPTED)
			return d_stream.read(buf, off, len);

		// determine the acutal ammount of data that we can read.
		len = (int) Math.min(d_dataLen-d_data.readPos, len);
		// Bytes beyond the declared length are never returned; reaching that length is end of
		// stream.
		if(len == 0)
			return -1;

		final int read = len;
		// Each pass copies what is left of the current block. decrypt loads the next block once
		// readPos has moved past the current one.
		while(len > 0)
		{
			decrypt();

			final int amt = Math.min(len, (int)(d_data.decryptEnd-d_data.readPos));
			final int boff = (int)(d_data.readPos-d_data.decryptStart);
			
			System.arraycopy(d_data.buffer, boff, buf, off, amt);
			d_data.readPos += amt;

			len -= amt;
			off += amt;
		}// end while(len > 0)

		return read;
	}// end public int read(byte[], int, int)



	/*========================================================
	 *		Utility Functions
	 *========================================================
	 */

	/**
	 * Performs the actual decrytion and updates attributes prior to data being read.
	 * 
	 * @throws IOException Should an I/O error occur.
	 */
	protected void decrypt() throws IOException
	{
		// Nothing to do while readPos lies inside the decrypted block.
		if(d_data.readPos >= d_data.decryptStart && d_data.readPos < d_data.decryptEnd)
			return;


		// we can not decrypt data from a stream without already having all that
		// led up to it (we do not want to mess up utilizing a stream source
		// multiple time) so in this case, all data is decrypted into an internal buffer
		// and is then read from that buffer.
		long bufSize = d_data.buffer.length;
		// Round readPos down to its block start; readPos 9 with 4-byte blocks gives 8. The stream
		// must already be positioned there, since blocks are read in order.
		long dataStart  = (d_data.readPos / bufSize) *bufSize; // rounds it down
		
		d_stream.readNBytes(d_data.buffer, 0, d_data.buffer.length); // so we have to read it into a buffer first.

		switch(this.d_type)
		{
			case UNENCRYPTED: break; // nothing todo.
			case SIMPLE:
			{
				final int shift = TeciEncrypt.getSimpleShift();
				final byte[] mask = TeciEncrypt.getSimpleMask();

				TeciEncrypt.eor(d_data.buffer, mask);
				TeciEncrypt.rorInverted(d_data.buffer, shift);
			} break;
		}// end decrypt switch.

		// The block range is recorded only after the buffer has been filled and decrypted.
		d_data.decryptStart = dataStart;
		d_data.decryptEnd = d_data.decryptStart + d_data.buffer.length;
	}// end protected void decrypt() throws IOException



	/**
	 * Determines whether the stream is encrypted or not and how.  If unencrypted, 
	 * then nothing is read (the position of the stream is the same as when the
	 * method was called).
	 * 
	 * @param stream The stream to read the header data from.
	 * @param keepPos indicates whethers the reading from the stream should keep
	 *		the stream in the same position upon return.
	 * 
	 * @return The encryption header
	 * @throws IOException Should an error occur when reading.
	 */
	protected static Header readHeader(InputStream stream,boolean keepPos) throws IOException
	{
		assert(stream.markSupported());

		final byte[] tag = TeciEncrypt.getHeader();
		// The mark limit covers the tag, the 4-byte type int and the 8-byte length long, so reset
		// still works after the whole header is read. This replaces any earlier mark on the
		// stream.
		stream.mark(tag.length+4+8); 

		try
		{
			byte[] test = new byte[tag.length];
			if(stream.readNBytes(test, 0, test.length) == tag.length && Arrays.equals(tag,test))
			{
				DataInputStream inStream = new DataInputStream(stream);

				int typeVal = inStream.readInt();
				// A type value at or beyond the number of known types is treated as no header.
				if(typeVal < TeciEncrypt.Type.values().length)
				{
					long dataLen = inStream.readLong();
					
					// Without keepPos, the stream stays just after the header.
					if(keepPos)
						stream.reset();
					return new Header(TeciEncrypt.Type.values()[typeVal],dataLen);
				}
			}
		}
		catch(IOException ex) { stream.reset(); throw ex; }

		// have to reset the stream to where it was before this method stared (not last mark).
		stream.reset();
		// No tag, or an unknown type: the stream has been reset and is treated as plain data.
		return new Header(TeciEncrypt.Type.UNENCRYPTED,0);
	}// end protected static Header readHeader(InputStream,boolean)
	
	
	/**
	 * stores information related to the decryption data.
	 */
	protected static class DecryptData implements Cloneable
	{
		/** The decryption buffer */
		public byte[] buffer;
		/** The current read position */
		public long readPos;
		/** The start of the decryption data */
		public long decryptStart;
		/** The end of the decryption data */
		public long decryptEnd;
		
		public DecryptData(int bufsize)
		{
			buffer = new byte[bufsize];
			readPos = 0L;
			decryptStart = decryptEnd = 0L;
		}
		
		@Override public DecryptData clone()
		{
			try {
				final DecryptData clone =  (DecryptData)super.clone();
				// Copy the buffer so a snapshot is not changed by later decryption into the live
				// buffer.
				clone.buffer = Arrays.copyOf(buffer, buffer.length);
				return clone;
			} catch(Throwable t) { return null; }
		}
	}// end static DecryptData
	
	/** 
	 * Encapsulates a decrypt stream header information 
	 */
	public static class Header
	{
		/** Data bytes type */
		public final TeciEncrypt.Type type;
		/** Data bytes length */
		public final long dataLen;
		
		public Header(TeciEncrypt.Type type,long dataLen)
		{
			this.type = type;
			this.dataLen = dataLen;
		}
	}// end public static class Header

	
	/*========================================================
	 *		Attributes
	 *========================================================
	 */
	
	/** The underlying InputStream */
	private final InputStream d_stream;
	/** The type of decryption used */
	private final TeciEncrypt.Type d_type;
	/** The data length */
	private final long d_dataLen;
	
	/** The data used to perform the decryption */
	private DecryptData d_data, d_markedData;
}// end public class DecryptInputStream extends InputStream implements Closeable
