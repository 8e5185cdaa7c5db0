/*
 * Declares an empty final class: no fields, no methods, only the default constructor.
 */
package app.util;

public final class RestoreTaskAccess {
}
