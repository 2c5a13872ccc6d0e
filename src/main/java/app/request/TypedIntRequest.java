/*
 * Packet 24 from a TypedIntParam, while TypedIntRequestB sends the same parameter type as 23.
 */
package app.request;

import command.TypedIntParam;
import voice.BasePacket;

public final class TypedIntRequest extends BasePacket {
    public TypedIntRequest(final TypedIntParam param) {
        super(24, TypedIntRequest.class.getSimpleName(), param);
    }
}
