package music;

import command.IndexParam;

import voice.BasePacket;

/**
 * Opcode 232; the name comes from the class name.
 */
public final class Command232 extends BasePacket {
    public Command232(IndexParam param) {
        super(232, Command232.class.getSimpleName(), param);
    }
}
