/*
 * Callback sink that receives each reported object together with its Containment classification.
 */
package melvotra.geometry.search;

public interface IResult<T> {
    void mark(T obj, Containment containment);
}
