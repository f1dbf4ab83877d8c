package melvotra.io;

import java.io.File;
import java.util.Hashtable;

import javax.swing.filechooser.FileFilter;

/**
 * An enhanced FileFilter that doesn't require a bizzare usage pattern.
 */

public class BetterFileFilter extends FileFilter
{
  //Accept all directories and all files whose name was registered.
  @Override
  public boolean accept(File f)
  {
    // Directories always pass so the chooser can navigate. Files match by exact name, not by
    // extension.
    if (f.isDirectory() || d_filenames.containsKey(f.getName()))
    {
      return true;
    }
    return false;
  }

  //The description of this filter
  @Override
  public String getDescription() { return d_desc; }

  private String d_desc;
  private Hashtable d_filenames;

  public BetterFileFilter(String described)
  {
    d_desc = described;
    d_filenames = new Hashtable();
  }

  public BetterFileFilter(String filename, String described)
  {
    this(described);
    addFilename(filename);
  }

  public void addFilename(String filename)
  {
    // Only the keys matter. Adding the same name twice leaves one entry.
    d_filenames.put(filename, junk);
  }

  private static Integer junk = 0;  // placeholder value for the filename table.
}
