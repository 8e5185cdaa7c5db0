/*
 * One static call that forwards to MediaSessionManager.isTrustedForMediaControl and returns its
 * answer for the given remote user.
 */
package app.util;

import android.media.session.MediaSessionManager;

public final class MediaSessionTrustHelper {
  public static boolean isTrusted(MediaSessionManager mediaSessionManager, MediaSessionManager.RemoteUserInfo remoteUserInfo) {
    return mediaSessionManager.isTrustedForMediaControl(remoteUserInfo);
  }
}
