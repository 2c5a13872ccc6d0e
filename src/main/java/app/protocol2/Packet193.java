/*
 * Packet with command code 193, named by its class, carrying an EventSink.
 */
package app.protocol2;

import command.EventSink;

import voice.BasePacket;

public final class Packet193 extends BasePacket {
    public Packet193(EventSink sink) {
        super(193, Packet193.class.getSimpleName(), sink);
    }
}
