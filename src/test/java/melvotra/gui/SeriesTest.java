/*
 * Builds a Series from x and y arrays and checks its bounds, index stream and y lookup. The
 * lightweight copy from toLWSeries gets a new id but the same data. setData replaces both the
 * points and the bounds.
 */
package melvotra.gui;

import static org.junit.Assert.*;

import java.awt.Color;

import org.junit.Test;

public class SeriesTest {

  @Test
  public void holdsAndReportsPlotData() {
    double[] x = {1, 2, 3};
    double[] y = {5, -1, 4};
    Series s = new Series(x, y, "temp", Color.RED, 1, 2, 3);
    x[0] = 100; // the series keeps its own copy
    assertEquals(1, s.getMinX(), 0);
    assertEquals(3, s.getMaxX(), 0);
    assertEquals(-1, s.getMinY(), 0);
    assertEquals(5, s.getMaxY(), 0);
    // The indexes run from 0 to n−1 over the three points.
    assertArrayEquals(new int[] {0, 1, 2}, s.getIndexes().toArray());
    assertEquals(-1, s.getY().applyAsDouble(1), 0);

    LWSeries lw = s.toLWSeries();
    assertNotEquals(s.getId(), lw.getId());
    assertArrayEquals(s.getIndexes().toArray(), lw.getIndexes().toArray());
    assertEquals(4, lw.getY().applyAsDouble(2), 0);
    assertEquals(-1, lw.getMinY(), 0);

    // Two points, both at y = 2, so the minimum y is 2 and there are two indexes.
    s.setData(new double[] {0, 10}, new double[] {2, 2});
    assertEquals(10, s.getMaxX(), 0);
    assertEquals(2, s.getMinY(), 0);
    assertEquals(2, s.getIndexes().count());
  }
}
