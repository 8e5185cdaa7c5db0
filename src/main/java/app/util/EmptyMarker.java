/*
 * Declares a memberless final class that can't be extended; instances hold no state.
 */
package app.util;

public final class EmptyMarker {
}
