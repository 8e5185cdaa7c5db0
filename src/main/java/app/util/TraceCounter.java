/*
 * Static wrapper that passes a named counter value to Android's Trace.setCounter.
 */
package app.util;

import android.os.Trace;

public final class TraceCounter {

    public static void setCounter(String counterName, long counterValue) {
        Trace.setCounter(counterName, counterValue);
    }
}
