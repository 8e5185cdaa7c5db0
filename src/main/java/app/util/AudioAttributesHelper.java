/*
 * Exposes AudioAttributes.getVolumeControlStream as a static call that takes the attributes
 * object.
 */
package app.util;

import android.media.AudioAttributes;

public final class AudioAttributesHelper {
    public static int getVolumeControlStream(final AudioAttributes audioAttributes) {
        return audioAttributes.getVolumeControlStream();
    }
}
