package com.jieli.audio.media_player;

/**
 * Callback with one action, run by the player once a track's play state is read; it is the
 * player's PlaybackCallback under the library's name.
 */
public interface d_2 extends PlaybackCallback {
    void b();

    @Override
    default void onEvent() {
        b();
    }
}
