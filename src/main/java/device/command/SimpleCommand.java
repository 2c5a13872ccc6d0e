/*
 * BaseCommand2 built from an opcode, a name and a CommandParam given by the caller, all passed
 * straight through.
 */
package device.command;

import voice.BaseCommand2;
import voice.CommandParam;

public final class SimpleCommand extends BaseCommand2 {
    public SimpleCommand(int opcode, String name, CommandParam cmdArgs) {
        super(opcode, name, cmdArgs);
    }

}
