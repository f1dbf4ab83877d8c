/*
 * Searchable collection queried by a bounds test, with matches delivered through an IResult sink.
 */
package melvotra.geometry.search;

public interface IContainer<ObjT, BBType> {
    void find(ITest<BBType> iTest, IResult<? super ObjT> iResult);

    void getAll(IResult<? super ObjT> iResult);
}
