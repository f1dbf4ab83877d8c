/*
 * Maps an int to a float without boxing either value.
 */
package melvotra.util;

public interface IntToFloatFunction
{
    public float applyAsFloat(int v);
}
