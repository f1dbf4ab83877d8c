/*
 * Builds a run-length-compressed sequence of IPrimProps. Consecutive equal props passed to add
 * collapse into a RangeEntry, which records the global index span gmin to gmax and its slot lix in
 * d_props, while isolated props sit in d_props directly. d_ranges holds those same RangeEntry
 * objects in ascending gmin order, so get, subset and getUniformCount map a global index to a slot
 * by binary search over it. Calls to add must finish before finalizeProps, which may return a
 * UniformProps or FlattenedProps in place of the builder.
 */
package melvotra.scene3d.geom;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public class PropsBuilder implements IPropsSrc {
  static final long serialVersionUID = 1L;

  /**
   * Mixed list: each element is either one IPrimProps covering one global index or a RangeEntry
   * covering gmax-gmin+1 indices.
   */
  private final ArrayList<Object> d_props = new ArrayList();
  /**
   * Same RangeEntry objects as in d_props, appended as they are created so gmin ascends, which the
   * binary search relies on; only the last one's gmax can still grow.
   */
  private final ArrayList<RangeEntry> d_ranges = new ArrayList();


  @Override
  public IPropsSrc subset(int start, int len) {
    if (start == 0 && len == size()) return this;
    if (len == 1) return new UniformProps(get(start));
    final int end = start+len-1;
    // Check for just one uniform segment
    final RangeEntry preceeding = getPreviousRangeEntry(start);
    // The nearest range starting at or before start covers the request only if end is within its
    // gmax; e.g. range [3,9] and subset(4,5) gives end 8, so one UniformProps is enough.
    if (preceeding != null && start <= preceeding.gmax && end <= preceeding.gmax) return new UniformProps(preceeding.props);
    // finally.. just give up
    return new PropsSubList(this, start, len);
  }

  /**
   * Appends the first aCount props of aProps; a PropsBuilder source is walked entry by entry so
   * its ranges are re-added in bulk, with cnt cutting the last range short once aCount is reached.
   */
  public void add(IPropsSrc aProps, int aCount) {
    if (aProps instanceof UniformProps) {
      add(aProps.get(0), aCount);
    } else if (aProps instanceof PropsBuilder) {
      PropsBuilder that = (PropsBuilder)aProps;
      int remaining = aCount;
      for (Object e: that.d_props) {
        if (remaining == 0) break;
        if (e instanceof IPrimProps) {
          add((IPrimProps)e);
          remaining -= 1;
        } else {
          RangeEntry entry = (RangeEntry)e;
          int cnt = Math.min(remaining, entry.gmax-entry.gmin+1);
          add(entry.props, cnt);
          remaining -= cnt;
        }
      }
    } else {
      for (int i = 0; i < aCount; ++i) {
        add(aProps.get(i));
      }
    }
  }

  public void add(IPrimProps aProps) { add(aProps, 1); }
  public void add(IPrimProps aProps, int aCount) {
    if (aCount <= 0) return;
    // Extends the tail when it carries equal props: a trailing range just grows its gmax, while a
    // trailing single props is replaced in its own slot by a range starting at its index.
    if (!d_props.isEmpty()) {
      Object lastEntry = d_props.get(d_props.size()-1);
      if (lastEntry instanceof RangeEntry) {
        if (((RangeEntry)lastEntry).props.equals(aProps)) {
          ((RangeEntry)lastEntry).gmax += aCount;
          return;
        }
      } else {
        if (lastEntry.equals(aProps)) {
          int gcount = size();
          // E.g. size 5 with a single props at global 4, adding 3 equal props gives a range [4,7]
          // in the same d_props slot.
          RangeEntry entry = new RangeEntry(aProps, gcount-1, gcount+aCount-1, d_props.size()-1);
          d_props.set(entry.lix, entry);
          d_ranges.add(entry);
          return;
        }
      }
    }
    if (aCount == 1) {
      d_props.add(aProps);
    } else {
      int lix = d_props.size();
      int gcount = size();
      RangeEntry entry = new RangeEntry(aProps, gcount, gcount+aCount-1, lix);
      d_ranges.add(entry);
      d_props.add(entry);
    }
  }

  @Override
  public IPrimProps[] flatten(int maxCount) {
    IPrimProps[] flat = new IPrimProps[maxCount];
    int gmax = 0;
    for (Object e: d_props) {
      if (gmax >= maxCount) break;
      if (e instanceof IPrimProps) {
        flat[gmax++] = (IPrimProps)e;
      } else {
        RangeEntry entry = (RangeEntry)e;
        for (int endIx = Math.min(entry.gmax, maxCount-1); gmax <= endIx; ++gmax) {
          flat[gmax] = entry.props;
        }
      }
    }
    return flat;
  }

  /**
   * Indices run up to the last range's gmax, and each d_props element after that range's slot adds
   * one; e.g. last range [2,6] at lix 2 with 4 elements gives 6 + (4-2) = 8.
   */
  public int size() {
    if (d_ranges.isEmpty()) return d_props.size();
    RangeEntry entry = d_ranges.get(d_ranges.size()-1);
    return (entry.gmax + (d_props.size()-entry.lix));
  }

  /**
   * Indices before any range map to themselves, indices inside the preceding range map to its lix,
   * and later ones are offset from that lix because every element between is a single props.
   */
  protected int getLocalIx(int aGlobalIx) {
    final int ragix = getPreviousRangeEntryIx(aGlobalIx);
    if (ragix == -1) return aGlobalIx;
    RangeEntry ragEntry = d_ranges.get(ragix);
    if (aGlobalIx <= ragEntry.gmax) return ragEntry.lix;
    return ragEntry.lix + (aGlobalIx - ragEntry.gmax);
  }

  @Override
  public IPrimProps get(int aIx) {
    int ix = getLocalIx(aIx);
    Object result = d_props.get(ix);
    if (result instanceof RangeEntry) {
      return ((RangeEntry)result).props;
    } else {
      return (IPrimProps)result;
    }
  }

  @Override
  public int getUniformCount(int aGlobalIx, int aMaxCount) {
    return Math.min(getUniformCount(aGlobalIx), aMaxCount);
  }

  /**
   * Counts the indices from aGlobalIx onward that share one range's props; e.g. range [3,9] at
   * index 5 gives 5, while an index outside any range gives 1.
   */
  public int getUniformCount(int aGlobalIx) {
    RangeEntry entry = getPreviousRangeEntry(aGlobalIx);
    if (entry != null && aGlobalIx < entry.gmax) {
      return entry.gmax-aGlobalIx+1;
    } else {
      return 1;
    }
  }

  private RangeEntry getPreviousRangeEntry(int aGlobalIx) {
    final int result = getPreviousRangeEntryIx(aGlobalIx);
    return result < 0 ? null : d_ranges.get(result);
  }

  /**
   * Finds the range whose gmin equals the index, or turns the insertion point into the last range
   * with a smaller gmin; -1 means the index precedes every range.
   */
  private int getPreviousRangeEntryIx(int aGlobalIx) {
    if (d_ranges.isEmpty()) return -1;
    int ragix = Collections.binarySearch(d_ranges, aGlobalIx);
    if (ragix < 0) {
      ragix = -ragix-1;
      if (ragix == 0) return -1;
      ragix -= 1;
    }
    return ragix;
  }

  /**
   * A single element, whether one props or one range, becomes UniformProps; with no ranges every
   * element is a single props and goes into a plain array; otherwise the builder trims itself and
   * is returned.
   */
  public IPropsSrc finalizeProps() {
    if (d_props.size() == 1) {
      Object j = d_props.get(0);
      IPrimProps props = (j instanceof RangeEntry) ? ((RangeEntry)j).props : (IPrimProps)j;
      return new UniformProps(props);
    }
    if (d_ranges.isEmpty()) {
      // no need to chunk around, just use an array.
      IPrimProps[] props = new IPrimProps[d_props.size()];
      for (int i = 0; i < props.length; ++i) props[i] = (IPrimProps)d_props.get(i);
      return new FlattenedProps(props);
    }
    // optimize out size.
    d_props.trimToSize();
    d_ranges.trimToSize();
    return this;
  }

  @Override
  public Iterator<IPrimProps> iterator() {
    // Size is captured when the iterator is created, so props added later are not reached through
    // hasNext.
    final int size = size();
    return new Iterator<IPrimProps>() {
      private int d_ix = 0;
      private int d_entryIx = 0;

      @Override
      public boolean hasNext() {
        return d_ix < size;
      }

      @Override
      public IPrimProps next() {
        // d_ix counts props returned so far, so after returning a range's gmax index it equals
        // gmax+1 and the iterator moves to the next slot.
        d_ix += 1;
        Object entry = d_props.get(d_entryIx);
        if (entry instanceof RangeEntry) {
          RangeEntry rg = (RangeEntry)entry;
          if (d_ix > rg.gmax) d_entryIx += 1;
          return rg.props;
        } else {
          d_entryIx += 1;
          return (IPrimProps)entry;
        }
      }
    };
  }

  // ----- INTERNALS ----------------------

  private static class RangeEntry implements Comparable<Integer>, Serializable {
    static final long serialVersionUID = 1L;

    public final IPrimProps props;
    public final int gmin;
    /**
     * Not final because add grows the trailing range in place.
     */
    public int gmax;
    public final int lix;
    public RangeEntry(IPrimProps aProps, int aGmin, int aGmax, int aLix) {
      props = aProps;
      gmin = aGmin;
      gmax = aGmax;
      lix = aLix;
    }

    @Override
    public int compareTo(Integer j) { return gmin - j; }
  }
}
