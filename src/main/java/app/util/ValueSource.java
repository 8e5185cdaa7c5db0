/*
 * Subinterface of ValueHolder that adds no methods of its own.
 */
package app.util;

public interface ValueSource<V> extends ValueHolder<V> {}
