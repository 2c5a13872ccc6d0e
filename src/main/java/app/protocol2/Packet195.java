/*
 * Packet with code 195, named by its simple class name, carrying a TypedIntParam.
 */
package app.protocol2;

import command.TypedIntParam;

import voice.BasePacket;

public final class Packet195 extends BasePacket {
    public Packet195(TypedIntParam typedIntParam) {
        super(195, Packet195.class.getSimpleName(), typedIntParam);
    }
}
