package response;

import voice.RawPayload;

/**
 * Reply payload with an MTU and an interval.
 */
public class MtuInfo extends RawPayload {
    public int mtu;
    public int interval;

    public MtuInfo(int code) {
        super(code);
    }
}
