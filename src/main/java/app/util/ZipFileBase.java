/*
 * Declares a subclass of ZipBase that adds no members of its own.
 */
package app.util;

public class ZipFileBase extends ZipBase {
}
