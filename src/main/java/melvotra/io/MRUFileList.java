package melvotra.io;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * A most-recently-used list of filenames, most recent first, kept in Properties
 * under the entry prefix followed by the entry number (1, 2, ...).
 */
public class MRUFileList
{
	private static final int MAX_ENTRIES = 8;

	public MRUFileList() {}

	public void setEntryPrefix(String prefix) { d_prefix = prefix; }

	/** Moves the filename to the front of the list; empty names are ignored. */
	public void usedFile(String filename)
	{
		if(filename == null || filename.isEmpty())
			return;
		d_files.remove(filename);
		d_files.add(0, filename);
		while(d_files.size() > MAX_ENTRIES)
			d_files.remove(d_files.size()-1);
	}

	public int getNumEntries() { return d_files.size(); }

	public String getFilename(int idx) { return d_files.get(idx); }

	public void load(Properties prop)
	{
		for(int idx = MAX_ENTRIES; idx > 0; --idx)
			usedFile(prop.getProperty(d_prefix+idx));
	}

	public void store(Properties prop)
	{
		for(int idx = 1; idx <= MAX_ENTRIES; ++idx)
		{
			if(idx <= d_files.size())
				prop.setProperty(d_prefix+idx, d_files.get(idx-1));
			else prop.remove(d_prefix+idx);
		}
	}

	private String d_prefix = "MRU Entry #";
	private final List<String> d_files = new ArrayList<String>();
}
