/*
 * Declares an empty final class that defines no members.
 */
package app.util;

public final class ZipOptions { }
