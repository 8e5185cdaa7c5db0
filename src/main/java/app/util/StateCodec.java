/*
 * Contract for a context element that saves a value of type S into a Saveable and restores it
 * later.
 */
package app.util;

public interface StateCodec<S> extends Saveable.ContextElement {
    void save(Saveable saveableState, S value);

    S restore(Saveable saveableState);
}
