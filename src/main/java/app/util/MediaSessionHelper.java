/*
 * Forwards a rating type to setRatingType on the given platform MediaSession.
 */
package app.util;

import android.media.session.MediaSession;

public final class MediaSessionHelper {
    public static void setRatingType(MediaSession session, int ratingType) {
        session.setRatingType(ratingType);
    }
}
