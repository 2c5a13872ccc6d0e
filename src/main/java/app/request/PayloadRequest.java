/*
 * Command 29 from an OpParam, built on BaseCommand2 rather than BasePacket.
 */
package app.request;

import command.OpParam;
import voice.BaseCommand2;

public final class PayloadRequest extends BaseCommand2 {
    public PayloadRequest(final OpParam param) {
        super(29, PayloadRequest.class.getSimpleName(), param);
    }
}
