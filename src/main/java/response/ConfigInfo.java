package response;

import voice.RawPayload;

/**
 * Reply payload with the ids of a music source: uid and cid.
 */
public class ConfigInfo extends RawPayload {
    public int uid;
    public int cid;

    public ConfigInfo(int code) {
        super(code);
    }
}
