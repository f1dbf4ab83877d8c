/*
 * Defines a series whose indexes and x and y functions are fetched from suppliers on each call, so
 * it reads whatever data those suppliers point at. The name, color, mark, line type and weight go
 * to the superclass.
 */
package melvotra.gui;

import java.awt.Color;
import java.util.function.IntToDoubleFunction;
import java.util.function.Supplier;
import java.util.stream.IntStream;

/**
 * Lightweight series: reads its indexes and values through suppliers instead
 * of holding copies.
 */
public class LWSeries extends ASeries {
    private final Supplier<IntStream> d_indexes;
    private final Supplier<IntToDoubleFunction> d_x;
    private final Supplier<IntToDoubleFunction> d_y;

    public LWSeries(Supplier<IntStream> indexes, Supplier<IntToDoubleFunction> x, Supplier<IntToDoubleFunction> y,
            String name, Color color, int markType, int lineType, int weight) {
        super(name, color, markType, lineType, weight);
        d_indexes = indexes;
        d_x = x;
        d_y = y;
        // This runs last, once the supplier fields are assigned, so anything updateBounds reads
        // through the getters is ready.
        updateBounds();
    }

    @Override
    public IntStream getIndexes() {
        // A fresh stream is taken per call because an IntStream can be consumed only once.
        return d_indexes.get();
    }

    @Override
    public IntToDoubleFunction getX() {
        return d_x.get();
    }

    @Override
    public IntToDoubleFunction getY() {
        return d_y.get();
    }
}
