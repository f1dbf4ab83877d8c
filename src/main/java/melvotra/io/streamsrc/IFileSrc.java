package melvotra.io.streamsrc;

import melvotra.io.IFileSystem;

/** 
 * An IFileSrc is an IStreamSrc that is a file within a file system.
 */
public interface IFileSrc extends IStreamSrc
{
	/**
	 * Identifies the file by its file system and filename.
	 */
	IFileSystem getFileSystem(); 
	boolean isBuffered();
	String getFilename(); 
}
