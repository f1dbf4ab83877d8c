/*
 * Query predicate that classifies a bounding value as inside, intersecting or outside.
 */
package melvotra.geometry.search;

public interface ITest<BBType> {
    Containment test(BBType bounds);
}
