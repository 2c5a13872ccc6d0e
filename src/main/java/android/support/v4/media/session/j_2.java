package android.support.v4.media.session;

import android.media.session.MediaSession;

/**
 * The transport requests of a media session, as a player takes them: pause (b), play (c), play
 * from a media id (d), next (e) and previous (f); a is the platform callback that hands them on.

 * The transport requests of a media session: b pause, c play, d play from a media id, e skip to
 * the next track, f skip to the previous one. The framework session and the media buttons reach
 * them through pause, play, playNext and playPrevious.
 */
public abstract class j_2 {
    public final MediaSession.Callback a = new MediaSession.Callback() {
        @Override
        public void onPause() {
            b();

            pause();
        }

        @Override
        public void onPlay() {
            c();

            play();
        }

        @Override
        public void onPlayFromMediaId(String mediaId, android.os.Bundle extras) {
            d();
        }

        @Override
        public void onSkipToNext() {
            e();

            playNext();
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

            playPrevious();
        }
    };

    public abstract void b();

    public abstract void c();

    public abstract void d();

    public abstract void e();

    public abstract void f();

    public final void pause() {
        b();
    }

    public final void play() {
        c();
    }

    public final void playNext() {
        e();
    }

    public final void playPrevious() {
        f();
    }
}
