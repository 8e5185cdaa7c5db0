/*
 * An empty, non-final subclass of ZipFileBase that adds no members.
 */
package app.util;

public class CollectionBase extends ZipFileBase {

}
