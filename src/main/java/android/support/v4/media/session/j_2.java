package android.support.v4.media.session;

import android.media.session.MediaSession;

/**
 * The transport requests of a media session, as a player takes them: pause (b), play (c), play
 * from a media id (d), next (e) and previous (f); a is the platform callback that hands them on.
 */
public abstract class j_2 {
    public final MediaSession.Callback a = new MediaSession.Callback() {
        @Override
        public void onPause() {
            b();
        }

        @Override
        public void onPlay() {
            c();
        }

        @Override
        public void onPlayFromMediaId(String mediaId, android.os.Bundle extras) {
            d();
        }

        @Override
        public void onSkipToNext() {
            e();
        }

        @Override
        public void onSkipToPrevious() {
            f();
        }
    };

    public void b() {
    }

    public void c() {
    }

    public void d() {
    }

    public void e() {
    }

    public void f() {
    }
}
