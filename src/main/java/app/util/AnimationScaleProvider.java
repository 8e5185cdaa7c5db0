/*
 * Reads the system animator duration scale through a ContentResolver. The settings table it uses
 * depends on the platform version, and it falls back to a static default on older versions.
 */
package app.util;

import android.content.ContentResolver;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class AnimationScaleProvider
{
    /**
     * Returned only below API 16. The field is static and writable, so a change affects every
     * instance.
     */
    public static float defaultAnimatorScale = 1.0f;
    
    public float getAnimatorScale(@NonNull final ContentResolver contentResolver) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // If the setting is absent, this returns 1.0 rather than the static default.
            return Settings.Global.getFloat(contentResolver, "animator_duration_scale", 1.0f);
        }
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN) {
            return Settings.System.getFloat(contentResolver, "animator_duration_scale", 1.0f);
        }
        return AnimationScaleProvider.defaultAnimatorScale;
    }
}
