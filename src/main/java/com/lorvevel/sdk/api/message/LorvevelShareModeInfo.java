package com.lorvevel.sdk.api.message;

/**
 * Share mode: the mode byte the device reported, or the outcome of a set.
 */
public class LorvevelShareModeInfo {
    /** Outcome of a share-mode set. */
    public enum ShareModeState {
        STATE_SET_SUCCESS
    }

    public final byte mode;
    public final ShareModeState state;

    public LorvevelShareModeInfo(byte mode) {
        this.mode = mode;
        this.state = null;
    }

    public LorvevelShareModeInfo(ShareModeState state) {
        this.mode = 0;
        this.state = state;
    }
}
