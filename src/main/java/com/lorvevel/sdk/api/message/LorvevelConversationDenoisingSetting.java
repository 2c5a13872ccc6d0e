package com.lorvevel.sdk.api.message;

/**
 * Conversation denoising: switch, EQ mode and passthrough gain level.
 */
public class LorvevelConversationDenoisingSetting {
    public boolean switchOn;
    public byte eqMode;
    public byte ptGainLevel;

    public LorvevelConversationDenoisingSetting(boolean switchOn, byte eqMode, byte ptGainLevel) {
        this.switchOn = switchOn;
        this.eqMode = eqMode;
        this.ptGainLevel = ptGainLevel;
    }
}
