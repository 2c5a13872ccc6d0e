/*
 * Static helpers that find the current track in a list and pick the next index for a play mode,
 * plus a shared Gson that PlayerController uses to save the last played track.
 */
package com.jieli.audio.media_player;

import com.google.gson.Gson;

import java.util.List;

public abstract class PlayModeUtil {
    public static final Gson gson = new Gson();

    /**
     * Matches by getId() equality, not object identity, and returns -1 for a null list, a null
     * track or no match. Every element must be a Music, or the cast throws.
     */
    public static int indexOfMusic(List list, Music music) {
        if (music == null || list == null) return -1;
        for (int i = 0; i < list.size(); i++) {
            Music data = (Music) list.get(i);
            if (data.getId() == music.getId()) return i;
        }
        return -1;
    }

    /**
     * Loop and sequence modes advance with wrap-around, so index 4 of 5 gives 0, and an unknown
     * track gives 0. Other modes, and random mode with an empty list, give -1.
     */
    public static int nextIndex(PlayMode playMode, List list, Music music) {
        switch (playMode) {
            case ONE_LOOP:
            case ALL_LOOP:
            case SEQUENCE:
                int indexOf = indexOfMusic(list, music);
                if (-1 == indexOf) return 0;
                if (list.size() - 1 <= indexOf) return 0;
                return indexOf + 1;
            case ALL_RANDOM:
                float rf = (float) Math.random();
                if (list != null && !list.isEmpty())
                    return (int) (rf * list.size());
                break;
        }
        return -1;
    }
}
