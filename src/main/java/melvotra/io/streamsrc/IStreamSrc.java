package melvotra.io.streamsrc;

import java.io.IOException;
import java.io.InputStream;

//==================[ Object Streams and Input Sources ]==========================================================

/**
 * An IStreamSrc is a general source of byte data. 
 * It must provide a byte stream, and can optionally provide file sizes and modification info if the backend supports it. 
 */
public interface IStreamSrc
{
	/**
	 * A bit flag tested with &, so it can be combined with other options.
	 */
	public int OPT_UNFILTERED = 1;
	/**
	 * 0 for in-memory sources; DecryptStreamSrc drops its cached header when this value changes.
	 */
	long getModTime();
	boolean isLocal();
	
	/** Opens an input stream over the data. If OPT_UNFILTERED is passed in options, the unfiltered stream is opened. */ 
	InputStream open(int options) throws IOException;
	
	/** 
	 * Gets the stream size. If OPT_UNFILTERED is passed in options, then the unfiltered stream size is returned.   
	 */
	long getSize(int options) throws IOException;

	public IStreamSrc refilter(IStreamSrc newBase);
}
