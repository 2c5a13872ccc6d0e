package app.bluetooth;

import android.bluetooth.BluetoothDevice;

import app.ble.command.CommandParser;
import app.telvavio.parse.RcspParser;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import packet.Ab155xDeviceControl;
import packet.ConnectParam;

import voice.BaseCommand;
import voice.CommandParam;
import voice.RawCommand;
import voice.RcspPacket;

/**
 * Converts between commands and RCSP packets: a command's parameter (or a response's payload)
 * becomes the packet data, and a received packet goes to the parser of its opcode. The same is
 * done for the OTA library's commands ({@link Ab155xDeviceControl}) with {@link RcspParser}.
 */
public final class CommandConverter {
    /** The opcodes that have a parser, with the parser of each; others use the generic one. */
    public static final Map<Integer, CommandParser> PARSERS = new HashMap<>();
    private static final CommandParser GENERIC = new CommandParser(21);
    /** The OTA library's parser of each opcode; others use its generic kind 8. */
    private static final Map<Integer, RcspParser> OTA_PARSERS = new HashMap<>();
    private static final RcspParser OTA_GENERIC = new RcspParser(8);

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
        int[][] otaTable = {{0, 255}, {1, 1}, {2, 6}, {3, 212}, {4, 2}, {5, 3}, {6, 11},
                {7, 225, 226, 227, 228, 229, 230, 231, 232}, {9, 209}, {10, 194, 195, 196}};
        for (int[] row : otaTable) {
            RcspParser parser = new RcspParser(row[0]);
            for (int i = 1; i < row.length; i++) {
                OTA_PARSERS.put(row[i], parser);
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
            body = untagged(packet, body);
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

    /**
     * The packet of an OTA library command: flag 1 gives the command (its parameter's bytes),
     * any other flag the response (status and the response's bytes).
     */
    public static RcspPacket toPacket(Ab155xDeviceControl cmd, int flag) {
        if (cmd == null) {
            return null;
        }
        RcspPacket packet = new RcspPacket();
        packet.opCode = cmd.opCode;
        packet.sequence = cmd.opCodeSn;
        byte[] body;
        if (flag == 1) {
            packet.type = 1;
            packet.needResponse = cmd.type == 2 || cmd.type == 3 ? 1 : 0;
            body = cmd.param == null ? new byte[0] : cmd.param.toBytes();
        } else {
            packet.status = cmd.status;
            body = cmd.response == null ? new byte[0] : cmd.response.toBytes();
        }
        packet.data = untagged(packet, body);
        return packet;
    }

    /** A tagged opcode's body starts with its tag: the packet takes the tag, the rest is its data. */
    private static byte[] untagged(RcspPacket packet, byte[] body) {
        if (!RcspPacket.isTagged(packet.opCode) || body.length == 0) {
            return body;
        }
        packet.responseCmd = body[0] & 0xFF;
        return Arrays.copyOfRange(body, 1, body.length);
    }

    /** Runs the OTA library's parser of the packet's opcode; previous is the command it answers. */
    public static Ab155xDeviceControl toOtaCommand(RcspPacket packet, Ab155xDeviceControl previous) {
        ConnectParam param = new ConnectParam();
        param.opCode = packet.opCode;
        param.opCodeSn = packet.sequence;
        param.type = packet.type;
        param.hasResponse = packet.needResponse;
        param.status = packet.status;
        param.subOpCode = packet.responseCmd;
        param.paramData = packet.data;
        RcspParser parser = OTA_PARSERS.get(packet.opCode);
        return (parser != null ? parser : OTA_GENERIC).parseCommand(param, previous);
    }
}
