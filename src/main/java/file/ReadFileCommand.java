package file;

import command.RequestSink;

import voice.BasePacket;

/**
 * Opcode 1; the name comes from the class name.
 */
public final class ReadFileCommand extends BasePacket {
    public ReadFileCommand(RequestSink param) {
        super(1, ReadFileCommand.class.getSimpleName(), param);
    }
}
