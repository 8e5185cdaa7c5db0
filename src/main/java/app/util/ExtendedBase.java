/*
 * A subclass of SequenceUtils that adds nothing and inherits its members unchanged.
 */
package app.util;

public class ExtendedBase extends SequenceUtils {
}
