package app.util;

import android.graphics.drawable.Icon;
import android.net.Uri;

public final class IconUtils2 {
    /**
     * This Icon factory exists only on API 30 and later.
     */
    public static Icon createAdaptiveIcon(Uri uri) {
        return Icon.createWithAdaptiveBitmapContentUri(uri);
    }
}
