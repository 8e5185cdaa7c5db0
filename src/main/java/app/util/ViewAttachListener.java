/*
 * A pair of callbacks for a typed View being attached and detached.
 */
package app.util;

import android.view.View;

public interface ViewAttachListener<T extends View> {
    void onViewAttached(T view);

    void onViewDetached(T view);
}
