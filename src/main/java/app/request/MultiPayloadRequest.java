/*
 * Builds packet 12 from a multi-payload parameter, named after this class.
 */
package app.request;

import command.MultiPayloadParam;
import voice.BasePacket;

public final class MultiPayloadRequest extends BasePacket {
    public MultiPayloadRequest(final MultiPayloadParam param) {
        super(12, MultiPayloadRequest.class.getSimpleName(), param);
    }
}
