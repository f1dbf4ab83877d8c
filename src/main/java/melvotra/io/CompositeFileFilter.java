package melvotra.io;

import java.io.File;
import java.util.Set;

import javax.swing.filechooser.FileFilter;

import melvotra.util.IdentityHashSet;

/**
 * This class encapsulates filters and acts as one unit. If any of the filters return true, then this returns true.
 */

public class CompositeFileFilter extends FileFilter
{
  private Set<FileFilter> d_filters;
  public final String d_description;

  public CompositeFileFilter(String descript)
  {
    // An identity set keeps equal but distinct filters separately. removeFilter needs the same
    // instance that was added.
    d_filters = new IdentityHashSet<>();
    d_description = descript;
  }

  public void resetFilters()
  {
    d_filters.clear();
  }

  public void addFilter(FileFilter filter)
  {
    d_filters.add(filter);
  }

  public void removeFilter(FileFilter filter)
  {
    d_filters.remove(filter);
  }

  @Override
  public boolean accept(File f)
  {
    // With no filters, every file is rejected. The loop stops at the first filter that accepts.
    boolean success = false;

    for (FileFilter filter : d_filters)
    {
      if (filter.accept(f))
      {
        success = true;
        break;
      }
    }

    return success;
  }

  @Override
  public String getDescription()
  {
    return d_description;
  }
}
