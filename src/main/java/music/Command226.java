package music;

import command.RequestSink;

import voice.BasePacket;

/**
 * Opcode 226; the name comes from the class name.
 */
public final class Command226 extends BasePacket {
    public Command226(RequestSink param) {
        super(226, Command226.class.getSimpleName(), param);
    }
}
