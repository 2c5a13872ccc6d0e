package music;

import command.IndexParam;

import voice.BasePacket;

/**
 * Opcode 229; the name comes from the class name.
 */
public final class Command229 extends BasePacket {
    public Command229(IndexParam param) {
        super(229, Command229.class.getSimpleName(), param);
    }
}
