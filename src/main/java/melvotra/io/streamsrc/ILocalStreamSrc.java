package melvotra.io.streamsrc;

import java.nio.ByteBuffer;

/** 
 * An ILocalStreamSrc is a stream source that refers to locally-available data, and may be efficiently mapped into memory
 * For local streams, the refilter() method will generally return the new stream.
 */
public interface ILocalStreamSrc extends IStreamSrc
{
	/**
	 * Both local sources return a view that shares their data rather than a copy.
	 */
	ByteBuffer getLocalData(); 
	@Override boolean isLocal();
}
