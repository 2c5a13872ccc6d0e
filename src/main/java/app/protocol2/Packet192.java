/*
 * Packet with command code 192, named by its class, carrying a RequestSink parameter.
 */
package app.protocol2;

import command.RequestSink;

import voice.BasePacket;

public final class Packet192 extends BasePacket {
    public Packet192(RequestSink requestSubParam) {
        super(192, Packet192.class.getSimpleName(), requestSubParam);
    }
}
