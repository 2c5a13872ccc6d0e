package request;

import command.SearchDevParam;

import voice.BaseCommand;

/**
 * Opcode 25, the device search; the type (1 or 2, 2 when a response is wanted) is given by the
 * caller.
 */
public final class SearchDevCommand extends BaseCommand {
    public SearchDevCommand(int type, SearchDevParam param) {
        super(25, SearchDevCommand.class.getSimpleName(), type);
        this.param = param;
    }
}
