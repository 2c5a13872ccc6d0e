package com.jieli.audio.media_player;

/**
 * Callback with one action, run by the player once a track's play state is read.
 */
public interface d_2 {
    void b();
}
