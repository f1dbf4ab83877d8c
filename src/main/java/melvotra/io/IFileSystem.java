package melvotra.io;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import melvotra.io.streamsrc.IStreamSrc;

/**
 * Provides an abstracted view at accessible file system
 *
 */
public interface IFileSystem
{
	/*===========================================================
	 *		Constants
	 *===========================================================
	 */
	
	
	/** Flag for a file system to support encrypted files */
	int OPT_SUPPORT_ENCRYPTED	= 0x0001;
	/** <p> Flag for a file to be buffered.  This helps because in some systems, 
	 * this is the only thing that affects performance. 
	 */
	int OPT_BUFFERED = 0x0002;
	
	
	/*===========================================================
	 * 		Stream Stuffs
	 *===========================================================
	 */
	
	/**
	 * Open a stream onto any underlying resource, this is potentially low-level so 
	 * a call to some sort of getName method should be used for debugging messages.
	 * 
	 * @param name	The name of the file or resource to load
	 * @param buffered Whether or not to buffer the returned stream at all.  In some systems
	 *	this makes a great deal of a performance difference, whilst in others it
	 *	makes no difference.
	 * @return a stream to the underlying resource.
	 * 
	 * @throws IOException	If an I/O error occurs
	 * 		
	 * @throws FileNotFoundException	If a file is being loaded and the system determines
	 * 		that the file could not be found
	 */
	public InputStream open(String name, boolean buffered) throws IOException, FileNotFoundException;
	
	
	/**
	 * Get the size of a file, this is the uncompressed size;  for example, if fetching a gzipped 
	 * entry from a zip file; the returned value is the ungzipped size.
	 * 
	 * @param name	The name of the file or resource to get the file size of.
	 * @return the size of the underlying resource.
	 * 
	 * @throws IOException	If an I/O error occurs
	 * 		
	 * @throws FileNotFoundException	If a file is being loaded and the system determines
	 * 		that the file could not be found
	 */
	public long getSize(String name) throws IOException, FileNotFoundException;
	
	
	/**
	 * Get a streamsrc object that points at the given resource name.  This method
	 * serves as a convenience as implementations may be able to return optimized
	 * StreamSrc objects (than the default merely wrapping the open(String,boolean)
	 * method.
	 * 
	 * @param name The name of the file or resource to be the basis for the StreamSrc
	 * @param options Any options to attach to the stream src returned
	 * 
	 * @return A stream source to the given resource with the specified options
	 */
	public IStreamSrc getStreamSrc(String name, int options);
	
	
	/**
	 * Get the time that the file was last modified (relative to UTC).
	 * @param name The name of the file or resource
	 * @return The date and time that the file was last modified.
	 */
	public long getModTime(String name);
	
	
	/**
	 * Transfer the data from the named file into the output stream.
	 * 
	 * @param src The source file to read the data from
	 * @param buffered	Whether or not to buffer the reading from the source resource.
	 *		some system may benefit, other not so much.
	 * @param dest	The destination stream to write the data to.
	 * 
	 * @throws IOException	If an I/O error occurs
	 */
	public void transferData(String src, boolean buffered, OutputStream dest) throws IOException;
	
}// end public interface IFileSystem
