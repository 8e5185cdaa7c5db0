/*
 * Declares an empty generic interface, parameterized by R, with no methods.
 */
package app.util;

public interface EmptyMarkerO<R> {}
