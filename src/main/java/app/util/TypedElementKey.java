/*
 * Key for a coroutine context element type, tied to a base key and carrying a function that casts
 * a general element to the typed one. matches accepts either this key or the base key. castElement
 * applies the cast function.
 */
package app.util;

public abstract class TypedElementKey<B extends CoroutineContext.Element, E extends B> implements CoroutineContext.Key<E> {
    public final CoroutineContext.Key<?> baseKey;
    public final Function1<CoroutineContext.Element, E> safeCast;

    public TypedElementKey(final CoroutineContext.Key<B> contextKey, final Function1<? super CoroutineContext.Element, ? extends E> function1) {
        Intrinsics.checkNotNullParameter(contextKey, "baseKey");
        Intrinsics.checkNotNullParameter(function1, "safeCast");
        this.safeCast = (Function1<CoroutineContext.Element, E>)function1;
        CoroutineContext.Key<?> baseKey;
        // Chained keys collapse to the root. A key built from another TypedElementKey stores that
        // key's base rather than the intermediate key, so matches compares against a single base.
        if (contextKey instanceof TypedElementKey) {
            baseKey = ((TypedElementKey<?, ?>)contextKey).baseKey;
        }
        else {
            baseKey = contextKey;
        }
        this.baseKey = baseKey;
    }

    public final boolean matches(final CoroutineContext.Key<?> contextKey) {
        Intrinsics.checkNotNullParameter(contextKey, "key");
        return contextKey == this || this.baseKey == contextKey;
    }

    public final E castElement(final CoroutineContext.Element contextElement) {
        Intrinsics.checkNotNullParameter(contextElement, "element");
        // The result depends entirely on the cast function supplied at construction.
        return this.safeCast.invoke(contextElement);
    }
}
