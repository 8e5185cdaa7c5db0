/*
 * A generic interface over five parameter types and a result R that declares no methods of its
 * own.
 */
package app.util;

public interface FiveArgFunction<P1, P2, P3, P4, P5, R> extends FunctionBase<R> {}
