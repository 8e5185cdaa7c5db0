/*
 * Declares an empty final class that can't be subclassed and stores no state.
 */
package app.util;

public final class EmptyStub {
}
