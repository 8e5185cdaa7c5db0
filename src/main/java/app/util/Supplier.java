/*
 * Declares a no-argument function type returning R that extends FunctionMarker.
 */
package app.util;

public interface Supplier<R> extends FunctionMarker<R> {
    R invoke();
}
