/*
 * Packet 22 built from a NamedFileParam and named after this class.
 */
package app.request;

import command.NamedFileParam;
import voice.BasePacket;

public final class StatusParamRequest extends BasePacket {
    public StatusParamRequest(final NamedFileParam param) {
        super(22, StatusParamRequest.class.getSimpleName(), param);
    }
}
