package transfer;

import command.DataParam;

import voice.BaseCommand;

/**
 * Opcode 0xFF, the custom data command; way 2 wants a response, way 1 does not.
 */
public final class DataCommand extends BaseCommand {
    public DataCommand(int way, DataParam param) {
        super(255, DataCommand.class.getSimpleName(), way);
        this.param = param;
    }
}
