package android.support.v4.media.session;

import android.media.session.PlaybackState;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * The state of a media session: a the play state, b the position, c the buffered position, d the
 * speed, e the actions, f the error code, l the error message, m the update time, n the custom
 * actions, o the active queue item and p the extras. toState() gives the framework's state.
 */
public final class PlaybackStateCompat {
    public static final int STATE_NONE = 0;
    public static final int STATE_PAUSED = 2;
    public static final int STATE_PLAYING = 3;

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

    public PlaybackStateCompat(int state, long position, long bufferedPosition, float speed, long actions,
            int errorCode, CharSequence errorMessage, long updateTime, List<CustomAction> customActions,
            long activeItemId, Bundle extras) {
        this.a = state;
        this.b = position;
        this.c = bufferedPosition;
        this.d = speed;
        this.e = actions;
        this.f = errorCode;
        this.l = errorMessage;
        this.m = updateTime;
        this.n = new ArrayList<>(customActions);
        this.o = activeItemId;
        this.p = extras;
    }

    public PlaybackState toState() {
        PlaybackState.Builder builder = new PlaybackState.Builder()
                .setState(a, b, d, m)
                .setBufferedPosition(c)
                .setActions(e)
                .setErrorMessage(l)
                .setActiveQueueItemId(o)
                .setExtras(p);
        for (CustomAction action : n) {
            builder.addCustomAction(new PlaybackState.CustomAction.Builder(action.a, action.b, action.c).build());
        }
        return builder.build();
    }

    /**
     * An action of the session's own: a its name, b its label, c its icon.
     */
    public static final class CustomAction {
        public final String a;
        public final CharSequence b;
        public final int c;

        public CustomAction(String action, CharSequence name, int icon) {
            this.a = action;
            this.b = name;
            this.c = icon;
        }
    }
}
