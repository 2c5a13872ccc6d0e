package app.bluetooth;

import android.bluetooth.BluetoothDevice;

import app.ble.command.CommandParser;

import java.util.HashMap;
import java.util.Map;

import voice.BaseCommand;
import voice.CommandParam;
import voice.RawCommand;
import voice.RcspPacket;

/**
 * Converts between commands and RCSP packets: a command's parameter (or a response's payload)
 * becomes the packet data, and a received packet goes to the parser of its opcode.
 */
public final class CommandConverter {
    /** The opcodes that have a parser, with the parser of each; others use the generic one. */
    public static final Map<Integer, CommandParser> PARSERS = new HashMap<>();
    private static final CommandParser GENERIC = new CommandParser(21);

    static {
        int[][] table = {
                {0, 37}, {1, 255}, {2, 1}, {3, 6}, {4, 18, 19, 20}, {5, 214, 26}, {6, 12, 13, 31, 34, 35},
                {7, 22, 23, 24}, {8, 14}, {9, 212}, {10, 213}, {11, 2}, {12, 3},
                {13, 27, 28, 29, 30, 32}, {14, 15, 16, 17}, {15, 208}, {16, 11}, {17, 241},
                {18, 225, 226, 227, 228, 229, 230, 231, 232}, {19, 10}, {20, 49}, {22, 36},
                {23, 25}, {24, 216}, {25, 209}, {26, 4, 5, 210}, {27, 7, 8, 9},
                {28, 192, 193, 194, 195, 196}};
        for (int[] row : table) {
            CommandParser parser = new CommandParser(row[0]);
            for (int i = 1; i < row.length; i++) {
                PARSERS.put(row[i], parser);
            }
        }
    }

    private CommandConverter() {
    }

    /**
     * Flag 1 builds the command packet, any other flag the response packet (status and payload).
     * Returns null for a null command or a parameter that cannot be written.
     */
    public static RcspPacket toPacket(BaseCommand cmd, int flag) {
        if (cmd == null) {
            return null;
        }
        RcspPacket packet = new RcspPacket();
        packet.opCode = cmd.opCode;
        packet.sequence = cmd.sequence;
        byte[] body;
        if (flag == 1) {
            packet.type = 1;
            packet.needResponse = cmd.type == 2 || cmd.type == 3 ? 1 : 0;
            CommandParam param = cmd.param;
            try {
                body = param == null ? new byte[0] : param.toBytes();
            } catch (RuntimeException e) {
                return null;
            }
            if (body == null) {
                return null;
            }
            if (RcspPacket.isTagged(cmd.opCode) && body.length > 0) {
                packet.responseCmd = body[0] & 0xFF;
                byte[] rest = new byte[body.length - 1];
                System.arraycopy(body, 1, rest, 0, rest.length);
                body = rest;
            }
        } else {
            packet.type = 0;
            packet.status = cmd.status;
            body = cmd.payload == null || cmd.payload.data == null ? new byte[0] : cmd.payload.data;
            if (RcspPacket.isTagged(cmd.opCode) && cmd.payload != null) {
                packet.responseCmd = cmd.payload.tag & 0xFF;
            }
        }
        packet.data = body;
        return packet;
    }

    /** Runs the parser of the packet's opcode; null when it yields no command. */
    public static BaseCommand toCommand(BluetoothDevice device, RcspPacket packet) {
        if (packet == null) {
            return null;
        }
        RawCommand raw = new RawCommand();
        raw.cmdId = packet.opCode;
        raw.mode = packet.type;
        raw.variant = packet.needResponse;
        raw.sequence = packet.sequence;
        raw.status = packet.status;
        raw.tag = packet.responseCmd;
        raw.data = packet.data;
        CommandParser parser = PARSERS.get(packet.opCode);
        return (parser != null ? parser : GENERIC).parse(device, raw);
    }
}
