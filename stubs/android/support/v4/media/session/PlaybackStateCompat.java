package android.support.v4.media.session;

import android.media.session.PlaybackState;
import android.os.Bundle;

import java.util.List;

/*
 * Stand-in for the media support library's playback state (an AAR, not on Maven Central): state
 * (a), position (b), buffered position (c), speed (d), actions (e), error code (f), error message
 * (l), update time (m), custom actions (n), active queue item (o) and extras (p); toPlaybackState
 * gives the platform's state for a media session.
 */
public final class PlaybackStateCompat {
    public static final int STATE_NONE = PlaybackState.STATE_NONE;
    public static final int STATE_PAUSED = PlaybackState.STATE_PAUSED;
    public static final int STATE_PLAYING = PlaybackState.STATE_PLAYING;

    /* A custom action of the session; the player lists none. */
    public static final class CustomAction {
    }

    public final int a;
    public final long b;
    public final long c;
    public final float d;
    public final long e;
    public final int f;
    public final CharSequence l;
    public final long m;
    public final List<CustomAction> n;
    public final long o;
    public final Bundle p;

    public PlaybackStateCompat(int a, long b, long c, float d, long e, int f, CharSequence l, long m,
            List<CustomAction> n, long o, Bundle p) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
        this.e = e;
        this.f = f;
        this.l = l;
        this.m = m;
        this.n = n;
        this.o = o;
        this.p = p;
    }

    public PlaybackState toPlaybackState() {
        return new PlaybackState.Builder()
                .setState(a, b, d, m)
                .setBufferedPosition(c)
                .setActions(e)
                .setErrorMessage(l)
                .setActiveQueueItemId(o)
                .setExtras(p)
                .build();
    }
}
