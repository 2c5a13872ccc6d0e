package config;

import audio.anc.AncMode;

/**
 * Transfer settings of one bud's update: the mode its start command asks for (background, active
 * or adaptive), the level and delay of background transfer, and the packet size, interval and
 * retry limit the stages use.
 */
public final class ProgressConfig {
    public final int role;
    public AncMode mode = AncMode.Active;
    public int level = 2;
    public int delayMs;
    public int packetSize = 4;
    public int interval;
    public int retryLimit = 3;

    public ProgressConfig(int role) {
        this.role = role;
    }
}
