/*
 * Static wrappers over Icon that read an icon's URI and create an adaptive icon from a content
 * URI.
 */
package app.util;

import android.graphics.drawable.Icon;
import android.net.Uri;

public final class IconUtils {
    public static Uri iconUri(Icon icon) {
        return icon.getUri();
    }

    public static Icon createAdaptiveIcon(Uri uri) {
        return Icon.createWithAdaptiveBitmapContentUri(uri);
    }
}
