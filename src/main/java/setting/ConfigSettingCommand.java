/*
 * Wraps one index parameter in a ParamResponseCommand, named by this class's simple name.
 */
package setting;

import packet.ParamResponseCommand;

import param.IndexParam;

/**
 * OTA library command, opcode 195 (0xC3).
 */
public final class ConfigSettingCommand extends ParamResponseCommand {
    public ConfigSettingCommand(IndexParam param) {
        super(195, ConfigSettingCommand.class.getSimpleName(), param);
    }
}
