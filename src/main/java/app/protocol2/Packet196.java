/*
 * Packet with code 196, named by its simple class name, carrying a RequestAdvOpParam.
 */
package app.protocol2;

import command.RequestAdvOpParam;

import voice.BasePacket;

public final class Packet196 extends BasePacket {
    public Packet196(RequestAdvOpParam requestOperationParam) {
        super(196, Packet196.class.getSimpleName(), requestOperationParam);
    }
}
