/*
 * Keeps a TextPaint configured from a TextAppearance and caches the measured text width, measuring
 * again only while textWidthDirty is set. The delegate is held through a WeakReference and gets
 * onTextChanged when the appearance changes or a late-loading font arrives or fails, and each of
 * these also marks the width dirty. setTextAppearance is the main entry point: it applies the
 * measure state and then the draw state to the shared paint, copying the delegate's drawable state
 * into the paint between the two.
 */
package app.util;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import java.lang.ref.WeakReference;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class TextDrawableHelper {
    /**
     * Flag 1 is Paint.ANTI_ALIAS_FLAG.
     */
    public final TextPaint textPaint = new TextPaint(1);
    public final FontRequestCallback fontCallback = new FontRequestCallback() {
        @Override
        public void onFailed(int reason) {
            textWidthDirty = true;
            TextDrawableHelper.DelegateCallback delegate = delegateRef.get();
            if (delegate != null) {
                delegate.onTextChanged();
            }

        }

        @Override
        public void onTypefaceLoaded(@NonNull Typeface typeface, boolean fontResolvedSynchronously) {
            // Only a font delivered asynchronously dirties the width and notifies the delegate; a
            // synchronous resolution does nothing here.
            if (!fontResolvedSynchronously) {
                textWidthDirty = true;
                TextDrawableHelper.DelegateCallback delegate = delegateRef.get();
                if (delegate != null) {
                    delegate.onTextChanged();
                }

            }
        }
    };
    public boolean textWidthDirty = true;
    @Nullable
    public TextAppearance textAppearance;
    @Nullable
    public WeakReference<DelegateCallback> delegateRef = new WeakReference(null);
    public float textWidth;

    public TextDrawableHelper(@Nullable DelegateCallback delegate) {
        this.setDelegate(delegate);
    }

    public final float measureTextWidth(@Nullable CharSequence text) {
        return text == null ? 0.0F : this.textPaint.measureText(text, 0, text.length());
    }

    @Nullable
    public TextAppearance getTextAppearance() {
        return this.textAppearance;
    }

    @NonNull
    public TextPaint getTextPaint() {
        return this.textPaint;
    }

    public float getTextWidth(String text) {
        // A clean cache returns the stored width even for a different string, so callers must mark
        // the width dirty when the text changes; null text measures as 0.
        if (!this.textWidthDirty) {
            return this.textWidth;
        } else {
            this.textWidth = this.measureTextWidth(text);
            this.setTextWidthDirty(false);
            return this.textWidth;
        }
    }

    public void setDelegate(@Nullable DelegateCallback delegate) {
        // Each call replaces the reference, so passing null silences every later notification.
        this.delegateRef = new WeakReference(delegate);
    }

    public void setTextAppearance(@Nullable TextAppearance textAppearance, Context context) {
        // The check is by identity, so passing the same instance again does nothing, not even a
        // re-measure.
        if (this.textAppearance != textAppearance) {
            this.textAppearance = textAppearance;
            if (textAppearance != null) {
                textAppearance.updateMeasureState(context, this.textPaint, this.fontCallback);
                DelegateCallback deleg = delegateRef.get();
                if (deleg != null) {
                    // drawableState is set after the measure update and before the draw update.
                    textPaint.drawableState = deleg.getState();
                }

                textAppearance.updateDrawState(context, this.textPaint, this.fontCallback);
                this.setTextWidthDirty(true);
            }

            // The delegate is notified even when the appearance is cleared to null, in which case
            // the paint keeps its previous settings.
            DelegateCallback delegate = this.delegateRef.get();
            if (delegate != null) {
                delegate.onTextChanged();
                delegate.onStateChange(delegate.getState());
            }
        }
    }

    public void setTextWidthDirty(boolean textWidthDirty) {
        this.textWidthDirty = textWidthDirty;
    }

    public void applyTextAppearance(Context context) {
        // Throws NullPointerException when no appearance is set; it reapplies only the draw state
        // and leaves the dirty flag alone.
        textAppearance.updateDrawState(context, this.textPaint, this.fontCallback);
    }

    public interface DelegateCallback {
        void onTextChanged();

        @NonNull
        int[] getState();

        boolean onStateChange(int[] state);
    }
}
