package file;

import command.RequestSink;

import voice.BasePacket;

/**
 * Opcode 1; the name comes from the class name.
 */
public final class WriteFileCommand extends BasePacket {
    public WriteFileCommand(RequestSink param) {
        super(1, WriteFileCommand.class.getSimpleName(), param);
    }
}
