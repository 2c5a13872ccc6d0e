/*
 * Runnable that performs one PlayerController job chosen by action, with payload typed to suit
 * that action. Action 0 restores the last played track from shared preferences, plays it, loads
 * the scanner's list and falls back to the list's first track. Other actions take a
 * PlaybackCallback and walk a snapshot of the player's musicCache.
 */
package com.jieli.audio.media_player;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public final class PlayerTask implements Runnable {
    public final int action;
    public final PlayerController player;
    public final Object payload;

    public PlayerTask(PlayerController musicPlayer, Object musicArray, int i) {
        this.action = i;
        this.player = musicPlayer;
        this.payload = musicArray;
    }

    @Override
    public final void run() {
        PlayerController musicPlayer = this.player;
        Object musicArray;
        switch (this.action) {
            case 0:
                musicArray = this.payload;
                Context context = (Context) musicArray;
                Gson gson = PlayModeUtil.gson;
                // Mode 0 is MODE_PRIVATE; a missing key returns the empty default, which leaves
                // music15 null.
                String json25 = context.getSharedPreferences("jl_audio", 0).getString("last_history_music_info", "");
                Music music15 = null;
                if (!TextUtils.isEmpty(json25)) {
                    music15 = gson.fromJson(json25, Music.class);
                }
                musicPlayer.currentMusic = music15;
                // A restored track is marked as history and played before the list loads, so
                // playback does not wait for the media store query.
                if (music15 != null) {
                    music15.isHistory = true;
                    musicPlayer.playMusic(music15);
                }
                musicPlayer.musicList = musicPlayer.mediaStoreHelper.loadMusic();
                // The first scanned track is only a fallback: with no saved JSON and a list [A,
                // B], currentMusic becomes A and nothing starts playing.
                if (musicPlayer.currentMusic == null) {
                    List list22 = musicPlayer.musicList;
                    if ((list22 != null) && (!list22.isEmpty())) {
                        musicPlayer.currentMusic = (Music) musicPlayer.musicList.get(0);
                    }
                }
                break;

            default:
                musicArray = this.payload;
                PlaybackCallback callback = (PlaybackCallback) musicArray;
                // A copy is taken so changes to musicCache during the pass do not disturb it; an
                // empty cache ends the task.
                ArrayList callbackList = new ArrayList<>(musicPlayer.musicCache);
                if (callbackList.size() > 0) {
                    if (callbackList.get(0) == null) {
                        callback.onEvent();
                        throw null;
                    }
                    throw new ClassCastException();
                }
                break;
        }
    }
}
