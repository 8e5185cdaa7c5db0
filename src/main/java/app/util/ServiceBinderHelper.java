/*
 * Follows the usual AIDL pattern: the binder is first asked for an in-process object registered
 * under ITaximeterService.DESCRIPTOR. Only when none of that type is found is it wrapped in a
 * TaximeterServiceProxy.
 */
package app.util;

import android.os.IBinder;
import android.os.IInterface;

import com.welbenix.android.taximeter.ITaximeterService;

/**
 * Turns the binder handed to a service connection into an ITaximeterService.
 */
public final class ServiceBinderHelper {
    private ServiceBinderHelper() {
    }

    /**
     * Returns null for a null binder, the service object itself when it lives in this process,
     * and otherwise a proxy that sends each call as a transaction.
     */
    public static ITaximeterService asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        // A binder from another process answers null here.
        IInterface local = binder.queryLocalInterface(ITaximeterService.DESCRIPTOR);
        if (local instanceof ITaximeterService) {
            return (ITaximeterService) local;
        }
        return new TaximeterServiceProxy(binder);
    }
}
