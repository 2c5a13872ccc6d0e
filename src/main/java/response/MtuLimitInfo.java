package response;

import voice.RawPayload;

/**
 * Reply payload with an MTU limit.
 */
public class MtuLimitInfo extends RawPayload {
    public int mtu;

    public MtuLimitInfo(int mtu) {
        super(0);
        this.mtu = mtu;
    }
}
