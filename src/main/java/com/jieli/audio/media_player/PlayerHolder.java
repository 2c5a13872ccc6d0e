/*
 * Holder keeping one PlayerController reference in a final field.
 */
package com.jieli.audio.media_player;

public final class PlayerHolder {
    public final PlayerController player;

    public PlayerHolder(PlayerController player1) {
        super();
        this.player = player1;
    }

}
