/*
 * Gives access to the local disk by file name through java.io: opening a file, reading its size
 * and modification time, and copying its bytes into an output stream. getStreamSrc builds a
 * FileSrc that keeps the name, the buffered flag and this file system, and calls back into it
 * whenever it is opened, sized or copied. With the encrypted option set, that source is wrapped in
 * a DecryptStreamSrc.
 */
package melvotra.io;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import melvotra.io.streamsrc.DecryptStreamSrc;
import melvotra.io.streamsrc.IFileSrc;
import melvotra.io.streamsrc.IStreamSrc;

/**
 * Manages access to the local file system.
 * 
 */
public class FileSystem implements IFileSystem, Serializable
{
	private static final long serialVersionUID = 0L;

	/*===========================================================
	 * 		Instance
	 *===========================================================
	 */

	public static final IFileSystem INSTANCE = new FileSystem();
	
	
	/*===========================================================
	 * 		IFileSystem Implementation
	 *===========================================================
	 */

	/** {@inheritDoc} */
	@Override public InputStream open(String filename, boolean buffered) 
		throws IOException, FileNotFoundException 
	{
		return new FileInputStream(filename); 
	}

	
	/** {@inheritDoc} */
	@Override public long getSize(String filename) 
		throws IOException, FileNotFoundException 
	{ 
		// File.length gives 0 for a missing file instead of throwing, so a missing file and an
		// empty one look the same here.
		return new File(filename).length(); 
	}
	
	
	/** {@inheritDoc} */
	@Override public IStreamSrc getStreamSrc(String filename, int options) 
	{
		// test needs every bit of the mask to be set; options of 0x0003 pass both OPT_BUFFERED
		// (0x0002) and OPT_SUPPORT_ENCRYPTED (0x0001).
		final boolean buffered = test(options, OPT_BUFFERED);
		IStreamSrc isrc = new FileSrc(this,filename,buffered);
		
		// The wrap comes after the FileSrc is built, so the decrypting source reads its bytes from
		// the plain file source.
		if(test(options,OPT_SUPPORT_ENCRYPTED))
			isrc = new DecryptStreamSrc(isrc);
		return isrc;
	}// end public IStreamSrc getStreamSrc(String,int)

	
	/** {@inheritDoc} */
	@Override public long getModTime(String filename)
	{
		// File.lastModified gives 0 when the file does not exist or cannot be read.
		return new File(filename).lastModified();
	}

	
	/** {@inheritDoc} */
	@Override public void transferData(String filename, boolean buffered, OutputStream dest) 
		throws IOException
	{
		OutputStream out = dest;
		// A stream that is already a BufferedOutputStream is used as is, so it is not wrapped in a
		// second buffer.
		if(buffered && !(out instanceof BufferedOutputStream))
			out = new BufferedOutputStream(dest);
		
		// 8<<10 is 8192 bytes per copy step.
		byte[] buf = new byte[8<<10];
		
		InputStream src =  new FileInputStream(filename);
		try
		{
			if(buffered) 
				src = new BufferedInputStream(src);
			
			// read gives -1 at end of file, which ends the loop.
			for(int read = 0; (read = src.read(buf)) > 0; )
				out.write(buf,0,read);
		}
		catch(IOException ex) { throw ex; }
		finally { try { src.close(); } catch(IOException ex) {} }
		
		// Only a wrapper made here is flushed, so its buffered bytes reach dest; dest is never
		// closed and stays open for the caller.
		if(out != dest)
			out.flush();
	}// end public void transferData(String,boolean,OutputStream)

	
	
	/*===========================================================
	 * 		Statics
	 *===========================================================
	 */

	protected static boolean test(int opts, int test) { return (opts & test) == test; }
	
	/*===========================================================
	 * 		Utility Classes
	 *===========================================================
	 */
	
	/**
	 * Potentially a basic IFiles implementation, implemented
	 * for the LocalFile system.
	 */
	protected static class FileSrc
		implements IFileSrc, Serializable
	{
		private static final long serialVersionUID = 0L;

		public FileSrc(IFileSystem fsys, String filename, boolean buffered)
		{
			fileSystem = fsys;
			this.filename = filename;
			this.buffered = buffered;
		}

		
		@Override public String getFilename() { return filename; }
		
		@Override public IFileSystem getFileSystem() { return fileSystem; }

		@Override public boolean isBuffered() { return buffered; }

		/**
		 * opts is not used; the buffered flag stored at construction is passed instead.
		 */
		@Override public InputStream open(int opts) 
			throws IOException, FileNotFoundException 
			{ return fileSystem.open(filename,buffered); }
		
		@Override public long getSize(int opts) 
			throws IOException, FileNotFoundException
			{ return fileSystem.getSize(filename); }

		@Override public long getModTime()
			{ return fileSystem.getModTime(filename); }

		@Override public boolean isLocal() { return false; }

		public void transferData(OutputStream dest) throws IOException 
			{ fileSystem.transferData(filename,buffered, dest);	}

		/**
		 * This implementation of refilter returns the passed in
		 * source unchanged.  
		 */
		@Override public IStreamSrc refilter(IStreamSrc src)
			{ return src; }

		
		public final String filename;
		public final IFileSystem fileSystem;
		public final boolean buffered;
	}// end protected static class FileSrc implements IFileSrc
	
	
}// public class FileSystem implements IFileSystem
