/*
 * Represents one IPrimProps repeated at every index; no length is stored, so callers bound the
 * count themselves.
 */
package melvotra.scene3d.geom;

import java.util.Arrays;
import java.util.Iterator;

import melvotra.util.theUtil;

public class UniformProps implements IPropsSrc {
  static final long serialVersionUID = 1L;

  private final IPrimProps d_props;
  public UniformProps(IPrimProps aProps) {
    d_props = aProps;
  }

  @Override
  public IPrimProps get(int aIx) {
    return d_props;
  }

  @Override
  public int getUniformCount(int aGlobalIx, int aMaxCount) {
    // Every run is uniform, so the caller's cap is the answer.
    return aMaxCount;
  }

  @Override
  public IPropsSrc subset(int aStartIx, int aLength) {
    // Any slice holds the same single props, so this object serves for it.
    return this;
  }

  @Override
  public IPrimProps[] flatten(int aMaxCount) {
    IPrimProps[] flat = new IPrimProps[aMaxCount];
    Arrays.fill(flat, d_props);
    return flat;
  }

  @Override
  public Iterator<IPrimProps> iterator() {
    return theUtil.infiniteIterator(d_props);
  }

}
