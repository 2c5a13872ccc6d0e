package android.support.v4.media.session;

import android.media.session.MediaSession;

/**
 * The transport requests of a media session: b pause, c play, d play from a media id, e skip to
 * the next track, f skip to the previous one. The framework session and the media buttons reach
 * them through pause, play, playNext and playPrevious.
 */
public abstract class j_2 {
    public final MediaSession.Callback a = new MediaSession.Callback() {
        @Override
        public void onPause() {
            pause();
        }

        @Override
        public void onPlay() {
            play();
        }

        @Override
        public void onPlayFromMediaId(String mediaId, android.os.Bundle extras) {
            d();
        }

        @Override
        public void onSkipToNext() {
            playNext();
        }

        @Override
        public void onSkipToPrevious() {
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
