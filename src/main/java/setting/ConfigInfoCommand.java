package setting;

import info.ConfigInfo;

import packet.BasicCommand;

/**
 * OTA library command carrying the ADV information a device pushes (opcode 0xC2).
 */
public final class ConfigInfoCommand extends BasicCommand {
    public ConfigInfoCommand(int opCode, String name, ConfigInfo info) {
        super(opCode, name, info);
    }
}
