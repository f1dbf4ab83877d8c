/*
 * Holds a named, styled series of x and y values for plotting and exposes them by index, through
 * an index stream and functions from an index to x and to y. The constructor stores private copies
 * of the arrays, while setData adopts the arrays as given; both then call updateBounds. toLWSeries
 * builds a lighter series over the arrays that are current when it is called.
 */
package melvotra.gui;

import java.awt.Color;
import java.util.function.IntToDoubleFunction;
import java.util.function.Supplier;
import java.util.stream.IntStream;

/**
 * Series of x/y values for passing data to plotting routines.
 */
public class Series extends ASeries {
    private double[] d_x;
    private double[] d_y;

    public Series(double[] x, double[] y, String name, Color color,
            int markType, int lineType, int weight) {
        super(name, color, markType, lineType, weight);

        // Copies are taken so that later edits to the caller's arrays do not change this series or
        // its bounds.
        d_x = new double[x.length];
        d_y = new double[y.length];

        System.arraycopy(x, 0, d_x, 0, x.length);
        System.arraycopy(y, 0, d_y, 0, y.length);
        
        updateBounds();
    }
    
    /**
     * The suppliers capture the current array references, so a later setData does not affect the
     * LWSeries that was returned.
     */
    public LWSeries toLWSeries() {
        return new LWSeries(toIntRangeSupplier(d_x.length), toIntFunctionSupplier(d_x), toIntFunctionSupplier(d_y),
                getName(), getColor(), getMarkType(), getLineType(), getWeight());
    }
    
    private static Supplier<IntStream> toIntRangeSupplier(int length) {
        // A Supplier is used so each get yields a fresh stream, because an IntStream can be
        // consumed only once.
        return () -> IntStream.range(0, length);
    }
    
    private static Supplier<IntToDoubleFunction> toIntFunctionSupplier(double[] values) {
        return () -> (int p) -> values[p];
    }
    
    /**
     * Stores the caller's arrays without copying. Later edits to those arrays show in the data but
     * are not reflected in the bounds until updateBounds runs again.
     */
    public void setData(double[] x, double[] y) {
        d_x = x;
        d_y = y;
        updateBounds();
    }
    
    @Override
    public IntStream getIndexes() {
        // The index range comes from the x length only. The y array must be at least as long, or
        // getY throws ArrayIndexOutOfBoundsException.
        return IntStream.range(0, d_x.length);
    }

    @Override
    public IntToDoubleFunction getX() {
        return (int p) -> d_x[p];
    }
    
    public double[] getXVals() {
        return d_x;
    }

    @Override
    public IntToDoubleFunction getY() {
        return (int p) -> d_y[p];
    }
    
    public double[] getYVals() {
        return d_y;
    }
    
    /**
     * Produces a new 0..length-1 stream on every get, for the same single-use reason as
     * toIntRangeSupplier.
     */
    private static class RangeProducer implements Supplier<IntStream> {
        private final int d_length;

        public RangeProducer(int length) {
            d_length = length;
        }

        @Override
        public IntStream get() {
            return IntStream.range(0, d_length);
        }
    }
}
