/*
 * Base for context elements that carry a fixed key: the key is null-checked at construction, and
 * fold, get, minusKey and plus all forward to Saveable.ContextElement.DefaultImpls with this
 * element, so a subclass only has to supply its key.
 */
package app.util;

public abstract class AbstractContextElement implements Saveable.ContextElement {

    private final Saveable.ContextKey<?> key;

    public AbstractContextElement(Saveable.ContextKey<?> key) {
        // The check runs before the assignment, so getKey can never return null.
        ParamChecks.checkNotNull(key, "key");
        this.key = key;
    }

    @Override
    public <R> R fold(R initial, PairFunction<? super R, ? super Saveable.ContextElement, ? extends R> operation) {
        return Saveable.ContextElement.DefaultImpls.fold(this, initial, operation);
    }

    @Override
    public <E extends Saveable.ContextElement> E get(Saveable.ContextKey<E> key) {
        return Saveable.ContextElement.DefaultImpls.get(this, key);
    }

    @Override
    public Saveable.ContextKey<?> getKey() {
        return this.key;
    }

    @Override
    public Saveable minusKey(Saveable.ContextKey<?> key) {
        return Saveable.ContextElement.DefaultImpls.minusKey(this, key);
    }

    public Saveable plus(Saveable context) {
        return Saveable.ContextElement.DefaultImpls.plus(this, context);
    }
}
