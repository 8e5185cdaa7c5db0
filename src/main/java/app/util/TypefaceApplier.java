/*
 * Receives the outcome of a font request and passes a typeface to the callback unless cancel() has
 * been called first. On success the loaded typeface is passed; on failure the fallback typeface
 * given at construction is passed instead.
 */
package app.util;

import android.graphics.Typeface;

import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class TypefaceApplier extends FontRequestCallback {
    public final ApplyCallback callback;
    public final Typeface typeface;
    /**
     * Once cancel() sets this flag, nothing clears it, so every later load or failure result is
     * dropped.
     */
    public boolean cancelled;

    public TypefaceApplier(ApplyCallback callback, Typeface typeface) {
        this.typeface = typeface;
        this.callback = callback;
    }

    @Override
    public void onFailed(int reason) {
        // The failure reason is not used; the caller always receives the constructor's typeface.
        applyTypeface(this.typeface);
    }

    @Override
    public void onTypefaceLoaded(Typeface typeface, boolean synchronous) {
        this.applyTypeface(typeface);
    }

    public void cancel() {
        this.cancelled = true;
    }

    public final void applyTypeface(Typeface typeface) {
        if (!this.cancelled) {
            this.callback.apply(typeface);
        }

    }

    public interface ApplyCallback {
        void apply(Typeface typeface);
    }
}
