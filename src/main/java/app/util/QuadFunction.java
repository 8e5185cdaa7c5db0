/*
 * A function interface that takes four typed arguments and returns an R.
 */
package app.util;

public interface QuadFunction<P1, P2, P3, P4, R> extends FunctionMarker<R> {

    R invoke(
            P1 arg1,
            P2 arg2,
            P3 arg3,
            P4 arg4
    );
}
