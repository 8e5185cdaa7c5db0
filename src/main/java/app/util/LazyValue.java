/*
 * Holds a value that a supplier computes once, on first request, using double-checked locking on a
 * chosen lock object. A marker object stands for the not-yet-computed state. getValue reads the
 * volatile field without locking and enters the lock only when it sees the marker; inside, it
 * checks again, runs the supplier, stores the result and drops the supplier.
 */
package app.util;

import java.io.Serializable;

public final class LazyValue<T> implements Lazy<T>, Serializable {
    public volatile Object _value;
    public Function0<? extends T> initializer;
    /**
     * Monitor used for initialization; this instance is used when null is passed.
     */
    public final Object lock;

    public LazyValue(final Function0<? extends T> supplier, Object lock) {
        Intrinsics.checkNotNullParameter(supplier, "initializer");
        this.initializer = supplier;
        this._value = UninitializedMarker.INSTANCE;
        if (lock == null) {
            lock = this;
        }
        this.lock = lock;
    }

    public boolean isInitialized() {
        return this._value != UninitializedMarker.INSTANCE;
    }

    @Override
    public T getValue() {
        final Object value = this._value;
        final UninitializedMarker uninitializedMarker = UninitializedMarker.INSTANCE;
        if (value != uninitializedMarker) {
            // Fast path: once initialized, no locking happens.
            return (T)value;
        }
        Object value2;
        synchronized (this.lock) {
            // Another thread may have initialized the value meanwhile.
            value2 = this._value;
            if (value2 == uninitializedMarker) {
                final Function0<? extends T> initializer = this.initializer;
                Intrinsics.checkNotNull(initializer);
                // If the supplier throws, the marker stays in place and the supplier is kept, so a
                // later call retries.
                value2 = initializer.invoke();
                this._value = value2;
                // Dropping the supplier releases whatever it captured, and the marker check keeps
                // it from being needed again.
                this.initializer = null;
            }
        }
        return (T)value2;
    }

    @Override
    public String toString() {
        // Checked first so that toString never triggers initialization.
        if (this.isInitialized()) {
            return String.valueOf(this.getValue());
        }
        return "Lazy value not initialized yet.";
    }

    // Bit 2 of the mask leaves the lock at its default.
    public LazyValue(final Function0 supplier, final Object lock, final int defaultsMask, final DefaultConstructorMarker marker) {
        // For example, mask 2 passes null, so the lock becomes this instance.
        this(supplier, (defaultsMask & 2) != 0 ? null : lock);
    }
}
