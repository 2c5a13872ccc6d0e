/*
 * Packet 23 from a TypedIntParam, the same parameter type TypedIntRequest sends as 24.
 */
package app.request;

import command.TypedIntParam;
import voice.BasePacket;

public final class TypedIntRequestB extends BasePacket {
    public TypedIntRequestB(final TypedIntParam param) {
        super(23, TypedIntRequestB.class.getSimpleName(), param);
    }
}
