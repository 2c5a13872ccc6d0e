/*
 * Turns media-button broadcasts into player commands on the static controller. Each broadcast is
 * checked for ACTION_MEDIA_BUTTON and its key event is read. On key release the key code picks
 * next, previous, play, pause or a toggle.
 */
package com.jieli.audio.media_player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

public class ActionBroadcastReceiver extends BroadcastReceiver {

    /**
     * Shared by every receiver instance and assigned outside this class; while it is null every
     * broadcast is ignored.
     */
    public static MediaSessionCallback playerController;

    @Override
    public final void onReceive(Context context, Intent intent) {

        if (playerController == null || intent == null) {
            return;
        }
        final String intentAction = intent.getAction();
        if (intentAction != null && intentAction.equals(Intent.ACTION_MEDIA_BUTTON)) {
            KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            if(event==null) {
                return;
            }
            int action = event.getAction();
            // Only the release is acted on, so one press-and-release gives one command rather than
            // two.
            if (action == KeyEvent.ACTION_UP) {
                // Key codes not listed below match no case and are ignored.
                switch (event.getKeyCode()) {

                    case KeyEvent.KEYCODE_MEDIA_NEXT:
                        playerController.playNext();
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                        playerController.playPrevious();
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PLAY:
                        playerController.play();
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PAUSE:
                        playerController.pause();
                        break;
                    // Play-pause and the headset hook both toggle: the controller's isPlaying
                    // decides, so a playing track pauses and a stopped one starts.
                    case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    case KeyEvent.KEYCODE_HEADSETHOOK:
                        if (playerController.controller.isPlaying()) {
                            playerController.pause();
                        } else {
                            playerController.play();
                        }
                        break;
                }
            }
        }
    }

}
