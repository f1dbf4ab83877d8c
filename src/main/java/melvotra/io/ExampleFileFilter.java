/*
 * A file chooser filter that passes directories and files whose extension, compared without case,
 * is in the set given at construction.
 */
package melvotra.io;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.swing.filechooser.FileFilter;

/**
 * Accepts directories and the files with one of the given extensions (given with or without the leading '.').
 */
public class ExampleFileFilter extends FileFilter
{
	public ExampleFileFilter(String[] extensions, String description)
	{
		// Strips one leading dot and lowercases, so ".PNG" and "png" both store "png".
		for(String ext : extensions)
			d_extensions.add((ext.startsWith(".") ? ext.substring(1) : ext).toLowerCase());
		d_description = description;
	}

	@Override
	public boolean accept(File f)
	{
		return f.isDirectory() || d_extensions.contains(FilenameManager.getExtension(f.getName()).toLowerCase());
	}

	@Override
	public String getDescription()
	{
		if(!d_useExtensionsInDescription)
			return d_description;
		// E.g. "Images" with png and jpg gives "Images (*.png, *.jpg)", extensions in insertion
		// order.
		StringBuilder sb = new StringBuilder(d_description).append(" ");
		String sep = "(";
		for(String ext : d_extensions)
		{
			sb.append(sep).append("*.").append(ext);
			sep = ", ";
		}
		return sb.append(")").toString();
	}

	public void setExtensionListInDescription(boolean b) { d_useExtensionsInDescription = b; }

	/**
	 * Insertion-ordered and free of duplicates.
	 */
	private final Set<String> d_extensions = new LinkedHashSet<String>();
	private final String d_description;
	private boolean d_useExtensionsInDescription = true;
}
