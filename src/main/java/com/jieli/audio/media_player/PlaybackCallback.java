/*
 * Single-method callback that PlayerTask invokes with no arguments.
 */
package com.jieli.audio.media_player;

public interface PlaybackCallback {
    void onEvent();
}
