/*
 * Presents a base source as its decrypted form when the base's data carries an encryption header,
 * and passes it through unchanged otherwise. The header is read by opening the base, then cached
 * together with the base's modification time. Both the size and the stream consult that cached
 * header. Because of this, a filtered open reads the base twice: once for the header, which is
 * closed again, and once for the data.
 */
package melvotra.io.streamsrc;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

import melvotra.io.DecryptInputStream;
import melvotra.io.TeciEncrypt;

/** 
 * Provides an IStreamSrc that represents a filtered decrypted version of another IStreamSrc.  
 */
public class DecryptStreamSrc implements IFilterStreamSrc,  Serializable 
{
	private static final long serialVersionUID = 0;
	
	/**
	 * Transient fields come back as 0 and null after deserialization, so the null check below
	 * forces a fresh header read.
	 */
	private transient long d_headerRetrievalTime = -1;	 
	private transient DecryptInputStream.Header d_encryptHeader; 
	public final IStreamSrc baseSrc;
	public DecryptStreamSrc(IStreamSrc base) { baseSrc = base; d_encryptHeader = null; }
	
	@Override public IStreamSrc getBaseSource() { return baseSrc; }
	@Override public long getSize(int options) throws IOException 		
	{ 
		// Filtered size is the header's dataLen only when encrypted; otherwise the base's own size
		// is reported.
		if ((options&OPT_UNFILTERED)==0) {
			DecryptInputStream.Header h = getEncryptionHeader(0);
			if (h.type.encrypted)
				return h.dataLen;
		}
		return baseSrc.getSize(options); 

	}
	
	@Override public InputStream open(int options) throws IOException 	
	{ 
		// Unfiltered requests skip the header read entirely.
		if ((options&OPT_UNFILTERED)==OPT_UNFILTERED)
			return baseSrc.open(options); 

		DecryptInputStream.Header h = getEncryptionHeader(options);
		InputStream base = baseSrc.open(options);
		InputStream strm = base;
		if (h.type.encrypted) {
			// DecryptInputStream always gets a stream with mark support, via BufferedInputStream
			// if needed.
			if (!base.markSupported())
				base = new BufferedInputStream(base);
			strm = new DecryptInputStream(base); 
		}
		
		return strm;
	}
	
	/** Reads the encryption header of the base source, cached until the base source's modification time changes */
	public DecryptInputStream.Header getEncryptionHeader(int options) throws IOException
	{
		long modTime = baseSrc.getModTime(); 
		// A cached header is only reused while modTime matches; a base whose modTime stays
		// constant (such as 0) is read once.
		if (d_encryptHeader == null || modTime!=d_headerRetrievalTime)
		{ 
			DecryptInputStream.Header h = new DecryptInputStream.Header(TeciEncrypt.Type.UNENCRYPTED, 0L); 
			InputStream base = null;
			try { 
				base = baseSrc.open(options);
				if (!base.markSupported())
					base = new BufferedInputStream(base);
				h = DecryptInputStream.getEncryptionHeader(base); }
			finally { if (base != null) try { base.close(); } catch (Exception e) { } }
			d_encryptHeader = h; 
			d_headerRetrievalTime = modTime;
		}
		return d_encryptHeader; 		
	}
	
	@Override public long getModTime() 					{ return baseSrc.getModTime(); }
	@Override public boolean isLocal() 					{ return baseSrc.isLocal(); }

	/**
	 * Rebuilds the decrypt layer over the refiltered base; for a local base that returns newBase,
	 * this gives DecryptStreamSrc(newBase).
	 */
	@Override public IStreamSrc refilter(IStreamSrc newBase) { return new DecryptStreamSrc(baseSrc.refilter(newBase)); }
}
