/*
 * Declares no members; it is final and has only the implicit public no-argument constructor.
 */
package app.util;

public final class AccessMarker {
}
