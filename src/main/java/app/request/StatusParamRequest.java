package app.request;

import command.StatusParam;
import voice.BasePacket;

/**
 * Fixed id 22 with this class's simple name; only the param varies.
 */
public final class StatusParamRequest extends BasePacket {
    public StatusParamRequest(final StatusParam param) {
        super(22, StatusParamRequest.class.getSimpleName(), param);
    }
}
