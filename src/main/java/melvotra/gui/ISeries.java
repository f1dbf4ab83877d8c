/*
 * Describes one plotted series: its display attributes, its x and y bounds, and the indexes of its
 * points.
 */
package melvotra.gui;

import java.awt.Color;
import java.util.function.IntToDoubleFunction;
import java.util.stream.IntStream;

/** Plot data: x/y values reached through indexes, with display attributes. */
public interface ISeries {
    public String getName();
    public Color getColor();
    public int getMarkType();
    public int getLineType();
    public int getWeight();
    public int getId();
    public double getMinX();
    public double getMaxX();
    public double getMinY();
    public double getMaxY();
    /**
     * Each index from this stream is passed to getX() and getY() to get one point's coordinates.
     */
    public IntStream getIndexes();
    public IntToDoubleFunction getX();
    public IntToDoubleFunction getY();
}
