/*
 * Function of two int arguments producing a result of type ResultT.
 */
package melvotra.util;

public interface BiIntFunction<ResultT> {

    public ResultT apply(int x, int y);

}
