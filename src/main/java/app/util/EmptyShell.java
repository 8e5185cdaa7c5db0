/*
 * Declares a final class with no fields or methods, holding no state.
 */
package app.util;

public final class EmptyShell {
}
