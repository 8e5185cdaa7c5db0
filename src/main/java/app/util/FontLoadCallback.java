/*
 * Abstract callback that receives either a failure reason code or a loaded Typeface with a
 * synchronous flag.
 */
package app.util;

import android.graphics.Typeface;

import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public abstract class FontLoadCallback
{
    public abstract void onFailed(final int reason);
    
    public abstract void onTypefaceLoaded(final Typeface typeface, final boolean synchronous);
}
