/*
 * Declares a single query telling whether an implementing object is checked.
 */
package app.util;

public interface Checkable {
    boolean isChecked();
}
