package melvotra.io;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.swing.filechooser.FileFilter;

import melvotra.Intl;
import melvotra.gui.Application;
import melvotra.gui.guiFileChooser;

/**
 * Manages getting files from the user via the GUI.  Allows files to be stored
 * in a most-recently-used list to ease retrieval.  
 * 
 * Also provide some static filename manipulation utilities
 * 
 *
 */
public class FilenameManager
{
	/**
	 * These are the dialogType values for getFilename(String,int,int); any value other than
	 * OPEN_FILE shows a save dialog.
	 */
	public static final int OPEN_FILE = 0;
	public static final int SAVE_FILE = 1;

	/** Prompting options passed to getFilename(String,int,int) */
	/** forces a prompt always */
	public static final int FORCE_PROMPT = 0;
	/** allows a prompt if the MRU file doesn't exist */
	public static final int ALLOW_PROMPT = 1;
	/** does no prompting, the MRU file or nothing is always returned */
	public static final int NO_PROMPT = 2;
	
	
	/** 
	 * Construct an empty filename manager
	 */
	public FilenameManager() { this(null); }
	
	/** 
	 * Construct a new FilenameManager with default folder
	 */
	public FilenameManager(File defaultFolder) 
	{ 
		// Keyed by file-type name. Adding a type under an existing name replaces it.
		d_fileTypes = new Hashtable<String, Entry>(); 
		d_defaultFolder = defaultFolder;
	}// end public FilenameManager()
	
	
	/**
	 * Return the default GUI file chooser prior to setting any applicable filters
	 * @return The default GUI file chooser.
	 */
	public synchronized guiFileChooser getFileChooser() 
	{
		// One chooser is created on first use and shared by every later call, so its settings
		// carry over between calls. The default folder is applied only when the chooser is
		// created.
		if(d_chooser == null)
		{
			d_chooser = new guiFileChooser();
			if(d_defaultFolder != null)
				d_chooser.setCurrentDirectory(d_defaultFolder);
		}
		return d_chooser;
	}// end public guiFileChooser getFileChooser()
	
	/**
	 * Create a file chooser with the given filters
	 * @param filters List of pairs of strings with first of pair a 
	 *		extension filter (e.g. ".json"), and the second of pair 
	 *		a description of said type.
	 * @return The configured filechooser
	 */
	public guiFileChooser getFileChooser(String ...filters)
		{ return getFileChooser(null,filters); }
	
	

	/**
	 * Create a file chooser with the given filters
	 * @param cur The current file
	 * @param filters List of pairs of strings with first of pair a 
	 *		extension filter (e.g. ".json"), and the second of pair 
	 *		a description of said type.
	 * @return The configured filechooser
	 */
	public guiFileChooser getFileChooser(File cur,String ...filters)
		{ return getFileChooser(null,cur,filters); }
	
		
	/**
	 * Create a file chooser with the given filters
	 * @param title The dialog title
	 * @param cur The current file
	 * @param filters List of pairs of strings with first of pair a 
	 *		extension filter (e.g. ".json"), and the second of pair 
	 *		a description of said type.
	 * @return The configured filechooser
	 */
	public guiFileChooser getFileChooser(String title, File cur,String ...filters)
	{
		// filters must come in extension/description pairs. With assertions off, an odd count
		// fails at filters[idx+1].
		assert(filters.length%2 == 0);
		guiFileChooser chooser = getFileChooser();
		// The shared chooser's title and filters are reset on each call.
		chooser.setDialogTitle(title);
		chooser.resetChoosableFileFilters();
		
		ExampleFileFilter defaultFilter = null;
		
		// add in the file filters.
		Map<String, List<String>> filterMap = new LinkedHashMap<String, List<String>>();
		
		// Extensions sharing a description merge into one filter, and the LinkedHashMap keeps
		// descriptions in first-seen order. For example,
		// ".jpg","Images",".png","Images",".json","Data" gives Images [.jpg, .png] and then Data
		// [.json].
		for(int idx = 0; idx < filters.length; idx +=2)
		{
			String fileExt = filters[idx];
			String description = filters[idx+1];
			
			List<String> extensions = filterMap.get(description);
			if(extensions == null)
			{
				extensions 	= new ArrayList<String>(1);
				filterMap.put(description, extensions);
			}
			extensions.add(fileExt);
		}// end for(filters)
		
		// create a file filter that contains all of the file filters added.
		if(filterMap.size() > 1) 
		{
			// With more than one description, a combined filter over every extension is added
			// first and made the default. In the example above it holds 3 extensions, few enough
			// (under 6) to be listed in its description.
			String[] allext = new String[filters.length / 2];
			for(int idx = 0; idx < filters.length; idx += 2){
				allext[idx / 2] = filters[idx];
			}
			
			ExampleFileFilter filter = new ExampleFileFilter(allext, Intl.intl("All Supported Types"));
			// list out the extensions.. if < 6 of them
			filter.setExtensionListInDescription(allext.length < 6);
			chooser.addChoosableFileFilter(filter);
			defaultFilter = filter;
		}
		
		for(Map.Entry<String, List<String>> filterEntry : filterMap.entrySet()) {
			String description = filterEntry.getKey();
			List<String> extLists = filterEntry.getValue();
			ExampleFileFilter filter = new ExampleFileFilter(
					extLists.toArray(new String[extLists.size()])
					,description);
			
			// When there is no combined filter, the first description's filter becomes the
			// default.
			chooser.addChoosableFileFilter(filter);
			
			// set default filter if not alreay set.
			if(defaultFilter == null)
				defaultFilter = filter;
		}// end for(filters)
		
		// The accept-all filter is still offered alongside the listed ones.
		chooser.setAcceptAllFileFilterUsed(true);
		chooser.setFileFilter(defaultFilter);
		
		// A null current file becomes an empty File, so a selection left from earlier use of the
		// shared chooser is replaced.
		if(cur == null)
			cur = new File("");
		
		
		chooser.setSelectedFile(cur);
		
		return chooser;
	}// end public guiFileChooser getFileChooser(String,File,String ...)
	
	
	/**
	 * Prompts the user for a filename opening that file for input.
	 * @param parent The parent component (e.g. Frame); used for positioning
	 * @param filters List of pairs of strings with first of pair a 
	 *		extension filter (e.g. ".json"), and the second of pair 
	 *		a description of said type.
	 * @return The user given filename or null if operation cancelled.
	 */
	public File getOpenFile(Component parent, String ...filters)
		{ return getOpenFile(parent,null,null,filters); }
	
	/**
	 * Prompts the user for a filename opening that file for input.
	 * @param parent The parent component (e.g. Frame); used for positioning
	 * @param cur The current file
	 * @param filters List of pairs of strings with first of pair a 
	 *		extension filter (e.g. ".json"), and the second of pair 
	 *		a description of said type.
	 * @return The user given filename or null if operation cancelled.
	 */
	public File getOpenFile(Component parent, File cur, String ...filters)
		{ return getOpenFile(parent,null,cur,filters); }

	/**
	 * Prompts the user for a filename opening that file for input.
	 * @param parent The parent component (e.g. Frame); used for positioning
	 * @param title The dialog title
	 * @param cur The current file
	 * @param filters List of pairs of strings with first of pair a 
	 *		extension filter (e.g. ".json"), and the second of pair 
	 *		a description of said type.
	 * @return The user given filename or null if operation cancelled.
	 */
	public File getOpenFile(Component parent, String title, File cur, String ...filters)
	{
		guiFileChooser chooser = getFileChooser(title, cur,filters);
		int result = chooser.showOpenDialog(parent);
		// Cancel, or any result other than approval, gives null.
		if(result != guiFileChooser.APPROVE_OPTION)
			return null;
		return chooser.getSelectedFile();
	}// end public File getOpenFile(Component, String, File, String ...)
	
	
	/**
	 * Prompts the user for a filename to save the data in.
	 * @param parent The parent component (e.g. Frame); used for positioning
	 * @param filters List of pairs of strings with first of pair a 
	 *		extension filter (e.g. ".json"), and the second of pair 
	 *		a description of said type.
	 * @return The user given filename or null if operation cancelled.
	 */
	public File getSaveFile(Component parent, String ...filters)
		{ return getSaveFile(parent, null,null,filters); }

	/**
	 * Prompts the user for a filename to save the data in.
	 * @param parent The parent component (e.g. Frame); used for positioning
	 * @param cur The current file
	 * @param filters List of pairs of strings with first of pair a 
	 *		extension filter (e.g. ".json"), and the second of pair 
	 *		a description of said type.
	 * @return The user given filename or null if operation cancelled.
	 */
	public File getSaveFile(Component parent, File cur, String ...filters)
		{ return getSaveFile(parent, null, cur,filters); }
	
	/**
	 * Prompts the user for a filename to save the data in.
	 * @param parent The parent component (e.g. Frame); used for positioning
	 * @param title The dialog title
	 * @param cur The current file
	 * @param filters List of pairs of strings with first of pair a 
	 *		extension filter (e.g. ".json"), and the second of pair 
	 *		a description of said type.
	 * @return The user given filename or null if operation cancelled.
	 */
	public File getSaveFile(Component parent, String title, File cur, String ...filters)
	{
		guiFileChooser chooser = getFileChooser(title, cur,filters);
		int result = chooser.showSaveDialog(parent);
		// Cancel, or any result other than approval, gives null.
		if(result != guiFileChooser.APPROVE_OPTION)
			return null;
		return chooser.getSelectedFile();
	}// end public File getSaveFile(Component, String, File, String ...)
	
	
	
	/**
	 * Replaces the filename's extension with this extension
	 * This is done by finding the last '.' in the filename, and taking everything
	 * up to that as the first part of the new filename then appending on the new extension.
	 * @param filename The filename in question.
	 * @param newExt The new extension to use
	 * @return The modified filename.
	 */
	public static String changeExtension(String filename,String newExt)
	{
		String name;
		int ext = filename.lastIndexOf('.');
		// ext > 0 treats a leading dot as part of the name. "a.txt" with "json" gives "a.json",
		// but ".profile" gives ".profile.json".
		if(ext > 0)
			name =  filename.substring(0,ext) + "." + newExt;
		else name = filename + "." + newExt;
		
		return name;
	}

	
	/**
	 * Determines if the given file ancestor is an ancestor of the folder descendant.
	 * @param ancestor The file to test as a possible ancestor
	 * @param descendant The folder to test against
	 * @return {@code true} iff ancestor is a parent folder of descendant.
	 */
	public static boolean isAncestor(File ancestor, File descendant)
	{
		// Starting at the parent means a file is never its own ancestor. Each level is compared in
		// canonical form.
		File test = descendant.getParentFile();
		while(test != null)
		{
			if(FilenameManager.equal(ancestor,test))
				return true;
			test = test.getParentFile();
		}
		return false;
	}// end public boolean isAncestor(File,File)
	
	/**
	 * Given a Java File for a target file (not relative) return a string 
	 * representing a relative path.
	 * <p>
	 * So a start file of c:/docs/default.txt and a dst file of c:/images/default.jpg 
	 * would be ../images/default.jpg
	 * 
	 * @param startFile The source file to start creating a relative path from
	 * @param dstFile The target file to return a relative path to
	 * @param startFileIsFile Whether or not the startFile refers to a file (true) or a folder (false)
	 * @param dstFileIsFile Whether or not the dstFile refers to a file (true) or a folder (false)
	 * @return The relative path between the two files
	 */
	public static String getRelativeFilename(File startFile, File dstFile, boolean startFileIsFile, boolean dstFileIsFile)
	{
		// Absolute paths are passed so that both sides can be walked up to a common root.
		return getRelativeFilename(
				startFile.getAbsolutePath()
				, dstFile.getAbsolutePath()
				, startFileIsFile
				, dstFileIsFile
				);
		
	}// end public String getRelativeFilename(File,File,boolean,boolean)
	
	/**
	 * Given a filename string of the target file (not relative) return a string 
	 * representing a relative path.
	 * <p>
	 * So a start file of c:/docs/default.txt and a dst file of c:/images/default.jpg 
	 * would be ../images/default.jpg
	 * 
	 * @param startFile The name source file to start creating a relative path from
	 * @param dstFile The name of the target file to return a relative path to
	 * @param startFileIsFile Whether or not the startFile refers to a file (true) or a folder (false)
	 * @param dstFileIsFile Whether or not the dstFile refers to a file (true) or a folder (false)
	 * @return The relative path between the two files (dstFile itself if they have no root in common)
	 */
	public static String getRelativeFilename(
			String startFile, String dstFile, 
			boolean startFileIsFile, boolean dstFileIsFile)
	{
		// A null for either name gives null.
		if(startFile == null || dstFile == null)
			return null;
		
		final File dst = new File(dstFile);
		final File src = new File(startFile);
		String filename = "";
		String pathSeparator = File.separator;
		
		// start from the destination (since the src is what may be relative)
		// and make it relative to the source folder
		// the most work would be done when the two have only the root/volume in common
		// produces a relative path with a lot of ".." parent nodes.
		// with no root/volume in common there is no relative path: dstFile is returned as is.
		// we always only need children, and parents of children.  So we find out where 
		// the stack could be joined (what is the lowest in common).  Then we can just 
		// build the string.
		
		ArrayList<File> dstParents = getPathList(dst, dstFileIsFile);
		
		// find the parents that are the same.
		int joinIdx = 0;
		
		// The walk starts at the folder holding the start file. Each level up that is not on the
		// destination's path adds one "../". Levels are matched with File.equals, so two paths
		// that name the same folder but are spelled differently do not meet.
		File srcDir = (!startFileIsFile) ? src : src.getParentFile();
		while(srcDir != null)
		{
			int found = dstParents.indexOf(srcDir);
			if( found >= 0)
			{
				joinIdx = found;
				break;
			}

			srcDir = srcDir.getParentFile();
			filename += "../";
		}// end while(srcDir != null)
		if(srcDir == null)
			return dstFile;
		
		// Skip the shared folder itself so only the levels below it are appended. For example,
		// with start c:/docs/default.txt and destination c:/images/default.jpg, c:/docs misses and
		// c:/ matches at index 0. The result is "../", then "images" and the separator, then
		// "default.jpg".
		joinIdx++; // to not include the start join.
		for(; joinIdx < dstParents.size(); ++joinIdx)
		{
			filename += dstParents.get(joinIdx).getName();
			filename += pathSeparator;
		}// end for(each source parents after join)
		
		// now don't forget to append on the filename.
		if(dstFileIsFile)
			filename+= dst.getName();
	
		return filename;
	}// end public String getRelativeFilename(String,String,boolean,boolean)

	/**
	 * Splits the filename at its last extension marker and returns
	 * the 2 filenames in an array.  If no extension is found then
	 * the second part is an empty string.
	 * 
	 * @param filename The filename to split up
	 * @return The filename split into the 2 respective parts.
	 */
	public static String[] splitFilename(String filename)
	{
		int idx = filename.lastIndexOf(".");
		// A dot at the very end counts as no extension. "a." gives {"a.", ""}, "a.tar.gz" gives
		// {"a.tar", "gz"}, and ".rc" gives {"", "rc"}.
		if(idx >= 0 && idx < filename.length() -1)
			return new String[] { filename.substring(0,idx), filename.substring(idx+1) };
		return new String[] {filename,""};
	}// end public String[] splitFilename(String)
	
	/**
	 * Extracts the extension of the filename
	 * @param filenameNoDirs
	 */
	public static String getExtension(String filenameNoDirs)
		{ return splitFilename(filenameNoDirs)[1]; }

	
	/*----------------------------------------------------
	 * 		Utility Functions
	 *----------------------------------------------------
	 */
	
	/**
	 * Convenience function returns first argument if it is a directory.  
	 * Otherwise the parent folder is returned.
	 * @param dir The directory to test and return (or get parent of)
	 * @return The directory file
	 */
	private static File asDirectory(File dir)
		{ return dir.isDirectory() ? dir : dir.getParentFile(); }
	
	
	/** Compares two files, using their canonical files where possible */
	public static boolean equal(File lhs, File rhs)
	{
		// getCanonicalFile can throw; in that case the files are compared as they are held at that
		// point.
		try {
			lhs = lhs.getCanonicalFile();
			rhs = rhs.getCanonicalFile();
			return lhs.equals(rhs);
		} catch(IOException ex) { return lhs.equals(rhs); }
	}// end public equal(File,File);
	
	/** 
	 * Given a startFile, return the parents from root ('/' or 'c:') in a list.
	 * If skipStart is true, then the start file is not added to the list.  This
	 * would be the case where the startFile is a normal file, but would not be
	 * the case if it was/represented a directory.
	 * 
	 * @param startFile The file to create a path from
	 * @param skipStart Whether or not to skip the last file in the list.
	 */
	private static ArrayList<File> getPathList(File startFile, boolean skipStart)
	{
		ArrayList<File> parents = new ArrayList<File>();
		// For a plain file, only its folders are listed.
		if(skipStart)
			startFile = startFile.getParentFile();
		
		while(startFile != null)
		{
			// Inserting at index 0 puts the root first: /a/b/c.txt with skipStart gives [/, /a,
			// /a/b].
			parents.add(0,startFile);
			startFile = startFile.getParentFile();
		}
		return parents;
	}// end private ArrayList<File> getPathList(File,boolean)

	
	/*----------------------------------------------------
	 * 		Legacy Filename Management Functions
	 *----------------------------------------------------
	 */
	
	/** 
	 * Add a file type to the list of managed files.
	 * @param name The name that is associated with the file type.  Subsequent calls to getFilename
	 *	should use this name.
	 * @param filter The filter to use when prompting for files
	 */
	public void addFileType(String name,FileFilter filter) { addFileType(name,filter,new String()); }
	
	/** 
	 * Add a file type to the list of managed files.
	 * @param name The name that is associated with the file type.  Subsequent calls to getFilename
	 * @param filter The filter to use when prompting for files
	 * @param initialFile The initial default filename loaded into the MRUFileList.
	 */
	public void addFileType(String name,FileFilter filter,String initialFile) 
	{
		MRUFileList mru = new MRUFileList(); // most recently used file list
		mru.setEntryPrefix(name+" MRU Entry #");
		mru.usedFile(initialFile);
		
		// Registering a type again under the same name replaces the earlier entry and its list.
		d_fileTypes.put(name, new Entry(filter,mru));
	}// end public void addFileType(String, FileFilter, String)
	
	/**
	 * Set the current file of the specified type.
	 * @param name The name of the file type
	 * @param value The filename to set as the current file of the given type.
	 */
	public void setFilename(String name,String value) 
	{ 
		// An unregistered name is silently ignored.
		Entry e = (Entry) d_fileTypes.get(name);
		if(e != null)
			e.i_filelist.usedFile(value);
	}// end public void setFilename(String, String)
	
	/**
	 * Gets the last used filename of the specified type
	 * @param name The name of the file type to get the filename for
	 * @return The filename of the specified type or null if none set.
	 */
	public String getFilename(String name) 
	{
		// Gives null for an unregistered type or an empty list; otherwise entry 0 of the list.
		Entry e = (Entry) d_fileTypes.get(name);
		if(e != null && e.i_filelist.getNumEntries() > 0)
			return e.i_filelist.getFilename(0);
		return null;
	}// end public String getFilename(String)
	
	public String getFilename(String name,int prompting,int dialogType)
	{
		Entry e = (Entry) d_fileTypes.get(name);
		File mruFile = new File("");
		
		// An unregistered type gives null without prompting.
		if(e == null)
			return null;
		
		// 1st figger out if we are done or need to prompt
		if(e.i_filelist.getNumEntries() > 0)
		{
			mruFile = new File(e.i_filelist.getFilename(0));
			
			// An existing entry-0 file is returned unless FORCE_PROMPT is given. A missing file
			// falls through to a prompt.
			if(mruFile.exists() && prompting != FORCE_PROMPT)
				return mruFile.getPath();
		}
		
		// NO_PROMPT never opens a dialog, and reaching here means there is no existing file to
		// return.
		if(prompting == NO_PROMPT)
			return null; // since we have no MRU filename.
		
		// this next part sets up (and resets) the GUI file chooser...
		
		guiFileChooser chooser = getFileChooser();
		// For this prompt, the shared chooser keeps only this type's filter.
		chooser.resetChoosableFileFilters();
		chooser.addChoosableFileFilter(e.i_filter);
		
		// its just a default thing anyways.
		if(mruFile.exists())
			chooser.setSelectedFile(mruFile);
		
		int result;
		// The dialog is parented on the application's main frame.
		if(dialogType == OPEN_FILE)
			result = chooser.showOpenDialog(Application.getApp().getMainFrame());
		else result = chooser.showSaveDialog(Application.getApp().getMainFrame());
		
		if(result == guiFileChooser.APPROVE_OPTION)
		{
			// An approved name is recorded in the type's list before it is returned.
			e.i_filelist.usedFile(chooser.getFilename());
			return chooser.getFilename();
		}// end if(result == APPROVED_OPTION)
		
		return null;
	}
	
	
	/**
	 * Loads all the MRU settings.
	 */
	public void load(Properties prop)
	{
		// Each registered type loads its own list, in Hashtable order, which is not fixed.
		Object[] entries = d_fileTypes.values().toArray();
		
		for(int idx =0; idx < entries.length; ++idx)
		{
			Entry e = (Entry) entries[idx];
			e.i_filelist.load(prop);
		}
	}// end public void load(Properties)
	
	/**
	 * Stores all the MRU filelist settings.
	 */
	public void store(Properties prop)
	{
		// Each registered type stores its own list, in Hashtable order, which is not fixed.
		Object[] entries = d_fileTypes.values().toArray();
		
		for(int idx =0; idx < entries.length; ++idx)
		{
			Entry e = (Entry) entries[idx];
			e.i_filelist.store(prop);
		}
	}// end 	public void store(Properties)

	/**
	 * Pairs a type's prompt filter with its recent-file list.
	 */
	private class Entry
	{
		Entry(FileFilter i_filter, MRUFileList i_filelist) 
		{
			this.i_filter = i_filter;
			this.i_filelist = i_filelist;
		}
		public FileFilter i_filter;
		public MRUFileList i_filelist;
	}// end Entry
	

	/*----------------------------------------------------
	 * 		Attributes
	 *----------------------------------------------------
	 */

	private Hashtable d_fileTypes;
	private File d_defaultFolder;
	private guiFileChooser d_chooser = null;
}// end public class FilenameManager
