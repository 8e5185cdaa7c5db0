/*
 * Two static no-op hooks that take a MenuProvider and a Menu, leave both untouched and return
 * nothing.
 */
package app.util;

import android.view.Menu;

import androidx.annotation.NonNull;
import androidx.core.view.MenuProvider;

public final class MenuProviderHelper {

    // Intentionally does nothing.
    public static void onCreateMenuCompat(MenuProvider provider, @NonNull Menu menu) {
    }

    // Intentionally does nothing.
    public static void onPrepareMenuCompat(MenuProvider provider, @NonNull Menu menu) {
    }
}
