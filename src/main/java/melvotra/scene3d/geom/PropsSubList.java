/*
 * Presents a window of d_length props from another IPropsSrc starting at d_offset, adding d_offset
 * to each index before delegating. subset re-targets the base directly, so nested windows do not
 * stack several PropsSubList layers.
 */
package melvotra.scene3d.geom;

import java.util.Iterator;

// NOTE: Could optimize out by flattening/get/etc.
public class PropsSubList implements IPropsSrc {
  static final long serialVersionUID = 1L;

  private final IPropsSrc d_baseProps;
  private final int d_offset;
  private final int d_length;
  public PropsSubList(IPropsSrc aBaseProps, int aOffset, int aLength) {
    d_baseProps = aBaseProps;
    d_offset = aOffset;
    d_length = aLength;
  }

  @Override
  public Iterator<IPrimProps> iterator() {
    return new It(this);
  }

  @Override
  public IPrimProps get(int aIx) {
    return d_baseProps.get(aIx + d_offset);
  }

  @Override
  public int getUniformCount(int aGlobalIx, int aMaxCount) {
    // Only aMaxCount limits the result; the window end is not applied.
    return d_baseProps.getUniformCount(aGlobalIx + d_offset, aMaxCount);
  }

  @Override
  public IPropsSrc subset(int aStartIx, int aLength) {
    return d_baseProps.subset(aStartIx + d_offset, aLength);
  }

  @Override
  public IPrimProps[] flatten(int aMaxCount) {
    IPrimProps[] props = new IPrimProps[aMaxCount];
    // Reads aMaxCount base props from d_offset on, whatever d_length is.
    int end = d_offset + aMaxCount;
    for (int i = d_offset; i < end; ++i) {
      props[i - d_offset] = d_baseProps.get(i);
    }
    return props;
  }

  private static class It implements Iterator<IPrimProps> {
    public final PropsSubList d_list;
    /**
     * Index in the base's space, running from d_offset up to d_offset+d_length.
     */
    private int d_ix;
    private final int d_end;
    public It(PropsSubList aList) {
      d_list = aList;
      d_ix = aList.d_offset;
      d_end = aList.d_offset + aList.d_length;
    }

    @Override
    public boolean hasNext() { return d_ix < d_end; }

    @Override
    public IPrimProps next() { return d_list.d_baseProps.get(d_ix++); }
  }

}
