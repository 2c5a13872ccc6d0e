package android.support.v4.media.session;

import android.media.session.MediaSession;

/**
 * The framework session behind a media session: a.
 */
public final class l_2 {
    public final MediaSession a;

    public l_2(MediaSession session) {
        this.a = session;
    }
}
