/*
 * Forwards media-session transport requests to a PlayerController. The overrides either start or
 * pause playback, or compute a neighbouring track index from the controller's play mode, list and
 * current track and hand it to playIndex. No state is kept besides the controller reference.
 */
package com.jieli.audio.media_player;

import android.util.Log;

import java.util.List;

public final class MediaSessionCallback extends android.support.v4.media.session.j_2 {
    public final PlayerController controller;

    public MediaSessionCallback(PlayerController controller) {
        this.controller = controller;
    }

    @Override
    public final void b() {
        Log.d("MediaSessionCompatCallbackImpl", "MediaSessionCompat PAUSE");
        AudioFocusManager audio = AudioFocusManager.getInstance();
        // When resumeOnFocus is set, this request resumes playback instead of pausing it.
        if (audio.resumeOnFocus) {
            controller.startPlayback();
        } else {
            controller.pausePlayback();
        }
    }

    @Override
    public final void c() {
        Log.d("MediaSessionCompatCallbackImpl", "MediaSessionCompat PLAY");
        controller.startPlayback();
    }

    @Override
    public final void d() {
        Log.d("MediaSessionCompatCallbackImpl", "MediaSessionCompat onPlayFromMediaId");
    }

    @Override
    public final void e() {
        Log.d("MediaSessionCompatCallbackImpl", "MediaSessionCompat onSkipToNext");
        PlayerController controller = this.controller;
        // The next-track choice is the same one automatic advancing uses, through
        // PlayModeUtil.nextIndex.
        controller.playIndex(PlayModeUtil.nextIndex(controller.playMode, controller.musicList,
                controller.currentMusic));
    }

    @Override
    public final void f() {
        Log.d("MediaSessionCompatCallbackImpl", "MediaSessionCompat onSkipToPrevious");
        PlayerController controller = this.controller;
        int i = -1;
        // Mirrors nextIndex but steps backward with wrap-around: in a five-item list, index 3
        // gives 2, index 0 gives 4, and a track not in the list gives 0.
        switch (controller.playMode) {
            case ONE_LOOP:
            case ALL_LOOP:
            case SEQUENCE:
                List list = controller.musicList;
                Music currentMusic = controller.currentMusic;
                int currentIndex = PlayModeUtil.indexOfMusic(list, currentMusic);
                if (-1 == currentIndex) {
                    i = 0;
                } else if (currentIndex == 0) {
                    i = list.size() - 1;
                } else {
                    i = currentIndex - 1;
                }
                break;
            case ALL_RANDOM:
                // Random mode picks uniformly from 0 to size-1 and keeps no history of earlier
                // picks.
                float random = (float) Math.random();
                List list1 = controller.musicList;
                if (list1 != null && !list1.isEmpty()) {
                    i = (int) (random * list1.size());
                }
                break;
        }
        controller.playIndex(i);
    }
}
