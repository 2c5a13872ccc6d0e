package response;

import btinfo.BtInfoList;

import voice.RawPayload;

/**
 * Reply payload with a tag and a body; the no-argument form holds the phone's Bluetooth
 * information list as its body.
 */
public class BodyPayload extends RawPayload {
    public Object body;

    public BodyPayload(int code) {
        super(code);
    }

    public BodyPayload() {
        this(0);
        this.body = new BtInfoList();
    }
}
