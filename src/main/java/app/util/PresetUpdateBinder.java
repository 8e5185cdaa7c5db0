/*
 * Binder that keeps a PresetUpdateService reference and hands it back through getService to
 * whoever holds the binder.
 */
package app.util;

import android.os.Binder;

import com.welbenix.android.presetupdater.service.PresetUpdateService;

public final class PresetUpdateBinder extends Binder {
    public final PresetUpdateService service;

    public PresetUpdateBinder(final PresetUpdateService service) {
        this.service = service;
    }

    public PresetUpdateService getService() {
        return this.service;
    }
}
