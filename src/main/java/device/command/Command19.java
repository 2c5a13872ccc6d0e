/*
 * BaseCommand2 with opcode 19 that carries a MultiPayloadParam and is named by its simple class
 * name.
 */
package device.command;

import command.MultiPayloadParam;

import voice.BaseCommand2;

public final class Command19 extends BaseCommand2 {
    public Command19(MultiPayloadParam cmdArgs) {
        super(19, Command19.class.getSimpleName(), cmdArgs);
    }
}
