/*
 * A marker interface that adds no methods to SuspendableCallback.
 */
package app.util;

public interface CancellableCallback<T> extends SuspendableCallback<T> {

}
