/*
 * Static wrapper that reads the RemoteInput results source recorded in an intent.
 */
package app.util;

import android.app.RemoteInput;
import android.content.Intent;

public final class RemoteInputHelper {
    public static int getResultsSource(Intent sourceIntent) {
        return RemoteInput.getResultsSource(sourceIntent);
    }
}
