package table;

import java.util.Map;

import app.ble.command.CommandParser;
import app.bluetooth.CommandConverter;

/**
 * The RCSP opcodes the library knows, each with the parser that reads its packets; a device
 * command with another opcode is answered "unknown command".
 */
public final class CommandTable {
    private CommandTable() {
    }

    public static Map<Integer, CommandParser> getCommandMap() {
        return CommandConverter.PARSERS;
    }
}
