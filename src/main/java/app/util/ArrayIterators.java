/*
 * Static factory that passes the array to Intrinsics.e, then wraps it in an ArrayIterator.
 */
package app.util;

import java.util.Iterator;

public final class ArrayIterators {
    public static final <T> Iterator<T> arrayIterator(T[] array) {
        Intrinsics.e(array, "array");
        return new ArrayIterator<T>(array);
    }
}
