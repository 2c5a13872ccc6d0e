package event;

import app.audio.TimeoutInfo;

/**
 * The timeout event of type 1, the one ListenerAdapter examines.
 */
public class PrimaryEvent extends TimeoutInfo {
    public PrimaryEvent() {
        this.type = 1;
    }
}
