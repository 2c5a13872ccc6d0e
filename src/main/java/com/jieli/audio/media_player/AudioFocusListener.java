/*
 * Reacts to system audio focus changes on behalf of an AudioFocusManager. It reads the manager's
 * handler, context and AudioManager, then pauses or resumes the PlayerController. The decision to
 * resume is kept in the manager's shared resumeOnFocus flag. It then posts a CheckEmptyTask whose
 * action code matches the kind of change.
 */
package com.jieli.audio.media_player;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.util.Log;

public final class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {

    public final AudioFocusManager manager;

    public AudioFocusListener(AudioFocusManager audioFocusManager) {
        this.manager = audioFocusManager;
    }

    @Override
    public final void onAudioFocusChange(int focusChange) {
        final Handler handler2;
        AudioFocusManager audioFocusManager = this.manager;
        handler2 = (Handler) audioFocusManager.handler;
        Context appCtx = (Context) audioFocusManager.key;
        // The context and AudioManager come from the manager's untyped fields; a null in either
        // ends the callback before playback is touched.
        if (appCtx == null) {
            return;
        }
        AudioManager audioManager = (AudioManager) audioFocusManager.audioSource;
        if (audioManager == null) {
            return;
        }
        PlayerController playerController = PlayerController.getInstance(appCtx);

        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:// 已经获取到音频焦点
                Log.i("AudioFocusManager", "gain focus sco=" + audioManager.isBluetoothScoOn() + "\tA2dp=" + audioManager.isBluetoothA2dpOn() + "\t phone=" + audioManager.isSpeakerphoneOn());
                if (audioManager.getMode() != AudioManager.MODE_NORMAL) {
                    audioManager.setMode(AudioManager.MODE_NORMAL);
                }
                // Playback restarts only if an earlier loss set the flag. For example, a playing
                // track meets a transient loss, which sets the flag and pauses; this gain then
                // clears the flag and calls startPlayback.
                if (audioFocusManager.resumeOnFocus) {
                    audioFocusManager.resumeOnFocus = false;
                    playerController.startPlayback();
                }
                handler2.post(new CheckEmptyTask(audioFocusManager, 1));
                break;

            case AudioManager.AUDIOFOCUS_LOSS:// 失去音频焦点
                Log.i("AudioFocusManager", "loss focus");
                // A permanent loss pauses even when nothing is playing, but only a playing player
                // is marked for resume.
                if (playerController.isPlaying()) {
                    audioFocusManager.resumeOnFocus = true;
                }
                playerController.pausePlayback();
                handler2.post(new CheckEmptyTask(audioFocusManager, 3));
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:// 暂时失去对焦
                Log.i("AudioFocusManager", "loss focus tansient");
                if (playerController.isPlaying()) {
                    audioFocusManager.resumeOnFocus = true;
                    playerController.pausePlayback();
                }
                handler2.post(new CheckEmptyTask(audioFocusManager, 2));
                break;

            // Ducking leaves playback and volume alone; listeners are only notified.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:// 只是短暂外音取得对焦
                Log.i("AudioFocusManager", "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK focus");
                handler2.post(new CheckEmptyTask(audioFocusManager, 0));
                break;
        }
    }
}
