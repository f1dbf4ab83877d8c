/*
 * Mutable 64-bit flag mask whose setters return this for chaining.
 */
package melvotra.util;

public class BitOptions {
	// mask
	private long		d_options;
	
	public BitOptions() {
		this(0);
	}

	public BitOptions(long dfMask) {
		d_options = dfMask;
	}

	public int getNumSet() { return Long.bitCount(d_options); }
	
	public BitOptions set(long flag, boolean fOn) {
		if (fOn)
			d_options |= flag; 
		else
			d_options &= ~flag;
		return this;
	}

	/**
	 * True only when every bit in flag is set, so a zero flag always gives true; getAny needs just
	 * one matching bit.
	 */
	public boolean getAll(long flag) { return (d_options & flag) == flag; }
	public boolean get(long flag) { return getAll(flag); }
	public boolean getAny(long flag) { return (d_options & flag) != 0; }
	public BitOptions invertEq() { // (~d_options)
		// XOR with all ones flips every one of the 64 bits.
		d_options ^= 0xffffffffffffffffl; 
		return this; 
	}
	
	public long getRaw() { return d_options; }
	public BitOptions setRaw(long dfRawMask) {
		d_options = dfRawMask;
		return this;
	}

}
