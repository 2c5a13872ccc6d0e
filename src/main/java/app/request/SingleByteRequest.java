/*
 * Packet 13 carrying a single-byte parameter, named after this class.
 */
package app.request;

import command.SingleByteParam;
import voice.BasePacket;

public final class SingleByteRequest extends BasePacket {
    public SingleByteRequest(final SingleByteParam param) {
        super(13, SingleByteRequest.class.getSimpleName(), param);
    }
}
