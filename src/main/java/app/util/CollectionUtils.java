/*
 * Adds every element of an Iterable to a collection and reports whether the collection changed.
 */
package app.util;

import java.util.Collection;

public class CollectionUtils extends CollectionBase
{
    public static final <T> boolean addAllFrom(final Collection<? super T> collection, final Iterable<? extends T> iterable) {
        Intrinsics.checkNotNullParameter(collection, "<this>");
        Intrinsics.checkNotNullParameter(iterable, "elements");
        // A Collection goes through addAll in one call. Any other iterable is added element by
        // element, and the result is true if any single add changed the target.
        if (iterable instanceof Collection) {
            return collection.addAll((Collection)iterable);
        }
        boolean changed = false;
        for (final T element : iterable) {
            if (collection.add(element)) {
                changed = true;
            }
        }
        return changed;
    }
}
