/*
 * Wraps one index parameter in a ParamResponseCommand, named by this class's simple name.
 */
package setting;

import packet.ParamResponseCommand;

import param.IndexParam;

/**
 * OTA library command, opcode 196 (0xC4).
 */
public final class SwitchConfigCommand extends ParamResponseCommand {
    public SwitchConfigCommand(IndexParam param) {
        super(196, SwitchConfigCommand.class.getSimpleName(), param);
    }
}
