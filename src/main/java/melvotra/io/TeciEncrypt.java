package melvotra.io;

/**
 * The encryption formats of Teci data files: a header tag, followed by the type code (the ordinal
 * of {@link Type}) and the plain data length, then the data. 
 * SIMPLE data is stored in blocks of 4 bytes, each rotated right and then masked.
 * The tag, mask and shift are this library's own: the tree does not record the original ones.
 */
public class TeciEncrypt
{
	public enum Type
	{
		UNENCRYPTED(false),
		SIMPLE(true);

		public final boolean encrypted;

		private Type(boolean encrypted) { this.encrypted = encrypted; }
	}

	private static final byte[] s_header = { 'T', 'E', 'C', 'I', 'E', 'N', 'C', 1 };
	private static final byte[] s_simpleMask = { (byte)0x5A, (byte)0xC3, (byte)0x96, (byte)0x3C };
	private static final int s_simpleShift = 11;

	/** The tag that starts an encrypted file */
	public static byte[] getHeader() { return s_header.clone(); }

	public static byte[] getSimpleMask() { return s_simpleMask.clone(); }

	public static int getSimpleShift() { return s_simpleShift; }

	/** Exclusive-or's the buffer with the mask, repeated over the buffer */
	public static void eor(byte[] buf, byte[] mask)
	{
		for(int idx = 0; idx < buf.length; ++idx)
			buf[idx] ^= mask[idx % mask.length];
	}

	/** Undoes a rotate right by shift bits of each big-endian 32 bit block of the buffer */
	public static void rorInverted(byte[] buf, int shift)
	{
		for(int idx = 0; idx+4 <= buf.length; idx += 4)
		{
			int v = ((buf[idx]&0xFF)<<24) | ((buf[idx+1]&0xFF)<<16) | ((buf[idx+2]&0xFF)<<8) | (buf[idx+3]&0xFF);
			v = Integer.rotateLeft(v, shift);
			buf[idx] = (byte)(v>>>24); buf[idx+1] = (byte)(v>>>16); buf[idx+2] = (byte)(v>>>8); buf[idx+3] = (byte)v;
		}
	}
}
