/*
 * Converts one RawCommand received from a Bluetooth device into a typed BaseCommand, using the
 * parser's fixed category to choose which family of command ids to decode. On the mode-1 path a
 * handler builds a fresh command, reads its parameter from the packet bytes and copies only the
 * sequence. On any other mode it asks DeviceSessionRegistry for the command stored under the same
 * device, id and sequence, decodes the bytes into a payload, and writes that payload and the
 * packet status onto it, building a default command when nothing is stored. Most handlers return
 * null for ids outside their family, and a few read or update the per-device DeviceState kept by
 * ChannelHandler.
 */
package app.ble.command;

import android.bluetooth.BluetoothDevice;

import app.protocol2.Packet;
import app.protocol2.Packet192;
import app.protocol2.Packet193;
import app.protocol2.Packet195;
import app.protocol2.Packet196;

import bluetooth.BtUtils;
import app.bluetooth.ChannelHandler;
import app.bluetooth.DeviceSessionRegistry;

import btinfo.BtInfoList;

import com.jieli.bluetooth.utils.BluetoothUtil;
import com.jieli.bluetooth.utils.CHexConver;
import com.jieli.bluetooth.utils.JL_Log;
import com.jieli.bluetooth.utils.ParseDataUtil;

import command.AdvInfoPayload;
import command.ByteTripleParam;
import command.CommunicationWayParam;
import command.DataParam;
import command.DeviceInfoPayload;
import command.EventSink;
import command.IndexParam;
import command.IntBytesParam;
import command.MultiPayloadParam;
import command.NamedFileParam;
import command.OpParam;
import command.PhoneCallRequestParam;
import command.RawParam;
import command.RequestAdvOpParam;
import command.RequestSink;
import command.SearchDevParam;
import command.SettingArgs;
import command.StartClassBluetoothScanParam;
import command.SingleByteParam;
import command.StartLargeFileTransferParam;
import command.TaggedDataParam;
import command.TimeArgs;
import command.TypedIntParam;
import command.ValueParam;
import command.CommandData;

import control.Command210;
import control.Command4;
import control.Command5;

import device.command.ByteParameter;
import core.BytesResponse;
import device.command.Command10;
import device.command.Command11;
import device.command.Command14;
import device.command.Command18;
import device.command.Command19;
import device.command.Command2;
import device.command.Command20;
import device.command.Command208;
import device.command.Command209;
import device.command.Command212;
import device.command.Command213;
import device.command.Command216;
import device.command.Command241;
import device.command.Command3;
import device.command.Command36;
import device.command.Command37;
import device.command.Command6;
import device.command.Command7;
import device.command.Command8;
import device.command.IntResponse;
import device.command.Parameter;
import device.command.ParameterizedCommand;
import device.command.SimpleCommand;
import device.command.ValueParameter;

import file.ReadFileCommand;
import file.WriteFileCommand;

import frame.BytePayload;

import music.Command225;
import music.Command226;
import music.Command227;
import music.Command228;
import music.Command229;
import music.Command230;
import music.Command231;
import music.Command232;

import app.command.NotifyParamCmd;
import app.command.QueryPhoneBtInfoCmd;

import app.request.MultiPayloadRequest;
import app.request.NoArgRequest;
import app.request.TypedIntRequest;
import app.request.TypedIntRequestB;
import app.request.StatusParamRequest;
import app.request.SimpleResponseRequestB;
import app.request.PayloadRequest;
import app.request.NamedRequestB;
import app.request.NamedRequest;
import app.request.SingleByteRequest;
import app.request.SimpleResponseRequest;
import app.request.ListRequest;
import app.request.NamedRequestC;
import app.request.LargeFileRequest;

import response.AttrResponse;
import response.BodyPayload;
import response.ChipInfo;
import response.CommandInfoAdv;
import response.ConfigInfo;
import response.ExtendedInfo;
import response.MtuInfo;
import response.MtuLimitInfo;
import response.PairInfo;
import response.ResponseBase;
import response.ShortResponse;
import response.StatusInfo;
import response.TextInfo;
import response.TripleInfo;
import response.TypedValue;
import response.WatchResponse;

import request.SearchDevCommand;

import bluetooth.DeviceInfo;
import app.bluetooth.model.DeviceState;

import transfer.DataCommand;

import voice.BaseCommand;
import voice.BaseCommand2;
import voice.BasePacket;
import voice.CommandParam;
import voice.RawCommand;
import voice.RawPayload;
import voice.SimpleResponse;
import voice.TlvEntry;

import app.protocol.GenericCommand;
import app.protocol.SettingsCommand;
import app.protocol.QueryStatusCommand;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Apart from category, the parser keeps no state of its own. Each call works only from the packet
 * and from the shared DeviceSessionRegistry and ChannelHandler singletons, so category is the only
 * thing that makes one instance behave differently from another.
 */
public final class CommandParser {
    /**
     * Fixed at construction and read on every parse call to pick one handler. Values 0 to 27 each
     * map to one method; any other value, negative ones included, sends packets to
     * parseCUSTOMCommand.
     */
    public final int category;

    public CommandParser(int category) {
        this.category = category;
    }

    /**
     * The handler is chosen by category alone and never by the packet's cmdId, so a packet from
     * the wrong family is not rerouted. For example, a parser built with category 3 that is given
     * a packet with cmdId 7 calls parseCode6Command, which returns null. The one exception is
     * category 21: parseGenericCommand accepts any id.
     */
    public final BaseCommand parse(BluetoothDevice device, RawCommand rawCommand) {
        switch (category) {
            case 0:
                return parseCode37Command(device, rawCommand);
            case 1:
                return parseDataCommand(device, rawCommand);
            case 2:
                return parseFileCommand(device, rawCommand);
            case 3:
                return parseCode6Command(device, rawCommand);
            case 4:
                return parseCode18Command(device, rawCommand);
            case 5:
                return parseSettingsCommand(device, rawCommand);
            case 6:
                return parseSppCommand(device, rawCommand);
            case 7:
                return parseNamedFileCommand(device, rawCommand);
            case 8:
                return parseCode14Command(device, rawCommand);
            case 9:
                return parseCode212Command(device, rawCommand);
            case 10:
                return parseCode213Command(device, rawCommand);
            case 11:
                return parseCode2Command(device, rawCommand);
            case 12:
                return parseTargetInfo(device, rawCommand);
            case 13:
                return parseWatchCommand(device, rawCommand);
            case 14:
                return parseTtsCommand(device, rawCommand);
            case 15:
                return parseCode208Command(device, rawCommand);
            case 16:
                return parseCode11Command(device, rawCommand);
            case 17:
                return parseCode241Command(device, rawCommand);
            case 18:
                return parseMusicCommand(device, rawCommand);
            case 19:
                return parseCode10Command(device, rawCommand);
            case 20:
                return parseAudioCommand(device, rawCommand);
            case 21:
                return parseGenericCommand(device, rawCommand);
            case 22:
                return parseCode22Command(device, rawCommand);
            case 23:
                return parseCode25Command(device, rawCommand);
            case 24:
                return parseCode216Command(device, rawCommand);
            case 25:
                return parseCode209Command(device, rawCommand);
            case 26:
                return parseCode4Command(device, rawCommand);
            case 27:
                return parseCode7Command(device, rawCommand);
            default:
                return parseCUSTOMCommand(device, rawCommand);
        }
    }

    /**
     * Handles only id 37. A mode-1 packet becomes a Command37 with an empty tagged parameter, and
     * its data is ignored. On other modes the first data byte selects the payload: 0 gives a
     * BytesResponse over the remaining bytes, 1 gives a ResponseBase, and anything else gives no
     * payload. For example, data {0, 5, 6} yields a body of {5, 6}.
     */
    private BaseCommand parseCode37Command(BluetoothDevice device, RawCommand raw) {
        BaseCommand resCmd = null;
        if (raw != null) {
            int code = raw.cmdId;
            if (code == 37) {
                if (raw.mode == 1) {
                    resCmd = new Command37(new TaggedDataParam((byte) 0, new byte[0], 1));
                } else {
                    // The registry key is device, id and sequence, so a packet only lands on a
                    // stored command when all three match. Otherwise a Command37 with a zero
                    // ByteParameter stands in so that status and payload still have somewhere to
                    // go.
                    BaseCommand session = DeviceSessionRegistry.getInstance().findSession(device, code, raw.sequence);
                    if (session != null) {
                        resCmd = (Command37) session;
                    } else {
                        resCmd = new Command37(new ByteParameter((byte) 0));
                    }
                    byte[] data = raw.data;
                    // A null or empty data array yields -1, which matches neither branch below, so
                    // the payload is null. That same guard is why the op == 0 branch can take
                    // data.length - 1 without checking the length again.
                    byte op = data != null && data.length > 0 ? data[0] : (byte) -1;
                    RawPayload payload;
                    if (op == 0) {
                        // Because op is 0 here, data has at least one byte, so the body is never
                        // negatively sized. One byte of data gives an empty body.
                        byte[] body = new byte[data.length - 1];
                        System.arraycopy(data, 1, body, 0, body.length);
                        payload = new BytesResponse(body);
                    } else if (op == 1) {
                        payload = new ResponseBase(0);
                    } else {
                        payload = null;
                    }
                    if (payload != null) {
                        // The body set above leaves out the op byte, but data is overwritten with
                        // the full packet bytes, op byte included. Consumers that read data rather
                        // than the body see the selector byte first.
                        payload.data = raw.data;
                    }
                    // Status, payload and sequence are all written even when a stored command was
                    // found. A null payload from an unknown op byte therefore replaces whatever
                    // payload the stored command had.
                    resCmd.status = raw.status;
                    resCmd.payload = payload;
                    resCmd.sequence = raw.sequence;
                }
            }
        }
        return resCmd;
    }

    /**
     * Handles only id 255. The variant picks the transfer way passed to DataCommand, 2 for variant
     * 1 and 1 otherwise, on both paths. The mode-1 path wraps the bytes in a DataParam carrying
     * the tag. Other modes build a BodyPayload whose body is the raw data and whose data is the
     * tag byte followed by that body.
     */
    private BaseCommand parseDataCommand(BluetoothDevice device, RawCommand raw) {
        BaseCommand resCmd = null;
        if (raw != null && raw.cmdId == 255) {
            byte[] data = raw.data;
            int way = raw.variant == 1 ? 2 : 1;
            if (raw.mode == 1) {
                // A null or empty array is replaced with a new zero-length array, so DataParam
                // never receives null from this path.
                byte[] body = data == null || data.length <= 0 ? new byte[0] : data;
                DataParam param = new DataParam(body);
                param.tag = raw.tag;
                resCmd = new DataCommand(way, param);
                resCmd.sequence = raw.sequence;
            } else {
                BaseCommand session = DeviceSessionRegistry.getInstance().findSession(device, raw.cmdId, raw.sequence);
                BodyPayload payload = new BodyPayload(0);
                // For example, tag 5 with data {1, 2} produces data {5, 1, 2} and body {1, 2}.
                // Only the low eight bits of the tag are written by
                // ByteArrayOutputStream.write(int).
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                os.write(raw.tag);
                try {
                    // OutputStream.write(byte[]) declares IOException, which forces the try. A
                    // null array makes the call throw, the catch swallows it, and data then holds
                    // only the tag byte while body stays null.
                    os.write(data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                payload.data = os.toByteArray();
                payload.body = data;
                payload.tag = raw.tag;
                // A found session keeps its original sequence and DataParam; only status and
                // payload change. The fallback builds an empty DataParam with the same way value
                // computed above.
                if (session != null) {
                    resCmd = (DataCommand) session;
                    resCmd.status = raw.status;
                    resCmd.payload = payload;
                } else {
                    resCmd = new DataCommand(way, new DataParam(new byte[0]));
                    resCmd.sequence = raw.sequence;
                    resCmd.status = raw.status;
                    resCmd.payload = payload;
                }
            }
        }
        return resCmd;
    }

    /**
     * Handles only id 1. On the mode-1 path, variant 0 builds a ReadFileCommand and any other
     * variant a WriteFileCommand, both over a RequestSink holding the raw data, with mode value 0
     * and the packet tag. On other modes the data and tag go into a plain RawPayload that is
     * attached to the stored command, or to a new WriteFileCommand with an empty sink.
     */
    private BaseCommand parseFileCommand(BluetoothDevice device, RawCommand raw) {
        BaseCommand resCmd = null;
        if (raw != null && raw.cmdId == 1) {
            if (raw.mode == 1) {
                RequestSink param = new RequestSink(raw.data, 0);
                param.tag = raw.tag;
                if (raw.variant == 0) {
                    resCmd = new ReadFileCommand(param);
                } else {
                    resCmd = new WriteFileCommand(param);
                }
                resCmd.sequence = raw.sequence;
            } else {
                BaseCommand session = DeviceSessionRegistry.getInstance().findSession(device, raw.cmdId, raw.sequence);
                RawPayload payload = new RawPayload(0);
                payload.data = raw.data;
                payload.tag = raw.tag;
                // A stored command is cast to WriteFileCommand whichever class created it, and the
                // cast throws if the registry holds an object of another class under this key.
                if (session != null) {
                    resCmd = (WriteFileCommand) session;
                    resCmd.status = raw.status;
                    resCmd.payload = payload;
                } else {
                    resCmd = new WriteFileCommand(new RequestSink(new byte[0], 0));
                    resCmd.sequence = raw.sequence;
                    resCmd.status = raw.status;
                    resCmd.payload = payload;
                }
            }
        }
        return resCmd;
    }

    /**
     * Handles only id 6. Command6 takes no parameter, so mode-1 data is ignored. On other modes
     * the bytes are kept unparsed in a RawPayload.
     */
    private BaseCommand parseCode6Command(BluetoothDevice device, RawCommand raw) {
        BaseCommand resCmd = null;
        if (raw != null && raw.cmdId == 6) {
            byte[] data = raw.data;
            if (raw.mode == 1) {
                resCmd = new Command6();
                resCmd.sequence = raw.sequence;
            } else {
                BaseCommand session = DeviceSessionRegistry.getInstance().findSession(device, raw.cmdId, raw.sequence);
                RawPayload payload = new RawPayload(0);
                payload.data = data;
                if (session != null) {
                    resCmd = (Command6) session;
                    resCmd.status = raw.status;
                    resCmd.payload = payload;
                } else {
                    resCmd = new Command6();
                    resCmd.sequence = raw.sequence;
                    resCmd.status = raw.status;
                    resCmd.payload = payload;
                }
            }
        }
        return resCmd;
    }

    /**
     * Handles ids 18, 19 and 20. The mode-1 path decodes a parameter for each of the three. The
     * other-mode path only decodes 18 and 20; a 19 packet on that path leaves resCmd null, so null
     * is returned.
     */
    private BaseCommand parseCode18Command(BluetoothDevice device, RawCommand raw) {
        BaseCommand resCmd = null;
        if (raw != null) {
            int code = raw.cmdId;
            if (code == 18 || code == 20 || code == 19) {
                byte[] data = raw.data;
                if (raw.mode == 1) {
                    switch (code) {
                        case 18: {
                            // Needs at least two bytes; with fewer, the scan parameter falls back
                            // to 0.
                            short value = data != null && data.length >= 2
                                    ? CHexConver.bytesToShort(data[0], data[1]) : (short) 0;
                            resCmd = new Command18(new StartClassBluetoothScanParam(value));
                            resCmd.sequence = raw.sequence;
                            break;
                        }
                        case 19: {
                            DeviceInfo record = new DeviceInfo();
                            // The layout needs at least 12 bytes: bytes 0 to 3 are converted to
                            // deviceClass, 4 to 9 are the address, 10 is the rssi, and 11 is the
                            // length of the name that follows. With 11 bytes or fewer, the
                            // DeviceInfo is sent on with all fields at their defaults.
                            if (data != null && data.length > 11) {
                                byte[] idBytes = new byte[4];
                                System.arraycopy(data, 0, idBytes, 0, 4);
                                record.deviceClass = CHexConver.bytesToInt(idBytes);
                                byte[] addressBytes = new byte[6];
                                System.arraycopy(data, 4, addressBytes, 0, 6);
                                record.address = addressBytes;
                                record.rssi = CHexConver.byteToInt(data[10]);
                                int nameLen = CHexConver.byteToInt(data[11]);
                                // The name is read as UTF-8 only when it fits. For example, 15
                                // bytes with a length byte of 3 give a name from bytes 12 to 14,
                                // while a length byte of 5 needs 17 bytes, so the name stays
                                // unset.
                                if (12 + nameLen <= data.length) {
                                    record.name = new String(data, 12, nameLen, StandardCharsets.UTF_8);
                                }
                            }
                            resCmd = new Command19(new MultiPayloadParam(record, 1));
                            resCmd.sequence = raw.sequence;
                            break;
                        }
                        case 20: {
                            int value = data != null && data.length > 0 ? CHexConver.byteToInt(data[0]) : 0;
                            resCmd = new Command20(new TypedIntParam(value, 6));
                            resCmd.sequence = raw.sequence;
                            break;
                        }
                        default:
                            break;
                    }
                } else {
                    // Looked up once for both ids, then cast to the class that matches the id
                    // below. The fallback commands carry zeroed parameters.
                    BaseCommand session = DeviceSessionRegistry.getInstance().findSession(device, code, raw.sequence);
                    // Nesting: an id other than 18 enters this branch, but only 20 is handled in
                    // it, so 19 falls through with resCmd still null.
                    if (code != 18) {
                        if (code == 20) {
                            int value = data != null && data.length > 0 ? CHexConver.byteToInt(data[0]) : 0;
                            TypedValue payload = new TypedValue(11);
                            payload.value = value;
                            payload.data = data;
                            if (session != null) {
                                resCmd = (Command20) session;
                                resCmd.status = raw.status;
                                resCmd.payload = payload;
                            } else {
                                resCmd = new Command20(new TypedIntParam(0, 6));
                                resCmd.sequence = raw.sequence;
                                resCmd.status = raw.status;
                                resCmd.payload = payload;
                            }
                        }
                    } else {
                        // Here the first byte is kept as a signed Java byte, unlike the 20 branch,
                        // which converts it with byteToInt. A first byte of 0xFF therefore gives
                        // -1, the same value that is used when data is missing.
                        byte value = data != null && data.length > 0 ? data[0] : (byte) -1;
                        TypedValue payload = new TypedValue(10);
                        payload.value = value;
                        payload.data = data;
                        if (session != null) {
                            resCmd = (Command18) session;
                            resCmd.status = raw.status;
                            resCmd.payload = payload;
                        } else {
                            resCmd = new Command18(new StartClassBluetoothScanParam((short) 0));
                            resCmd.sequence = raw.sequence;
                            resCmd.status = raw.status;
                            resCmd.payload = payload;
                        }
                    }
                }
            }
        }
        return resCmd;
    }

    /**
     * Handles ids 15, 16 and 17. The mode-1 path builds SimpleResponseRequest,
     * SimpleResponseRequestB, or a plain BaseCommand with id 17 and the name PushStartTtsCmd. On
     * other modes only 15 and 16 get a RawPayload with the raw bytes; a 17 packet on that path
     * reaches the final return null.
     */
    private BaseCommand parseTtsCommand(BluetoothDevice device, RawCommand raw) {
        if (raw == null) {
            return null;
        }
        BaseCommand resCmd = null;
        if ((raw.cmdId == 15) || (raw.cmdId == 16) || (raw.cmdId == 17)) {
            int cmdID = raw.cmdId;
            byte[] data = raw.data;
            if (raw.mode == 1) {
                switch (cmdID) {
                    case 15:
                        resCmd = new SimpleResponseRequest();
                        break;
                    case 16:
                        resCmd = new SimpleResponseRequestB();
                        break;
                    case 17:
                        resCmd = new BaseCommand(cmdID, "PushStartTtsCmd", 0);
                        break;
                }
                resCmd.sequence = raw.sequence;
                return resCmd;
            } else {
                // The stored command is reused only after the cast checks that it is of the class
                // matching the id. The fallback gets sequence, status and payload, while a found
                // command keeps its own sequence.
                resCmd = DeviceSessionRegistry.getInstance().findSession(device, cmdID, raw.sequence);
                RawPayload payload = new RawPayload(0);
                payload.data = data;
                if (cmdID == 15) {
                    if (resCmd == null) {
                        resCmd = new SimpleResponseRequest();
                        resCmd.sequence = raw.sequence;
                        resCmd.status = raw.status;
                        resCmd.payload = payload;
                    } else {
                        BaseCommand cmd = (SimpleResponseRequest) resCmd;
                        cmd.status = raw.status;
                        cmd.payload = payload;
                    }
                    return resCmd;
                } else if (cmdID == 16) {
                    if (resCmd == null) {
                        resCmd = new SimpleResponseRequestB();
                        resCmd.sequence = raw.sequence;
                        resCmd.status = raw.status;
                        resCmd.payload = payload;
                    } else {
                        BaseCommand cmd = (SimpleResponseRequestB) resCmd;
                        cmd.status = raw.status;
                        cmd.payload = payload;
                    }
                    return resCmd;
                }
            }
        }
        return null;
    }

    /**
     * Covers ids 27 to 30 on the mode-1 path, and ids 27 to 30 plus 32 on other modes. Any other
     * id breaks out of the switch and reaches the final return null. Every branch returns
     * directly, so no id shares code with another.
     */
    private BaseCommand parseWatchCommand(BluetoothDevice device, RawCommand raw) {
        if (raw == null) {
            return null;
        }
        BaseCommand resCmd;
        int cmdId = raw.cmdId;
        byte[] data = raw.data;
        if (raw.mode == 1) {
            switch (cmdId) {
                case 27: {
                    int pkgCode = 0;
                    short pkgLen = 0;
                    byte[] lastData = null;
                    // More than five bytes are needed: bytes 0 to 3 give pkgCode, bytes 4 and 5
                    // give pkgLen, and everything from byte 6 on is copied. For example, ten bytes
                    // leave four bytes of lastData. Six bytes give an empty, non-null lastData,
                    // but five or fewer give null with both numbers at zero.
                    if (data != null && data.length > 5) {
                        pkgCode = CHexConver.bytesToInt(data, 0, 4);
                        pkgLen = CHexConver.bytesToShort(data[4], data[5]);
                        lastData = Arrays.copyOfRange(data, 6, data.length);
                    }
                    resCmd = new LargeFileRequest(new StartLargeFileTransferParam(lastData, pkgCode, pkgLen));
                    resCmd.sequence = raw.sequence;
                    return resCmd;
                }
                case 28: {
                    // The whole data array, which may be null, goes into the RawParam unparsed.
                    RawParam param = new RawParam(1);
                    param.data = data;
                    if (data != null && data.length > 0) {
                        byte op = data[0];
                    }
                    resCmd = new ListRequest(param);
                    resCmd.sequence = raw.sequence;
                    return resCmd;
                }
                case 29: {
                    int op2 = 0;
                    short pkgLen3;
                    int exRes;
                    // The first byte is stored as a signed int and narrowed back to a byte for
                    // OpParam. pkgLen3 needs at least three bytes (bytes 1 and 2), and exRes needs
                    // at least seven (bytes 3 to 6). Shorter packets leave the missing values at
                    // 0.
                    if (data != null && data.length > 0) {
                        op2 = data[0];
                        pkgLen3 = data.length > 2 ? CHexConver.bytesToShort(data[1], data[2]) : (short) 0;
                        exRes = data.length > 6 ? CHexConver.bytesToInt(data, 3, 4) : 0;
                    } else {
                        exRes = 0;
                        pkgLen3 = 0;
                    }
                    resCmd = new PayloadRequest(new OpParam((byte) op2, pkgLen3, exRes));
                    resCmd.sequence = raw.sequence;
                    JL_Log.e("sen", "op cmd -->" + resCmd);
                    return resCmd;
                }
                case 30:
                    resCmd = new NoArgRequest();
                    resCmd.sequence = raw.sequence;
                    return resCmd;
                default:
                    break;
            }
        } else {
            // One lookup serves every id. Each case then casts the result to its own class, so a
            // stored object of another class under the same key makes the cast throw.
            resCmd = DeviceSessionRegistry.getInstance().findSession(device, cmdId, raw.sequence);
            switch (cmdId) {
                case 27: {
                    ShortResponse shortResponse = new ShortResponse(0);
                    // 265 is only the starting value and is replaced by the short built from the
                    // first two bytes whenever at least two bytes are present. With fewer bytes,
                    // 265 is what reaches the payload.
                    shortResponse.value = 265;
                    shortResponse.data = data;
                    if (data != null && data.length > 1) {
                        shortResponse.value = CHexConver.bytesToShort(data[0], data[1]);
                    }
                    if (resCmd != null) {
                        BaseCommand cmd = (LargeFileRequest) resCmd;
                        cmd.status = raw.status;
                        cmd.payload = shortResponse;
                        return cmd;
                    }
                    resCmd = new LargeFileRequest(new StartLargeFileTransferParam(new byte[0], 0, (short) 0));
                    resCmd.sequence = raw.sequence;
                    resCmd.status = raw.status;
                    resCmd.payload = shortResponse;
                    return resCmd;
                }
                case 28: {
                    // The raw bytes are attached as a ResponseBase without further decoding.
                    RawPayload data3 = new ResponseBase(0);
                    data3.data = data;
                    String json = new String(data);
                    if (resCmd != null) {
                        BaseCommand cmd = (ListRequest) resCmd;
                        cmd.status = raw.status;
                        cmd.payload = data3;
                        return cmd;
                    }
                    resCmd = new ListRequest(new RawParam(1));
                    resCmd.sequence = raw.sequence;
                    resCmd.status = raw.status;
                    resCmd.payload = data3;
                    return resCmd;
                }
                case 29: {
                    // No payload is built for id 29. The stored or fresh command gets only the
                    // sequence and status, and a stored command keeps any payload it already had.
                    BaseCommand cmd;
                    if (resCmd != null) {
                        cmd = (PayloadRequest) resCmd;
                    } else {
                        cmd = new PayloadRequest(new OpParam((byte) 0, (short) 0, 0));
                    }
                    cmd.sequence = raw.sequence;
                    cmd.status = raw.status;
                    return cmd;
                }
                case 30: {
                    BaseCommand cmd;
                    if (resCmd != null) {
                        cmd = (NoArgRequest) resCmd;
                    } else {
                        cmd = new NoArgRequest();
                    }
                    cmd.status = raw.status;
                    cmd.sequence = raw.sequence;
                    // The payload for id 30 is an empty RawPayload; the raw bytes are not attached
                    // to it.
                    cmd.payload = new RawPayload(0);
                    return cmd;
                }
                // Id 32 has no mode-1 branch above, so a mode-1 packet with id 32 returns null. On
                // other modes the fallback is a ParameterizedCommand named by its own simple class
                // name, with RawParam(2) and an empty payload.
                case 32: {
                    BaseCommand cmd;
                    if (resCmd != null) {
                        cmd = (ParameterizedCommand) resCmd;
                    } else {
                        cmd = new ParameterizedCommand(
                                32,
                                ParameterizedCommand.class.getSimpleName(),
                                new RawParam(2)
                        );
                    }
                    cmd.payload = new RawPayload(0);
                    cmd.sequence = raw.sequence;
                    cmd.status = raw.status;
                    return cmd;
                }
                default:
                    break;
            }
        }
        return null;
    }

    /**
     * Mode-1 packets cover ids 12 and 13, and other modes cover 12, 13, 31, 34 and 35. Any other
     * id returns null on either path.
     */
    private BaseCommand parseSppCommand(BluetoothDevice device, RawCommand raw) {
        if (raw == null) {
            return null;
        }
        BaseCommand resCmd;
        int cmdId = raw.cmdId;
        byte[] data = raw.data;
        if (raw.mode == 1) {
            if (cmdId == 12) {
                BytePayload payload = new BytePayload();
                if (data != null && data.length > 0) {
                    // A non-empty array shorter than 14 bytes throws IllegalArgumentException with
                    // an empty message, so the caller sees an exception instead of null. An empty
                    // or null array skips the parse and keeps a default BytePayload.
                    if (data.length < 14) {
                        throw new IllegalArgumentException("");
                    }
                    // Decoding is big-endian: one type byte, one subType byte, a two-byte length
                    // and a four-byte id take 8 bytes, and a two-byte count follows. The 14-byte
                    // minimum therefore covers this 10-byte header plus one four-byte id.
                    ByteBuffer byteBuffer = ByteBuffer.wrap(data);
                    byteBuffer.order(ByteOrder.BIG_ENDIAN);
                    payload = new BytePayload();
                    payload.type = byteBuffer.get();
                    payload.subType = byteBuffer.get();
                    payload.length = byteBuffer.getShort();
                    payload.id = byteBuffer.getInt();
                    List<Integer> ids = new ArrayList<>();
                    short len = byteBuffer.getShort();
                    // The count is a byte count: i advances by 4 for each int read. For example, a
                    // count of 8 with 8 bytes left reads two ids. A count of 12 with only 8 bytes
                    // left still stops after two, because of the remaining() check. A count read
                    // as negative, from a high bit set, reads none.
                    for (int i = 0; i < len && byteBuffer.remaining() >= 4; i += 4) {
                        ids.add(byteBuffer.getInt());
                    }
                    payload.ids = ids;
                }
                resCmd = new MultiPayloadRequest(new MultiPayloadParam(payload, 0));
                resCmd.sequence = raw.sequence;
                return resCmd;
            } else if (cmdId == 13) {
                byte value = -1;
                if (data != null && data.length > 0) {
                    value = data[0];
                }
                resCmd = new SingleByteRequest(new SingleByteParam(value));
                resCmd.sequence = raw.sequence;
                return resCmd;
            } else {
                return null;
            }
        }
        // All other-mode ids use this single lookup. The ids 12 and 13 set a sequence only on
        // their fallback, whereas 31, 34 and 35 always overwrite the sequence.
        resCmd = DeviceSessionRegistry.getInstance().findSession(device, cmdId, raw.sequence);
        if (cmdId == 12) {
            TypedValue resParam = new TypedValue(9);
            resParam.data = data;
            int value = 0;
            if (data != null) {
                // The width depends on the exact length: one byte goes through byteToInt, two
                // bytes through the two-byte bytesToInt, and four bytes through the array
                // overload. Any other length, including 0, 3 or more than 4, leaves the value at 0
                // while data still holds the bytes.
                switch (data.length) {
                    case 2:
                        value = CHexConver.bytesToInt(data[0], data[1]);
                        break;
                    case 1:
                        value = CHexConver.byteToInt(data[0]);
                        break;
                    case 4:
                        value = CHexConver.bytesToInt(data);
                        break;
                }
            }
            resParam.value = value;
            if (resCmd == null) {
                resCmd = new MultiPayloadRequest(new MultiPayloadParam(new BytePayload(), 0));
                resCmd.sequence = raw.sequence;
                resCmd.status = raw.status;
                resCmd.payload = resParam;
            } else {
                BaseCommand cmd = (MultiPayloadRequest) resCmd;
                cmd.status = raw.status;
                cmd.payload = resParam;
            }
        } else if (cmdId == 13) {
            RawPayload resParam = new RawPayload(0);
            resParam.data = data;
            if (resCmd == null) {
                resCmd = new SingleByteRequest(new SingleByteParam((byte) -1));
                resCmd.sequence = raw.sequence;
                resCmd.status = raw.status;
                resCmd.payload = resParam;
            } else {
                BaseCommand cmd = (SingleByteRequest) resCmd;
                cmd.status = raw.status;
                cmd.payload = resParam;
            }
        } else if (cmdId == 31) {
            // Ids 31, 34 and 35 ignore the data and attach an empty ResponseBase. Only the class
            // of the fallback command and its parameter differ among them.
            if (resCmd != null) {
                resCmd = (NamedRequest) resCmd;
            } else {
                resCmd = new NamedRequest(31, NamedRequest.class.getSimpleName(), new RawParam(0));
            }
            resCmd.payload = new ResponseBase(0);
            resCmd.status = raw.status;
            resCmd.sequence = raw.sequence;
        } else if (cmdId == 34) {
            if (resCmd != null) {
                resCmd = (NamedRequestB) resCmd;
            } else {
                resCmd = new NamedRequestB(34, NamedRequest.class.getSimpleName(), new RawParam(3));
            }
            if (data != null && data.length > 0) {
                byte op = data[0];
            }
            resCmd.payload = new ResponseBase(0);
            resCmd.status = raw.status;
            resCmd.sequence = raw.sequence;
        } else if (cmdId == 35) {
            if (resCmd != null) {
                resCmd = (NamedRequestC) resCmd;
            } else {
                // The fallback for 35 uses an empty string as the payload of its MultiPayloadParam
                // and names the command by its canonical class name rather than its simple name.
                MultiPayloadParam param = new MultiPayloadParam(3);
                param.payload = "";
                resCmd = new NamedRequestC(35, NamedRequestC.class.getCanonicalName(), param);
            }
            resCmd.payload = new ResponseBase(0);
            resCmd.status = raw.status;
            resCmd.sequence = raw.sequence;
        } else {
            return null;
        }
        return resCmd;
    }

    /**
     * Handles only id 0x19 (25). The variant picks the scene type given to a new SearchDevCommand
     * on the mode-1 path: 2 for variant 1, otherwise 1. Other modes decode either a plain
     * TypedValue or, for stored searches of type 2, an ExtendedInfo.
     */
    private BaseCommand parseCode25Command(BluetoothDevice device, RawCommand raw) {
        if (raw == null) {
            return null;
        }
        BaseCommand resCmd;
        int code = raw.cmdId;
        if (code != 0x19) {
            return null;
        }
        byte[] data = raw.data;
        int sceneType = raw.variant == 1 ? 2 : 1;
        if (raw.mode == 1) {
            SearchDevParam param = new SearchDevParam();
            // Each field has its own length threshold: the type needs 1 byte, op 2, timeoutSec 4
            // (bytes 2 and 3), extraA 5 and extraB 6. For example, 3 bytes set type and op but
            // leave timeoutSec at its default.
            if (data != null && data.length > 0) {
                param.type = CHexConver.byteToInt(data[0]);
                if (data.length > 1) {
                    param.op = CHexConver.byteToInt(data[1]);
                }
                if (data.length > 3) {
                    param.timeoutSec = CHexConver.bytesToInt(data[2], data[3]);
                }
                if (data.length > 4) {
                    param.extraA = CHexConver.byteToInt(data[4]);
                }
                if (data.length > 5) {
                    param.extraB = CHexConver.byteToInt(data[5]);
                }
            }
            resCmd = new SearchDevCommand(sceneType, param);
            resCmd.sequence = raw.sequence;
            return resCmd;
        }
        // The default payload holds the first byte through byteToInt, or 0 for empty data. That
        // default is replaced only below, when a stored command exists and its param is a
        // SearchDevParam of type 2.
        resCmd = DeviceSessionRegistry.getInstance().findSession(device, code, raw.sequence);
        TypedValue payload;
        if (data != null && data.length > 0) {
            payload = new TypedValue(CHexConver.byteToInt(data[0]), 6);
        } else {
            payload = new TypedValue(0, 6);
        }
        payload.data = data;
        if (resCmd != null) {
            BaseCommand cmd = (SearchDevCommand) resCmd;
            CommandParam param = cmd.param;
            // Extended decoding reads the stored parameter's type, not the packet's. It uses the
            // same offsets as the mode-1 path: op from byte 1, timeout from bytes 2 and 3,
            // edrStatus from byte 4 and reverse from byte 5. A missing first byte gives -1 here
            // instead of the 0 used by the plain payload.
            if (param != null && ((SearchDevParam) param).type == 2) {
                ExtendedInfo info = new ExtendedInfo(
                        (data != null && data.length != 0) ? CHexConver.byteToInt(data[0]) : -1, 6);
                payload = info;
                if (data != null) {
                    payload.data = data;
                    if (data.length > 1) {
                        info.op = CHexConver.byteToInt(data[1]);
                    }
                    if (data.length > 3) {
                        info.timeout = CHexConver.bytesToInt(data[2], data[3]);
                    }
                    if (data.length > 4) {
                        info.edrStatus = CHexConver.byteToInt(data[4]);
                    }
                    if (data.length > 5) {
                        info.reverse = CHexConver.byteToInt(data[5]);
                    }
                }
            }
            cmd.status = raw.status;
            cmd.payload = payload;
            return cmd;
        }
        // Without a stored command, the fallback is always scene type 2 with an empty
        // SearchDevParam, and it gets the plain TypedValue because the extended branch needs the
        // stored param.
        resCmd = new SearchDevCommand(2, new SearchDevParam());
        resCmd.sequence = raw.sequence;
        resCmd.status = raw.status;
        resCmd.payload = payload;
        return resCmd;
    }

    /**
     * Handles only id 216. A mode-1 packet needs at least four bytes for its int value, which is
     * otherwise 0. On other modes the bytes go unparsed into a RawPayload, and sequence, status
     * and payload are all written whether or not a stored command was found.
     */
    private BaseCommand parseCode216Command(BluetoothDevice device, RawCommand raw) {
        if (raw == null) {
            return null;
        }
        if (raw.cmdId != 216) {
            return null;
        }
        byte[] data = raw.data;
        BaseCommand resCmd;
        if (raw.mode == 1) {
            int value = data != null && data.length >= 4 ? CHexConver.bytesToInt(data, 0, 4) : 0;
            resCmd = new Command216(value);
            resCmd.sequence = raw.sequence;
            return resCmd;
        }
        BaseCommand session = DeviceSessionRegistry.getInstance().findSession(device, raw.cmdId, raw.sequence);
        RawPayload payload = new RawPayload(0);
        payload.data = data;
        if (session != null) {
            resCmd = (Command216) session;
        } else {
            resCmd = new Command216(0);
        }
        resCmd.payload = payload;
        resCmd.sequence = raw.sequence;
        resCmd.status = raw.status;
        return resCmd;
    }

    /**
     * Handles only id 209. The mode-1 path takes an MTU from the first two bytes. When fewer are
     * sent, it uses the device's maxMtu from ChannelHandler, or 530 when that device has no
     * DeviceState. The other-mode path never consults DeviceState and always starts from 530.
     */
    private BaseCommand parseCode209Command(BluetoothDevice device, RawCommand raw) {
        if (raw == null || raw.cmdId != 209) {
            return null;
        }
        byte[] data = raw.data;
        BaseCommand resCmd;
        if (raw.mode == 1) {
            DeviceState deviceState = ChannelHandler.getInstance().getDeviceEntry(device);
            // The per-device lookup is used only as the fallback for a missing MTU in the packet,
            // so a packet with two or more bytes is not affected by the stored state.
            int maxMtu = deviceState != null ? deviceState.maxMtu : 530;
            int mtu = data != null && data.length >= 2 ? CHexConver.bytesToInt(data[0], data[1]) : maxMtu;
            resCmd = new Command209(new IntBytesParam(mtu));
            resCmd.sequence = raw.sequence;
            return resCmd;
        }
        resCmd = DeviceSessionRegistry.getInstance().findSession(device, raw.cmdId, raw.sequence);
        // 530 is passed to the constructor and then replaced by the two-byte value when at least
        // two bytes arrive. The fallback command's parameter uses the same 530.
        MtuLimitInfo payload = new MtuLimitInfo(530);
        payload.data = data;
        if (data != null && data.length >= 2) {
            payload.mtu = CHexConver.bytesToInt(data[0], data[1]);
        }
        if (resCmd != null) {
            BaseCommand cmd = (Command209) resCmd;
            cmd.status = raw.status;
            cmd.payload = payload;
            return cmd;
        }
        resCmd = new Command209(new IntBytesParam(530));
        resCmd.sequence = raw.sequence;
        resCmd.status = raw.status;
        resCmd.payload = payload;
        return resCmd;
    }

    /**
     * Handles ids 225 to 232. On the mode-1 path each id gets its own command class, and four of
     * them decode parameters (226, 229, 231, 232). On other modes each id gets its own payload
     * class and default, and a sequence is set only on fallback commands. Ids outside the range
     * return null.
     */
    private BaseCommand parseMusicCommand(BluetoothDevice device, RawCommand raw) {
        if (raw == null) {
            return null;
        }
        BaseCommand resCmd = null;
        int cmdID = raw.cmdId;
        if ((cmdID == 225) || (cmdID == 226) || (cmdID == 227) || (cmdID == 228) || (cmdID == 229) || (cmdID == 230) || (cmdID == 231) || (cmdID == 232)) {
            byte[] data = raw.data;
            if (raw.mode == 1) {
                switch (cmdID) {
                    case 225:
                        resCmd = new Command225();
                        break;
                    case 226: {
                        // Null or empty data becomes a zero-length array before it goes into the
                        // RequestSink with mode value 1.
                        byte[] body = data == null || data.length <= 0 ? new byte[0] : data;
                        resCmd = new Command226(new RequestSink(body, 1));
                        break;
                    }
                    case 227:
                        resCmd = new Command227();
                        break;
                    case 228:
                        resCmd = new Command228();
                        break;
                    case 229: {
                        int silenceID = 0, silenceLevel = 0;
                        // Both values need at least six bytes: bytes 0 to 3 give the id and bytes
                        // 4 and 5 the level. Five bytes or fewer leave both at 0.
                        if (data != null && data.length >= 6) {
                            byte[] temp = new byte[4];
                            System.arraycopy(data, 0, temp, 0, temp.length);
                            silenceID = CHexConver.bytesToInt(temp);
                            silenceLevel = CHexConver.bytesToInt(data[4], data[5]);
                        }
                        resCmd = new Command229(new IndexParam(silenceID, silenceLevel));
                        break;
                    }
                    case 230:
                        resCmd = new Command230();
                        break;
                    case 231: {
                        int silenceMode = 0;
                        if (data != null && data.length > 0) {
                            silenceMode = CHexConver.byteToInt(data[0]);
                        }
                        resCmd = new Command231(new TypedIntParam(silenceMode, 3));
                        break;
                    }
                    case 232: {
                        int oldVolume = 0, newVolume = 0;
                        // The old volume needs four bytes and the new volume eight, with the
                        // four-byte temp buffer reused for the second read. For example, six bytes
                        // set only the old volume, and the new one stays 0.
                        if (data != null && data.length >= 4) {
                            byte[] temp = new byte[4];
                            System.arraycopy(data, 0, temp, 0, temp.length);
                            oldVolume = CHexConver.bytesToInt(temp);
                            if (data.length >= 8) {
                                System.arraycopy(data, 4, temp, 0, temp.length);
                                newVolume = CHexConver.bytesToInt(temp);
                            }
                        }
                        // IndexParam is built from the old volume alone, and the new volume is
                        // then written into its value field.
                        IndexParam param = new IndexParam(oldVolume);
                        param.value = newVolume;
                        resCmd = new Command232(param);
                        break;
                    }
                }
                resCmd.sequence = raw.sequence;
                return resCmd;
            }
            resCmd = DeviceSessionRegistry.getInstance().findSession(device, cmdID, raw.sequence);
            switch (cmdID) {
                case 225: {
                    int uid = 0, cid = 0;
                    // As on the mode-1 path for 229, six bytes are needed. Bytes 0 to 3 become uid
                    // and bytes 4 and 5 become cid; shorter data leaves both 0.
                    if (data != null && data.length >= 6) {
                        byte[] temp = new byte[4];
                        System.arraycopy(data, 0, temp, 0, temp.length);
                        uid = CHexConver.bytesToInt(temp);
                        cid = CHexConver.bytesToInt(data[4], data[5]);
                    }
                    ConfigInfo payload = new ConfigInfo(0);
                    payload.data = data;
                    payload.uid = uid;
                    payload.cid = cid;
                    if (resCmd == null) {
                        resCmd = new Command225();
                        resCmd.sequence = raw.sequence;
                        resCmd.status = raw.status;
                        resCmd.payload = payload;
                    } else {
                        BaseCommand cmd = (Command225) resCmd;
                        cmd.status = raw.status;
                        cmd.payload = payload;
                    }
                    break;
                }
                case 226: {
                    int modelSup = -1;
                    if (data != null && data.length > 0) {
                        modelSup = CHexConver.byteToInt(data[0]);
                    }
                    // For ids 226, 227, 230 and 231 the default for a missing first byte is -1,
                    // while id 228 below uses 0. Each of these passes its own type number to
                    // TypedValue.
                    RawPayload payload1 = new TypedValue(modelSup, 3);
                    payload1.data = data;
                    if (resCmd == null) {
                        resCmd = new Command226(new RequestSink(new byte[0], 1));
                        resCmd.sequence = raw.sequence;
                        resCmd.status = raw.status;
                        resCmd.payload = payload1;
                    } else {
                        BaseCommand cmd = (Command226) resCmd;
                        cmd.status = raw.status;
                        cmd.payload = payload1;
                    }
                    break;
                }
                case 227: {
                    int eqId = -1;
                    if (data != null && data.length > 0) {
                        eqId = CHexConver.byteToInt(data[0]);
                    }
                    // Here the value is set through the field after construction, not through the
                    // two-argument constructor used by the neighbouring cases.
                    TypedValue payload2 = new TypedValue(0);
                    payload2.value = eqId;
                    payload2.data = data;
                    if (resCmd == null) {
                        resCmd = new Command227();
                        resCmd.sequence = raw.sequence;
                        resCmd.status = raw.status;
                        resCmd.payload = payload2;
                    } else {
                        BaseCommand cmd = (Command227) resCmd;
                        cmd.status = raw.status;
                        cmd.payload = payload2;
                    }
                    break;
                }
                case 228: {
                    // Unlike the other single-byte cases, a missing first byte gives 0 here
                    // instead of -1.
                    int op = 0;
                    if (data != null && data.length > 0) {
                        op = CHexConver.byteToInt(data[0]);
                    }
                    RawPayload payload3 = new TypedValue(op, 1);
                    payload3.data = data;
                    if (resCmd == null) {
                        resCmd = new Command228();
                        resCmd.sequence = raw.sequence;
                        resCmd.status = raw.status;
                        resCmd.payload = payload3;
                    } else {
                        BaseCommand cmd = (Command228) resCmd;
                        cmd.status = raw.status;
                        cmd.payload = payload3;
                    }
                    break;
                }
                case 229: {
                    // The body is never null: empty or missing data becomes a zero-length array.
                    // The data field keeps the raw reference, which may be null.
                    byte[] data2 = new byte[0];
                    if (data != null && data.length > 0) {
                        data2 = data;
                    }
                    BodyPayload bodyPayload = new BodyPayload(1);
                    bodyPayload.data = data;
                    bodyPayload.body = data2;
                    if (resCmd == null) {
                        resCmd = new Command229(new IndexParam(0, 0));
                        resCmd.sequence = raw.sequence;
                        resCmd.status = raw.status;
                        resCmd.payload = bodyPayload;
                    } else {
                        BaseCommand cmd = (Command229) resCmd;
                        cmd.status = raw.status;
                        cmd.payload = bodyPayload;
                    }
                    break;
                }
                case 230: {
                    int reserve = -1;
                    if (data != null && data.length > 0) {
                        reserve = CHexConver.byteToInt(data[0]);
                    }
                    RawPayload payload4 = new TypedValue(reserve, 2);
                    payload4.data = data;
                    if (resCmd == null) {
                        resCmd = new Command230();
                        resCmd.sequence = raw.sequence;
                        resCmd.status = raw.status;
                        resCmd.payload = payload4;
                    } else {
                        BaseCommand cmd = (Command230) resCmd;
                        cmd.status = raw.status;
                        cmd.payload = payload4;
                    }
                    break;
                }
                case 231: {
                    // The decoded mode, or -1 when no byte is present, goes into a TypedValue of
                    // type 5. The fallback Command231 carries a zero mode with type 3, the same
                    // type used on the mode-1 path.
                    int mode = -1;
                    if (data != null && data.length > 0) {
                        mode = CHexConver.byteToInt(data[0]);
                    }
                    RawPayload payload5 = new TypedValue(mode, 5);
                    payload5.data = data;
                    if (resCmd == null) {
                        resCmd = new Command231(new TypedIntParam(0, 3));
                        resCmd.sequence = raw.sequence;
                        resCmd.status = raw.status;
                        resCmd.payload = payload5;
                    } else {
                        BaseCommand cmd = (Command231) resCmd;
                        cmd.status = raw.status;
                        cmd.payload = payload5;
                    }
                    break;
                }
                case 232: {
                    // Id 232 on other modes keeps the bytes unparsed, and its fallback IndexParam
                    // starts at 0.
                    RawPayload payload6 = new RawPayload(0);
                    payload6.data = data;
                    if (resCmd == null) {
                        resCmd = new Command232(new IndexParam(0));
                        resCmd.sequence = raw.sequence;
                        resCmd.status = raw.status;
                        resCmd.payload = payload6;
                    } else {
                        BaseCommand cmd = (Command232) resCmd;
                        cmd.status = raw.status;
                        cmd.payload = payload6;
                    }
                    break;
                }
            }
            return resCmd;
        }
        return null;
    }

    /**
     * Handles only id 0x0A (10). A mode-1 packet puts its first byte in type and the rest in name.
     * For example, bytes {1, 'a', 'b'} give a name of "ab". On other modes the data is kept
     * unparsed and attached to the stored or fallback command.
     */
    private BaseCommand parseCode10Command(BluetoothDevice device, RawCommand raw) {
        if (raw == null) {
            return null;
        }
        BaseCommand resCmd;
        int code = raw.cmdId;
        if (code != 0x0A) {
            return null;
        }
        byte[] data = raw.data;
        if (raw.mode == 1) {
            int type = 0;
            String name = "";
            if (data != null && data.length > 0) {
                type = CHexConver.byteToInt(data[0]);
                if (data.length > 1) {
                    // The name is decoded with the platform default charset, not an explicit one,
                    // and a single byte of data leaves the name as the empty string.
                    name = new String(data, 1, data.length - 1);
                }
            }
            PhoneCallRequestParam param = new PhoneCallRequestParam(name);
            param.type = type;
            resCmd = new Command10(param);
            resCmd.sequence = raw.sequence;
            return resCmd;
        }
        // The fallback command has an empty name and type 0, so callers cannot tell a default from
        // a real call that had empty data.
        resCmd = DeviceSessionRegistry.getInstance().findSession(device, code, raw.sequence);
        RawPayload payload = new RawPayload(0);
        payload.data = data;
        if (resCmd == null) {
            PhoneCallRequestParam param = new PhoneCallRequestParam("");
            param.type = 0;
            resCmd = new Command10(param);
            resCmd.sequence = raw.sequence;
            resCmd.status = raw.status;
            resCmd.payload = payload;
        } else {
            BaseCommand cmd = (Command10) resCmd;
            cmd.status = raw.status;
            cmd.payload = payload;
        }
        return resCmd;
    }

    /**
     * Handles only id 0xF1 (241). The mode-1 path puts the first byte into a TypedIntParam with
     * type 2. Other modes wrap the first byte in a TypedValue of type 4, with -1 when there is no
     * byte.
     */
    private BaseCommand parseCode241Command(BluetoothDevice device, RawCommand raw) {
        if (raw == null) {
            return null;
        }
        BaseCommand resCmd;
        int code = raw.cmdId;
        if (code != 0xF1) {
            return null;
        }
        byte[] data = raw.data;
        if (raw.mode == 1) {
            int channelID = 0;
            if (data != null && data.length > 0) {
                channelID = CHexConver.byteToInt(data[0]);
            }
            resCmd = new Command241(new TypedIntParam(channelID, 2));
            resCmd.sequence = raw.sequence;
            return resCmd;
        }
        resCmd = DeviceSessionRegistry.getInstance().findSession(device, code, raw.sequence);
        // -1 marks missing data on this path, whereas the mode-1 path uses 0 for the same case.
        int channelId = (data != null && data.length > 0) ? CHexConver.byteToInt(data[0]) : -1;
        TypedValue payload = new TypedValue(4);
        payload.value = channelId;
        payload.data = data;
        if (resCmd == null) {
            resCmd = new Command241(new TypedIntParam(0, 2));
            resCmd.sequence = raw.sequence;
            resCmd.status = raw.status;
            resCmd.payload = payload;
        } else {
            BaseCommand cmd = (Command241) resCmd;
            cmd.status = raw.status;
            cmd.payload = payload;
        }
        return resCmd;
    }

    /**
     * Handles only id 0xD0 (208). A mode-1 packet's first byte becomes a TypedIntParam of type 0,
     * or 0 when absent; on other modes the bytes are kept unparsed.
     */
    private BaseCommand parseCode208Command(BluetoothDevice device, RawCommand raw) {
        if (raw == null) {
            return null;
        }
        BaseCommand resCmd;
        int code = raw.cmdId;
        if (code != 0xD0) {
            return null;
        }
        byte[] data = raw.data;
        if (raw.mode == 1) {
            int channelID = 0;
            if (data != null && data.length > 0) {
                channelID = CHexConver.byteToInt(data[0]);
            }
            resCmd = new Command208(new TypedIntParam(channelID, 0));
            resCmd.sequence = raw.sequence;
            return resCmd;
        }
        resCmd = DeviceSessionRegistry.getInstance().findSession(device, code, raw.sequence);
        RawPayload payload = new RawPayload(0);
        payload.data = data;
        if (resCmd == null) {
            resCmd = new Command208(new TypedIntParam(0, 0));
            resCmd.sequence = raw.sequence;
            resCmd.status = raw.status;
            resCmd.payload = payload;
        } else {
            BaseCommand cmd = (Command208) resCmd;
            cmd.status = raw.status;
            cmd.payload = payload;
        }
        return resCmd;
    }

    /**
     * Handles only id 0x0B (11). The first byte is the connect type for CommunicationWayParam, 0
     * when absent; on other modes the bytes are attached unparsed.
     */
    private BaseCommand parseCode11Command(BluetoothDevice device, RawCommand raw) {
        if (raw == null) {
            return null;
        }
        BaseCommand resCmd;
        int code = raw.cmdId;
        if (code != 0x0B) {
            return null;
        }
        byte[] data = raw.data;
        if (raw.mode == 1) {
            int connectType = 0;
            if (data != null && data.length > 0) {
                connectType = CHexConver.byteToInt(data[0]);
            }
            resCmd = new Command11(new CommunicationWayParam(connectType));
            resCmd.sequence = raw.sequence;
            return resCmd;
        }
        resCmd = DeviceSessionRegistry.getInstance().findSession(device, code, raw.sequence);
        RawPayload payload = new RawPayload(0);
        payload.data = data;
        if (resCmd == null) {
            resCmd = new Command11(new CommunicationWayParam(0));
            resCmd.sequence = raw.sequence;
            resCmd.status = raw.status;
            resCmd.payload = payload;
        } else {
            BaseCommand cmd = (Command11) resCmd;
            cmd.status = raw.status;
            cmd.payload = payload;
        }
        return resCmd;
    }

    /**
     * There is no id check, so every packet routed here becomes a Command36 whatever its cmdId,
     * and the lookup on other modes uses the packet's own id.
     */
    private BaseCommand parseCode22Command(BluetoothDevice device, RawCommand raw) {
        if (raw == null) {
            return null;
        }
        BaseCommand resCmd;
        int code = raw.cmdId;
        if (raw.mode == 1) {
            Parameter param;
            byte[] data = raw.data;
            // Only a packet of two or more bytes that starts with 0x81 carries a value; its second
            // byte becomes the ValueParameter value. Anything else becomes a plain Parameter with
            // opcode -1.
            if (data != null && data.length > 1 && data[0] == (byte) 0x81) {
                byte value = data[1];
                ValueParameter valueParameter = new ValueParameter((byte) 0x81);
                param = valueParameter;
                valueParameter.value = value;
            } else {
                param = new Parameter((byte) -1);
            }
            resCmd = new Command36(param);
            resCmd.sequence = raw.sequence;
            return resCmd;
        }
        resCmd = DeviceSessionRegistry.getInstance().findSession(device, code, raw.sequence);
        // With no stored command, the result has only the sequence set: no status, no payload and
        // a null parameter. This differs from the other handlers, whose fallbacks also get status
        // and payload.
        if (resCmd == null) {
            resCmd = new Command36(null);
            resCmd.sequence = raw.sequence;
            return resCmd;
        }
        BaseCommand cmd = (Command36) resCmd;
        RawPayload payload;
        // The stored parameter's opcode chooses the payload class: 1 gives an IntResponse, and any
        // other value gives a ResponseBase. The cast to Parameter requires the stored command's
        // param to be a Parameter.
        if (((Parameter) cmd.param).opcode != 1) {
            payload = new ResponseBase(0);
        } else {
            int result = CHexConver.bytesToInt(raw.data);
            payload = new IntResponse(0);
        }
        payload.data = raw.data;
        cmd.status = raw.status;
        cmd.payload = payload;
        cmd.sequence = raw.sequence;
        return cmd;
    }

    /**
     * Handles ids 214 and 26, and other ids give null. A 26 request becomes a QueryStatusCommand or a
     * GenericCommand depending on variant, while a 26 reply is always typed as QueryStatusCommand.
     */
    private BaseCommand parseSettingsCommand(BluetoothDevice device, RawCommand raw) {
        if (raw == null) {
            return null;
        }
        BaseCommand resCmd = null;
        int cmdID = raw.cmdId;
        // Any other id skips both paths and leaves resCmd null.
        if ((cmdID == 214) || (cmdID == 26)) {
            byte[] data = raw.data;
            if (raw.mode == 1) {
                switch (cmdID) {
                    case 214:
                        resCmd = new SettingsCommand();
                        resCmd.sequence = raw.sequence;
                        break;
                    case 26: {
                        // Defaults apply whenever bytes are missing: op stays -1 with no data, and
                        // subOp stays 0 with fewer than two bytes. The op-specific fields are read
                        // only when at least two bytes are present.
                        int op = -1, subOp = 0;
                        int number = 0, value = 0;
                        short index = 0;
                        String text = null;
                        byte[] extraBytes = new byte[0];

                        if (data != null && data.length > 0) {
                            op = CHexConver.byteToInt(data[0]);
                            if (data.length > 1) {
                                subOp = CHexConver.byteToInt(data[1]);
                                // doChange is true when bit 0 of subOp is clear. For example,
                                // subOp 2 gives true and subOp 3 gives false. Ops 2 and 5 read
                                // their fields only when doChange is false.
                                boolean doChange = ((subOp & 0x01) == 0);
                                switch (op) {
                                    // Op 0 needs six bytes for number (bytes 2 to 5), and any
                                    // bytes after that go to extraBytes. For example, nine bytes
                                    // give three extra bytes.
                                    case 0x00:
                                        if (data.length >= 6) {
                                            number = CHexConver.bytesToInt(data, 2, 4);
                                            if (data.length > 6) {
                                                extraBytes = new byte[data.length - 6];
                                                System.arraycopy(data, 6, extraBytes, 0, extraBytes.length);
                                            }
                                        }
                                        break;
                                    // Ops 1 and 4 share a layout: number from bytes 2 to 5 when at
                                    // least six bytes are present, and value from bytes 6 and 7
                                    // when at least eight are present.
                                    case 0x01:
                                    case 0x04:
                                        if (data.length >= 6) {
                                            number = CHexConver.bytesToInt(data, 2, 4);
                                            if (data.length >= 8) {
                                                value = CHexConver.bytesToInt(data, 6, 2);
                                            }
                                        }
                                        break;
                                    // Op 2 reads value from bytes 2 to 5 and any remaining bytes
                                    // as text, only when bit 0 of subOp is set. The text uses the
                                    // default charset.
                                    case 0x02:
                                        if (!doChange && data.length >= 6) {
                                            value = CHexConver.bytesToInt(data, 2, 4);
                                            if (data.length > 6) {
                                                try {
                                                    text = new String(data, 6, data.length - 6);
                                                } catch (Exception e) {
                                                }
                                            }
                                        }
                                        break;
                                    // Op 3 reads text from byte 2 onward only for subOp 1 to 4 and
                                    // data longer than two bytes; other subOps leave text null.
                                    case 0x03:
                                        if (((subOp == 1) || (subOp == 2) || (subOp == 3) || (subOp == 4)) && data.length > 2) {
                                            try {
                                                text = new String(data, 2, data.length - 2);
                                            } catch (Exception e) {
                                            }
                                        }
                                        break;
                                    // Op 5 reads the text from byte 2 onward only when bit 0 of
                                    // subOp is set, as op 2 does.
                                    case 0x05:
                                        if (!doChange && data.length > 2) {
                                            try {
                                                text = new String(data, 2, data.length - 2);
                                            } catch (Exception e) {
                                            }
                                        }
                                        break;
                                    // Op 8 requires more than four bytes, and index comes from
                                    // bytes 2 and 3 only.
                                    case 0x08:
                                        if (data.length > 4) {
                                            byte[] indexBytes = new byte[2];
                                            System.arraycopy(data, 2, indexBytes, 0, indexBytes.length);
                                            index = CHexConver.bytesToShort(indexBytes[0], indexBytes[1]);
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                        // Every decoded field is copied, including the defaults for ops that set
                        // nothing, so the param always has extraBytes non-null and text null when
                        // not read.
                        CommandData param = new CommandData();
                        param.op = op;
                        param.setType(subOp);
                        param.number = number;
                        param.value = value;
                        param.extraBytes = extraBytes;
                        param.text = text;
                        param.index = index;
                        // variant 1 builds a QueryStatusCommand. Any other variant builds a
                        // GenericCommand with id 26 that carries the same param.
                        if (raw.variant == 1) {
                            resCmd = new QueryStatusCommand(param);
                            resCmd.sequence = raw.sequence;
                        } else {
                            resCmd = new GenericCommand(26, GenericCommand.class.getSimpleName(), param);
                            resCmd.sequence = raw.sequence;
                        }
                        break;
                    }
                }
            } else {
                // Only ids 214 and 26 reach this switch, so exactly one case runs.
                BaseCommand session = DeviceSessionRegistry.getInstance().findSession(device, cmdID, raw.sequence);
                switch (cmdID) {
                    case 214: {
                        int compile = 0, verify = 0;
                        int infoType = 0, curEq = 0;
                        int version = 0;
                        int extra = 0, extraOption = 0;
                        String[] eqNames = null;

                        // Each field is read only if all earlier fields fit. Compile needs 4
                        // bytes, verify 8, infoType 9, curEq 10, version 12, extra 14, extraOption
                        // 16 and the name length 18. A short packet leaves the later fields at 0
                        // and eqNames null.
                        if (data != null && data.length >= 4) {
                            compile = CHexConver.bytesToInt(data, 0, 4);
                            if (data.length >= 8) {
                                verify = CHexConver.bytesToInt(data, 4, 4);
                                if (data.length >= 9) {
                                    infoType = CHexConver.byteToInt(data[8]);
                                    if (data.length >= 10) {
                                        curEq = CHexConver.byteToInt(data[9]);
                                        if (data.length >= 12) {
                                            version = CHexConver.bytesToInt(data, 10, 2);
                                            if (data.length >= 14) {
                                                extra = CHexConver.bytesToInt(data, 12, 2);
                                                if (data.length >= 16) {
                                                    extraOption = CHexConver.bytesToInt(data, 14, 2);
                                                    if (data.length >= 18) {
                                                        // The two bytes at 16 and 17 give the byte length of
                                                        // the name list that starts at byte 18. The list is
                                                        // decoded only when all len bytes are present.
                                                        int len = CHexConver.bytesToInt(data, 16, 2);
                                                        if (data.length >= (18 + len)) {
                                                            try {
                                                                byte[] temp = new byte[len];
                                                                System.arraycopy(data, 18, temp, 0, len);
                                                                // The bytes are decoded with the default charset,
                                                                // trimmed and split on commas. For example, a
                                                                // seven-byte "eq1,eq2" gives two names. An exception
                                                                // in this block is caught and logged, and it leaves
                                                                // eqNames null.
                                                                eqNames = new String(temp).trim().split(",");
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // The StatusInfo always gets every field, defaults included, and the raw
                        // bytes as data. The command gets payload, status and sequence whether it
                        // was stored or new.
                        StatusInfo resp = new StatusInfo(0);
                        resp.compileTime = compile;
                        resp.infoType = infoType;
                        resp.extra = extra;
                        resp.curEq = curEq;
                        resp.extraOption = extraOption;
                        resp.verify = verify;
                        resp.eqList = eqNames;
                        resp.compileVersion = version;
                        resp.data = data;
                        if (session != null) {
                            resCmd = (SettingsCommand) session;
                        } else {
                            resCmd = new SettingsCommand();
                        }
                        resCmd.payload = resp;
                        resCmd.status = raw.status;
                        resCmd.sequence = raw.sequence;
                        break;
                    }
                    case 26: {
                        byte[] bytes = new byte[0];
                        CommandData param;
                        // The stored parameter drives decoding. Without a stored command, param
                        // stays null, and the later branch treats everything after the first byte
                        // as text.
                        if (session != null) {
                            resCmd = (QueryStatusCommand) session;
                            param = (CommandData) resCmd.param;
                        } else {
                            resCmd = new QueryStatusCommand(new CommandData());
                            param = null;
                        }
                        int op;
                        String txt = null;
                        String ver;
                        // The first byte is always the op of the response. What follows is decoded
                        // according to the stored request's op and type, not the response op.
                        if (data != null && data.length > 0) {
                            op = CHexConver.byteToInt(data[0]);
                            if (param != null) {
                                int paramOp = param.op;
                                // For a stored op of 1, the bytes after the first are kept as
                                // content, and neither text nor version is set.
                                if (paramOp == 1) {
                                    if (data.length > 1) {
                                        bytes = new byte[data.length - 1];
                                        System.arraycopy(data, 1, bytes, 0, bytes.length);
                                    }
                                    ver = null;
                                } else if (paramOp == 3) {
                                    int type = param.type;
                                    if (type == 0) {
                                        if (data.length > 1) {
                                            byte[] tp = new byte[data.length - 1];
                                            System.arraycopy(data, 1, tp, 0, tp.length);
                                            JL_Log.d("zzc_cmd_1a", "WATCH_OP_GET >> path : " + CHexConver.byte2HexStr(tp));
                                            try {
                                                txt = new String(tp, StandardCharsets.UTF_8).trim();
                                            } catch (Exception e) {
                                            }
                                        }
                                        ver = null;
                                    } else if (type == 3 && data.length > 1) {
                                        byte[] tp = new byte[data.length - 1];
                                        System.arraycopy(data, 1, tp, 0, tp.length);
                                        JL_Log.d("zzc_cmd_1a", "WATCH_OP_GET_VERSION >> version : " + CHexConver.byte2HexStr(tp));
                                        try {
                                            ver = new String(tp).trim();
                                        } catch (Exception e) {
                                            ver = null;
                                        }
                                    } else {
                                        ver = null;
                                    }
                                } else {
                                    ver = null;
                                }
                            } else if (data.length > 1) {
                                bytes = new byte[data.length - 1];
                                System.arraycopy(data, 1, bytes, 0, bytes.length);
                                try {
                                    txt = new String(data, 1, bytes.length);
                                    ver = null;
                                } catch (Exception e) {
                                    ver = null;
                                    txt = null;
                                }
                            } else {
                                ver = null;
                                txt = null;
                            }
                        } else {
                            ver = null;
                            txt = null;
                            op = 0;
                        }
                        // Content is never null, because it starts as an empty array and is
                        // replaced only by a copied tail.
                        WatchResponse resPayload = new WatchResponse(0);
                        resPayload.op = op;
                        resPayload.content = bytes;
                        resPayload.text = txt;
                        resPayload.version = ver;
                        resPayload.data = data;
                        resCmd.payload = resPayload;
                        resCmd.status = raw.status;
                        resCmd.sequence = raw.sequence;
                        break;
                    }
                }
            }
        }
        return resCmd;
    }

    /**
     * Handles ids 22, 23 and 24. The mode-1 path decodes a path parameter for 22 and a single-byte
     * typed value for 23 and 24. On other modes the bytes are attached unparsed, and fallbacks get
     * default parameters.
     */
    private BaseCommand parseNamedFileCommand(BluetoothDevice device, RawCommand raw) {
        BaseCommand resCmd = null;
        if (raw != null) {
            int code = raw.cmdId;
            if (code == 22 || code == 23 || code == 24) {
                byte[] data = raw.data;
                if (raw.mode == 1) {
                    switch (code) {
                        case 22: {
                            String path;
                            byte flag;
                            int value;
                            // More than five bytes are needed: byte 0 is a flag, bytes 1 to 4 give
                            // the value, and the rest is the UTF-8 path. Five bytes or fewer give
                            // an empty path with value and flag at 0.
                            if (data != null && data.length > 5) {
                                flag = data[0];
                                value = CHexConver.bytesToInt(data, 1, 4);
                                path = new String(data, 5, data.length - 5, StandardCharsets.UTF_8);
                            } else {
                                path = "";
                                value = 0;
                                flag = 0;
                            }
                            NamedFileParam param = new NamedFileParam(path, value);
                            // Only bit 0 of the flag is carried over: set, it turns on bit 0 of
                            // flags, and clear, it is masked off with 0xfe. For example, flag 0x03
                            // sets bit 0 and flag 0x02 clears it.
                            if ((flag & 1) == 1) {
                                param.flags |= 1;
                            } else {
                                param.flags &= 0xfe;
                            }
                            resCmd = new StatusParamRequest(param);
                            resCmd.sequence = raw.sequence;
                            break;
                        }
                        case 23: {
                            // Ids 23 and 24 decode the same single byte but pass different types
                            // to TypedIntParam, 5 and 1 respectively, and use different command
                            // classes.
                            int value = data != null && data.length > 0 ? CHexConver.byteToInt(data[0]) : 0;
                            resCmd = new TypedIntRequestB(new TypedIntParam(value, 5));
                            resCmd.sequence = raw.sequence;
                            break;
                        }
                        case 24: {
                            int value = data != null && data.length > 0 ? CHexConver.byteToInt(data[0]) : 0;
                            resCmd = new TypedIntRequest(new TypedIntParam(value, 1));
                            resCmd.sequence = raw.sequence;
                            break;
                        }
                        default:
                            break;
                    }
                } else {
                    // Each case breaks out right after updating a stored command, so the fallback
                    // lines below run only when nothing was stored.
                    BaseCommand session = DeviceSessionRegistry.getInstance().findSession(device, code, raw.sequence);
                    switch (code) {
                        case 22: {
                            RawPayload payload = new ResponseBase(0);
                            payload.data = data;
                            if (session != null) {
                                resCmd = (StatusParamRequest) session;
                                resCmd.status = raw.status;
                                resCmd.payload = payload;
                                break;
                            }
                            // The fallback for id 22 uses "./" as the path, not the empty string
                            // used by the mode-1 path for short data.
                            resCmd = new StatusParamRequest(new NamedFileParam("./", 0));
                            resCmd.sequence = raw.sequence;
                            resCmd.status = raw.status;
                            resCmd.payload = payload;
                            break;
                        }
                        case 23: {
                            if (data != null && data.length > 0) {
                                CHexConver.byteToInt(data[0]);
                            }
                            RawPayload payload = new ResponseBase(0);
                            payload.data = data;
                            if (session != null) {
                                resCmd = (TypedIntRequestB) session;
                                resCmd.status = raw.status;
                                resCmd.payload = payload;
                                break;
                            }
                            resCmd = new TypedIntRequestB(new TypedIntParam(0, 5));
                            resCmd.sequence = raw.sequence;
                            resCmd.status = raw.status;
                            resCmd.payload = payload;
                            break;
                        }
                        case 24: {
                            // Id 24 attaches a plain RawPayload, while ids 22 and 23 attach a
                            // ResponseBase.
                            RawPayload payload = new RawPayload(0);
                            payload.data = data;
                            if (session != null) {
                                resCmd = (TypedIntRequest) session;
                                resCmd.status = raw.status;
                                resCmd.payload = payload;
                                break;
                            }
                            resCmd = new TypedIntRequest(new TypedIntParam(0, 1));
                            resCmd.sequence = raw.sequence;
                            resCmd.status = raw.status;
                            resCmd.payload = payload;
                            break;
                        }
                        default:
                            break;
                    }
                }
            }
        }
        return resCmd;
    }

    /**
     * Accepts any id. A numeric type chooses the command class: 1 gives BaseCommand2, 2 gives
     * BasePacket, 3 gives SimpleResponse and anything else a plain BaseCommand. Every case builds
     * a new object; a stored command is used only to supply that type and, for type 2, its
     * parameter data.
     */
    private BaseCommand parseGenericCommand(BluetoothDevice device, RawCommand raw) {
        boolean sent = raw.mode == 1;
        boolean useTLV = raw.variant == 1;
        boolean hasData = (raw.data != null && raw.data.length > 0);

        // On the mode-1 path the type comes from the packet. Without variant 1, it is 1 when data
        // is present and 0 when it is not. With variant 1, it is 3 with data and 2 without. For
        // example, a variant-1 packet with three bytes gives type 3.
        int typ = hasData ? 1 : 0;
        BaseCommand session = null;
        if (sent) {
            if (useTLV) {
                if (hasData) {
                    typ = 3;
                } else {
                    typ = 2;
                }
            }
        } else {
            // Unlike the other handlers, there is no default here. An unmatched packet is logged
            // as hex and dropped with null, because the type can only come from the stored
            // command.
            session = DeviceSessionRegistry.getInstance().findSession(device, raw.cmdId, raw.sequence);
            if (session == null) {
                JL_Log.w("a", " unknown data ::::::: " + CHexConver.byte2HexStr(BtUtils.packetBytes(raw)));
                return null;
            }
            typ = session.type;
        }
        BaseCommand resCmd;
        switch (typ) {
            // For type 1 the raw bytes go into the parameter rather than a payload, even on other
            // modes, so no payload is attached.
            case 1: {
                CommandParam param = new CommandParam();
                param.tag = raw.tag;
                param.data = raw.data;
                resCmd = new BaseCommand2(raw.cmdId, BaseCommand2.class.getSimpleName(), param);
                resCmd.sequence = raw.sequence;
                resCmd.status = raw.status;
                break;
            }
            case 2: {
                CommandParam param = new CommandParam();
                param.tag = raw.tag;
                if (sent) {
                    param.data = raw.data;
                    resCmd = new BasePacket(raw.cmdId, BasePacket.class.getSimpleName(), param);
                } else {
                    // On other modes the new BasePacket reuses the stored parameter's data through
                    // getParamData, and the incoming bytes and tag go to a separate payload. A
                    // stored command with a null parameter leaves param.data unset.
                    CommandParam origin = session.param;
                    if (origin != null) {
                        param.data = origin.getParamData();
                    }
                    resCmd = new BasePacket(raw.cmdId, BasePacket.class.getSimpleName(), param);
                    RawPayload payload = new RawPayload(0);
                    payload.data = raw.data;
                    payload.tag = raw.tag;
                    resCmd.payload = payload;
                }
                resCmd.sequence = raw.sequence;
                resCmd.status = raw.status;
                break;
            }
            // SimpleResponse is created with type 3 and no parameter. Only other modes attach the
            // bytes, as a payload with the tag.
            case 3: {
                resCmd = new SimpleResponse(raw.cmdId, SimpleResponse.class.getSimpleName(), 3);
                if (!sent) {
                    RawPayload resParam = new RawPayload(0);
                    resParam.data = raw.data;
                    resParam.tag = raw.tag;
                    resCmd.payload = resParam;
                }
                resCmd.sequence = raw.sequence;
                resCmd.status = raw.status;
                break;
            }
            default:
                // Type 0, and any type a stored command may hold other than 1 to 3, ends here with
                // no parameter and no payload.
                resCmd = new BaseCommand(raw.cmdId, BaseCommand.class.getSimpleName(), 0);
                resCmd.sequence = raw.sequence;
                resCmd.status = raw.status;
                break;
        }
        return resCmd;
    }

    /**
     * Handles only id 0x31 (49). Both paths decode the bytes as a Bluetooth info list. The mode-1
     * path places it in a NotifyParamCmd parameter, and other modes place it in the body of a
     * BodyPayload.
     */
    private BaseCommand parseAudioCommand(BluetoothDevice device, RawCommand raw) {
        if (raw == null) {
            return null;
        }
        BaseCommand resCmd;
        int code = raw.cmdId;
        if (code == 0x31) {
            byte[] data = raw.data;
            // As in the other scene-based handlers, variant 1 gives 2 and anything else gives 1.
            // Only the mode-1 constructor uses it; the fallback on other modes uses the
            // no-argument constructor.
            int codeScene = raw.variant == 1 ? 2 : 1;
            if (raw.mode == 1) {
                NotifyParamCmd param = new NotifyParamCmd();
                // The bytes are parsed straight into the parameter's btInfo. The parameter built
                // by the constructor is then replaced by this one.
                param.btInfo.parse(data);
                resCmd = new QueryPhoneBtInfoCmd(codeScene);
                resCmd.param = param;
                resCmd.sequence = raw.sequence;
                return resCmd;
            }
            resCmd = DeviceSessionRegistry.getInstance().findSession(device, code, raw.sequence);
            BaseCommand cmd;
            if (resCmd == null) {
                cmd = new QueryPhoneBtInfoCmd();
            } else {
                cmd = (QueryPhoneBtInfoCmd) resCmd;
            }
            // The body created by the no-argument BodyPayload constructor is cast to BtInfoList
            // and filled by parsing the same bytes, while data keeps the raw array.
            BodyPayload payload = new BodyPayload();
            payload.data = data;
            ((BtInfoList) payload.body).parse(data);
            cmd.sequence = raw.sequence;
            cmd.status = raw.status;
            cmd.payload = payload;
            return cmd;
        }
        return null;
    }

    /**
     * Reached through the default of parse, so every category outside 0 to 27 comes here. It
     * covers ids 192 to 196 (0xC0 to 0xC4). Mode-1 packets decode a parameter for each id. Other
     * modes decode payloads for 0xC0, 0xC1, 0xC3 and 0xC4, while 0xC2 falls to the default and
     * returns null.
     */
    private BaseCommand parseCUSTOMCommand(BluetoothDevice device, RawCommand raw) {
        if (raw == null) {
            return null;
        }
        BaseCommand resCmd = null;
        int code = raw.cmdId;
        if (((code == 192) || (code == 193) || (code == 194) || (code == 195)) || (code == 196)) {
            byte[] data = raw.data;
            if (raw.mode == 1) {
                switch (code) {
                    case 0xC0:
                        // The raw data, which may be null, goes into a RequestSink with mode value
                        // 2 without a length check.
                        resCmd = new Packet192(new RequestSink(data, 2));
                        break;
                    case 0xC1: {
                        int id = 0;
                        // The id needs at least four bytes and is 0 otherwise.
                        if (data != null && data.length >= 4) {
                            byte[] temp = new byte[4];
                            System.arraycopy(data, 0, temp, 0, temp.length);
                            id = CHexConver.bytesToInt(temp);
                        }
                        resCmd = new Packet193(new EventSink(id));
                        break;
                    }
                    case 0xC2: {
                        AdvInfoPayload obj = new AdvInfoPayload();
                        char[] hexArray = BtUtils.hexChars;
                        // At least 18 bytes are needed; a shorter packet yields an AdvInfoPayload
                        // with every field at its default. The layout is: vendor, product and uid
                        // from byte pairs 0-1, 2-3 and 4-5, a version byte at 6, a six-byte
                        // address at 7 to 12, battery at 13, three packed battery bytes at 14 to
                        // 16, and an extra battery byte at 17.
                        if (data != null && data.length >= 18) {
                            byte[] temp = new byte[2];
                            System.arraycopy(data, 0, temp, 0, temp.length);
                            int vid = CHexConver.bytesToInt(temp[0], temp[1]);
                            System.arraycopy(data, 2, temp, 0, temp.length);
                            int pid = CHexConver.bytesToInt(temp[0], temp[1]);
                            System.arraycopy(data, 4, temp, 0, temp.length);
                            int uid = CHexConver.bytesToInt(temp[0], temp[1]);

                            byte verByte = data[6];
                            // The high nibble is the major version and the low nibble the minor.
                            // For example, 0x21 gives 2.1. Masking with 0xF discards the sign
                            // extension of negative bytes, so 0x91 gives major 9.
                            int majorVersion = (verByte >> 4) & 0xF;
                            int minorVersion = verByte & 0xF;

                            byte[] addressBytes = new byte[6];
                            System.arraycopy(data, 7, addressBytes, 0, addressBytes.length);
                            String address = BtUtils.toAddress(addressBytes);

                            int battery = CHexConver.byteToInt(data[13]);
                            // Bit 7 is the online flag and bits 0 to 6 are the level. For example,
                            // 0xE4 gives online true and level 100 (0x64). The & 1 after the shift
                            // removes sign extension, so a negative byte still yields exactly 1.
                            int leftOnline = (data[14] >> 7) & 1;
                            int leftBattery = data[14] & 0x7F;
                            int rightOnline = (data[15] >> 7) & 1;
                            int rightBattery = data[15] & 0x7F;
                            int caseOnline = (data[16] >> 7) & 1;
                            int caseBattery = data[16] & 0x7F;
                            byte extraBattery = data[17];
                            obj.vendorId = vid;
                            obj.productId = pid;
                            obj.uid = uid;
                            obj.majorVer = majorVersion;
                            obj.minorVer = minorVersion;
                            obj.address = address;
                            obj.battery = battery;
                            obj.leftOnline = leftOnline == 1;
                            obj.leftBattery = leftBattery;
                            obj.rightOnline = rightOnline == 1;
                            obj.rightBattery = rightBattery;
                            obj.caseOnline = caseOnline == 1;
                            obj.caseBattery = caseBattery;
                            obj.extraBattery = CHexConver.byteToInt(extraBattery);
                        }
                        // This id has no dedicated packet class; a generic Packet with id 194 and
                        // its simple class name carries the decoded object.
                        resCmd = new Packet(194, Packet.class.getSimpleName(), obj);
                        break;
                    }
                    case 0xC3: {
                        int channel = 0;
                        if (data != null && data.length > 0) {
                            channel = CHexConver.byteToInt(data[0]);
                        }
                        resCmd = new Packet195(new TypedIntParam(channel, 4));
                        break;
                    }
                    case 0xC4: {
                        int op = 0;
                        if (data != null && data.length > 0) {
                            op = CHexConver.byteToInt(data[0]);
                        }
                        resCmd = new Packet196(new RequestAdvOpParam(op));
                        break;
                    }
                }
                resCmd.sequence = raw.sequence;
                return resCmd;
            }
            resCmd = DeviceSessionRegistry.getInstance().findSession(device, code, raw.sequence);
            switch (code) {
                case 0xC0: {
                    // The first byte goes into a TypedValue of type 7, and -1 stands for an empty
                    // or missing response.
                    int ret = (data != null && data.length > 0) ? CHexConver.byteToInt(data[0]) : -1;
                    TypedValue resParam = new TypedValue(7);
                    resParam.value = ret;
                    resParam.data = data;
                    if (resCmd == null) {
                        resCmd = new Packet192(new RequestSink(new byte[0], 2));
                        resCmd.sequence = raw.sequence;
                        resCmd.status = raw.status;
                        resCmd.payload = resParam;
                    } else {
                        BaseCommand cmd = (Packet192) resCmd;
                        cmd.status = raw.status;
                        cmd.payload = resParam;
                    }
                    return resCmd;
                }
                case 0xC1: {
                    // The response is a sequence of entries, each made of a length byte L, a type
                    // byte, and L - 1 value bytes. The walk fills one CommandInfoAdv whose fields
                    // are set by type, and a later entry of the same type overwrites an earlier
                    // one.
                    CommandInfoAdv payload = new CommandInfoAdv(0);
                    payload.data = data;
                    char[] hexArray = BtUtils.hexChars;
                    byte[] payloadArray = raw.data;
                    if (payloadArray != null && payloadArray.length > 0) {
                        int lenPayload = payloadArray.length;
                        int index = 0;
                        // The loop ends normally when fewer than two bytes remain at index. For
                        // example, bytes {2, 5, 1} form one entry with L 2, type 5 and value {1};
                        // the next index is 3, which ends the loop.
                        while (true) {
                            int next = index + 2;
                            if (next > lenPayload) {
                                break;
                            }
                            // L is the length byte as returned by byteToInt. An L of 0 skips the
                            // body below and goes straight to the limit log and the break, ending
                            // the walk.
                            int length = CHexConver.byteToInt(payloadArray[index]);
                            int maxCapacity = 530;
                            if (length > 0) {
                                DeviceState deviceState = ChannelHandler.getInstance().getDeviceEntry(device);
                                // L must be below the device's maxMtu, or below 530 when
                                // ChannelHandler has no DeviceState for the device. A length at or
                                // above that limit ends the walk through the log and break further
                                // down.
                                if (length < (deviceState != null ? deviceState.maxMtu : 530)) {
                                    int type = CHexConver.byteToInt(payloadArray[index + 1]);
                                    int len = length - 1;
                                    byte[] buffer = new byte[len];
                                    // An entry is decoded only when it has value bytes and they
                                    // all fit. next then moves past the length byte and the L
                                    // bytes counted by it, so index advances by L + 1.
                                    if (len > 0 && len + index + 2 <= lenPayload) {
                                        System.arraycopy(payloadArray, next, buffer, 0, len);
                                        next = length + 1 + index;
                                        JL_Log.i("i", "-parseADVInfo- : type = " + type + ", value = " + CHexConver.byte2HexStr(buffer));
                                        switch (type) {
                                            case 0: {
                                                // each byte: bit 7 = online, bits 0-6 = level
                                                byte value = buffer[0];
                                                payload.onlineA = ((value >> 7) & 1) == 1;
                                                payload.levelA = value & 0x7F;
                                                if (len >= 2) {
                                                    byte value1 = buffer[1];
                                                    payload.onlineB = ((value1 >> 7) & 1) == 1;
                                                    payload.levelB = value1 & 0x7F;
                                                    if (len >= 3) {
                                                        byte value2 = buffer[2];
                                                        payload.onlineC = ((value2 >> 7) & 1) == 1;
                                                        payload.levelC = value2 & 0x7F;
                                                    }
                                                }
                                                break;
                                            }
                                            case 1:
                                                try {
                                                    payload.deviceName = new String(buffer);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                break;
                                            case 2: {
                                                List<TripleInfo> list;
                                                // Values are read as complete three-byte groups. For
                                                // example, seven value bytes give two TripleInfo
                                                // entries and drop the last byte. Fewer than three
                                                // bytes set the list to null.
                                                if (len >= 3) {
                                                    list = new ArrayList<>();
                                                    byte[] triByte = new byte[3];
                                                    for (int i = 0; i < len; i += 3) {
                                                        if (i + 3 > len) {
                                                            break;
                                                        }
                                                        System.arraycopy(buffer, i, triByte, 0, 3);
                                                        TripleInfo triObj = new TripleInfo();
                                                        triObj.first = CHexConver.byteToInt(triByte[0]);
                                                        triObj.second = CHexConver.byteToInt(triByte[1]);
                                                        triObj.third = CHexConver.byteToInt(triByte[2]);
                                                        list.add(triObj);
                                                    }
                                                } else {
                                                    list = null;
                                                }
                                                payload.flagArray = list;
                                                break;
                                            }
                                            case 3: {
                                                List<PairInfo> list2;
                                                // Pairs follow the same rule with two-byte groups:
                                                // five value bytes give two PairInfo entries, and
                                                // fewer than two set the list to null.
                                                if (len >= 2) {
                                                    list2 = null;
                                                    byte[] infoByte = new byte[2];
                                                    for (int i = 0; i < len; i += 2) {
                                                        if (i + 2 > len) {
                                                            break;
                                                        }
                                                        System.arraycopy(buffer, i, infoByte, 0, 2);
                                                        PairInfo pairInfo = new PairInfo();
                                                        pairInfo.first = CHexConver.byteToInt(infoByte[0]);
                                                        pairInfo.second = CHexConver.byteToInt(infoByte[1]);
                                                        if (list2 == null) {
                                                            list2 = new ArrayList<>();
                                                        }
                                                        list2.add(pairInfo);
                                                    }
                                                } else {
                                                    list2 = null;
                                                }
                                                payload.langArray = list2;
                                                break;
                                            }
                                            case 4:
                                                payload.channelMode = CHexConver.byteToInt(buffer[0]);
                                                break;
                                            case 5:
                                                payload.voiceState = CHexConver.byteToInt(buffer[0]);
                                                break;
                                            case 6:
                                                // The vid, pid and uid come from byte pairs 0-1, 2-3
                                                // and 4-5, and only when at least six value bytes
                                                // are present; a shorter entry leaves them
                                                // unchanged.
                                                if (len >= 6) {
                                                    int bleVid = CHexConver.bytesToInt(buffer[0], buffer[1]);
                                                    int blePid = CHexConver.bytesToInt(buffer[2], buffer[3]);
                                                    int bleUid = CHexConver.bytesToInt(buffer[4], buffer[5]);
                                                    payload.bleVid = bleVid;
                                                    payload.blePid = blePid;
                                                    payload.bleUid = bleUid;
                                                }
                                                break;
                                            case 8:
                                                payload.voiceMode = CHexConver.byteToInt(buffer[0]);
                                                break;
                                            case 9:
                                                try {
                                                    payload.extraName = new String(buffer);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                break;
                                            case 10:
                                                if (len >= 4) {
                                                    // indexes of the set bits of a 32-bit mask
                                                    int mask = CHexConver.bytesToInt(buffer, 0, 4);
                                                    List<Integer> bits = new ArrayList<>();
                                                    for (int i = 0; i < 32; i++) {
                                                        if ((mask >> i & 1) == 1) {
                                                            bits.add(i);
                                                        }
                                                    }
                                                    if (!bits.isEmpty()) {
                                                        byte[] bitIndexes = new byte[bits.size()];
                                                        for (int i = 0; i < bits.size(); i++) {
                                                            Integer bit = bits.get(i);
                                                            if (bit != null) {
                                                                bitIndexes[i] = bit.byteValue();
                                                            }
                                                        }
                                                        payload.bitIndexes = bitIndexes;
                                                    }
                                                }
                                                break;
                                            // Type 7, types above 10 and any other unlisted type
                                            // are logged and skipped, and the walk goes on to the
                                            // next entry.
                                            default:
                                                JL_Log.w("i", "-parseADVInfo- unknown type = " + type);
                                                break;
                                        }
                                    } else {
                                        // An entry whose value bytes run past the end stops the
                                        // walk. An entry with L of 1 has no value bytes, so it is
                                        // logged as empty and skipped by two bytes.
                                        if (len != 0) {
                                            JL_Log.w("i", "-parseADVInfo- over limit.");
                                            break;
                                        }
                                        JL_Log.w("i", "-parseADVInfo- data is empty.");
                                    }
                                    index = next;
                                    continue;
                                }
                            }
                            // Reached only when L is 0 or not below the limit. The rest of the
                            // data is abandoned, and whatever fields earlier entries set are kept.
                            DeviceState deviceState = ChannelHandler.getInstance().getDeviceEntry(device);
                            JL_Log.e("i", String.format(Locale.getDefault(), "parseADVInfo :: data length[%d] over MAX_COMMUNICATION_MTU[%d], cast away", length, deviceState != null ? deviceState.maxMtu : maxCapacity));
                            break;
                        }
                    }
                    // The payload is attached whether the walk ended normally or stopped early.
                    // The fallback Packet193 uses an EventSink with id 0.
                    if (resCmd == null) {
                        resCmd = new Packet193(new EventSink(0));
                        resCmd.sequence = raw.sequence;
                        resCmd.status = raw.status;
                        resCmd.payload = payload;
                    } else {
                        BaseCommand cmd = (Packet193) resCmd;
                        cmd.status = raw.status;
                        cmd.payload = payload;
                    }
                    return resCmd;
                }
                case 0xC3: {
                    // The first byte goes into a TypedValue of type 8, with -1 for missing data,
                    // as in the 0xC0 case with type 7.
                    int value = (data != null && data.length > 0) ? CHexConver.byteToInt(data[0]) : -1;
                    TypedValue resParam2 = new TypedValue(8);
                    resParam2.value = value;
                    resParam2.data = data;
                    if (resCmd == null) {
                        resCmd = new Packet195(new TypedIntParam(0, 4));
                        resCmd.sequence = raw.sequence;
                        resCmd.status = raw.status;
                        resCmd.payload = resParam2;
                    } else {
                        BaseCommand cmd = (Packet195) resCmd;
                        cmd.status = raw.status;
                        cmd.payload = resParam2;
                    }
                    return resCmd;
                }
                case 0xC4: {
                    // Id 0xC4 keeps its bytes unparsed, and its fallback uses op 0.
                    RawPayload resParam3 = new RawPayload(0);
                    resParam3.data = data;
                    if (resCmd == null) {
                        resCmd = new Packet196(new RequestAdvOpParam(0));
                        resCmd.sequence = raw.sequence;
                        resCmd.status = raw.status;
                        resCmd.payload = resParam3;
                    } else {
                        BaseCommand cmd = (Packet196) resCmd;
                        cmd.status = raw.status;
                        cmd.payload = resParam3;
                    }
                    return resCmd;
                }
                default:
                    break;
            }
        }
        return null;
    }

    /**
     * Handles ids 4, 5 and 210. On the mode-1 path, 4 decodes three byte arguments, 5 one byte and
     * 210 nothing. On other modes all three keep the bytes unparsed, and id 4 uses a ResponseBase
     * where the others use a RawPayload.
     */
    private BaseCommand parseCode4Command(BluetoothDevice device, RawCommand raw) {
        if (raw == null) {
            return null;
        }
        BaseCommand resCmd = null;
        int code = raw.cmdId;
        if (code != 210 && code != 4 && code != 5) {
            return null;
        }
        byte[] data = raw.data;
        if (raw.mode == 1) {
            if (code == 4) {
                // The defaults are 1, 16 and 1, and they apply unless at least two bytes are sent.
                // For example, {2, 32} gives (2, 32, 1), while a single byte keeps all three
                // defaults.
                byte arg1 = 1, arg2 = 16, arg3 = 1;
                if (data != null && data.length >= 2) {
                    arg1 = data[0];
                    arg2 = data[1];
                    if (data.length >= 3) {
                        arg3 = data[2];
                    }
                }
                ByteTripleParam param = new ByteTripleParam(arg1, arg2, arg3);
                resCmd = new Command4(param);
            } else if (code == 5) {
                // The value comes from the first byte, 0 when absent, and is set through the field
                // after constructing ValueParam with 0.
                byte value = 0;
                if (data != null && data.length > 0) {
                    value = data[0];
                }
                ValueParam param = new ValueParam(0);
                param.value = value;
                resCmd = new Command5(param);
            } else {
                resCmd = new Command210();
            }
            resCmd.sequence = raw.sequence;
        } else {
            resCmd = DeviceSessionRegistry.getInstance().findSession(device, code, raw.sequence);
            if (code == 4) {
                RawPayload resParam = new ResponseBase(0);
                resParam.data = data;
                if (resCmd == null) {
                    // The fallback uses the same default triple as the mode-1 path, written here
                    // with 0x10 for 16.
                    ByteTripleParam param = new ByteTripleParam((byte) 1, (byte) 0x10, (byte) 1);
                    resCmd = new Command4(param);
                    resCmd.sequence = raw.sequence;
                    resCmd.status = raw.status;
                    resCmd.payload = resParam;
                } else {
                    BaseCommand cmd = (Command4) resCmd;
                    cmd.status = raw.status;
                    cmd.payload = resParam;
                }
            } else if (code == 5) {
                RawPayload resParam = new RawPayload(0);
                resParam.data = data;
                if (resCmd == null) {
                    ValueParam param = new ValueParam(0);
                    param.value = 0;
                    resCmd = new Command5(param);
                    resCmd.sequence = raw.sequence;
                    resCmd.status = raw.status;
                    resCmd.payload = resParam;
                } else {
                    BaseCommand cmd = (Command5) resCmd;
                    cmd.status = raw.status;
                    cmd.payload = resParam;
                }
            } else {
                RawPayload resParam = new RawPayload(0);
                resParam.data = data;
                if (resCmd == null) {
                    resCmd = new Command210();
                    resCmd.sequence = raw.sequence;
                    resCmd.status = raw.status;
                    resCmd.payload = resParam;
                } else {
                    BaseCommand cmd = (Command210) resCmd;
                    cmd.status = raw.status;
                    cmd.payload = resParam;
                }
            }
        }
        return resCmd;
    }

    /**
     * Handles ids 7, 8 and 9. Mode-1 packets decode a time argument for 7 and a leading mode byte
     * followed by attribute entries for 8 and 9. Other modes handle 7 and 8, and a 9 packet
     * returns null there.
     */
    private BaseCommand parseCode7Command(BluetoothDevice device, RawCommand raw) {
        if (raw == null) {
            return null;
        }
        BaseCommand resCmd = null;
        int cmdID = raw.cmdId;
        if ((cmdID == 7) || (cmdID == 8) || (cmdID == 9)) {
            byte[] data = raw.data;
            if (raw.mode == 1) {
                if (cmdID == 7) {
                    byte op = 0;
                    int newTime = 0;
                    // At least five bytes are needed: byte 0 is op and bytes 1 to 4 are converted
                    // to the time. Shorter data leaves both at 0.
                    if (data != null && data.length >= 5) {
                        byte[] temp = new byte[4];
                        op = data[0];
                        System.arraycopy(data, 1, temp, 0, temp.length);
                        newTime = CHexConver.bytesToInt(temp);
                    }
                    resCmd = new Command7(new TimeArgs(op, newTime));
                } else if (cmdID == 8) {
                    // The first byte becomes eqMode, and the rest are the attribute bytes. With no
                    // data, eqMode is -1 and an empty array is still passed to ParseDataUtil.
                    byte[] param = new byte[0];
                    byte eqMode = -0x01;
                    if (data != null && data.length > 0) {
                        eqMode = data[0];
                        param = new byte[data.length - 1];
                        if (param.length > 0) {
                            System.arraycopy(data, 1, param, 0, param.length);
                        }
                    }
                    // Whatever ParseDataUtil returns, including null, is passed on to
                    // TaggedDataParam without checking.
                    List<TlvEntry> list = ParseDataUtil.coverParamDataToAttrBeans(param);
                    resCmd = new Command8(new TaggedDataParam(eqMode, list, 0));
                } else {
                    // Id 9 splits the bytes the same way as 8 but stores the mode byte as
                    // resultCode and the entries as tlvList of a DeviceInfoPayload, carried by a
                    // SimpleCommand with id 9.
                    byte[] param = new byte[0];
                    byte eqMode = -0x01;
                    if (data != null && data.length > 0) {
                        eqMode = data[0];
                        param = new byte[data.length - 1];
                        if (param.length > 0) {
                            System.arraycopy(data, 1, param, 0, param.length);
                        }
                    }
                    List<TlvEntry> list = ParseDataUtil.coverParamDataToAttrBeans(param);
                    DeviceInfoPayload devInfo = new DeviceInfoPayload();
                    devInfo.tlvList = list;
                    devInfo.resultCode = eqMode;
                    resCmd = new SimpleCommand(9, SimpleCommand.class.getSimpleName(), devInfo);
                }
                resCmd.sequence = raw.sequence;
            } else {
                resCmd = DeviceSessionRegistry.getInstance().findSession(device, cmdID, raw.sequence);
                if (cmdID == 7) {
                    AttrResponse resParam = new AttrResponse(0);
                    resParam.data = data;
                    // Attributes are decoded only for a zero status. A nonzero status, empty data
                    // or a single byte leaves op and attrs at their AttrResponse defaults, and
                    // data still holds the bytes.
                    if (raw.status == 0) {
                        char[] hexArray = BtUtils.hexChars;
                        byte[] payload = raw.data;
                        if (payload != null && payload.length > 0) {
                            byte eqMode = payload[0];
                            if (payload.length > 1) {
                                byte[] eqAttrs = new byte[payload.length - 1];
                                System.arraycopy(payload, 1, eqAttrs, 0, eqAttrs.length);
                                List<TlvEntry> list = ParseDataUtil.coverParamDataToAttrBeans(eqAttrs);
                                resParam.op = eqMode;
                                // A null result from ParseDataUtil is replaced by an empty list,
                                // so a decoded response never carries null attrs.
                                resParam.attrs = list == null ? new ArrayList<TlvEntry>() : list;
                            }
                        }
                    }
                    if (resCmd == null) {
                        // The fallback Command7 uses op -1 and a time of 0xFF.
                        resCmd = new Command7(new TimeArgs((byte) -0x1, 0xFF));
                        resCmd.sequence = raw.sequence;
                        resCmd.status = raw.status;
                        resCmd.payload = resParam;
                    } else {
                        BaseCommand cmd = (Command7) resCmd;
                        cmd.status = raw.status;
                        cmd.payload = resParam;
                    }
                } else if (cmdID == 8) {
                    // Id 8 keeps its bytes unparsed, and its fallback command carries mode -1 with
                    // an empty entry list.
                    RawPayload resParam = new RawPayload(0);
                    resParam.data = data;
                    if (resCmd == null) {
                        List<TlvEntry> list = new ArrayList<>();
                        resCmd = new Command8(new TaggedDataParam((byte) -0x1, list, 0));
                        resCmd.sequence = raw.sequence;
                        resCmd.status = raw.status;
                        resCmd.payload = resParam;
                    } else {
                        BaseCommand cmd = (Command8) resCmd;
                        cmd.status = raw.status;
                        cmd.payload = resParam;
                    }
                } else {
                    return null;
                }
            }
        }
        return resCmd;
    }

    /**
     * Handles only id 0x0E (14). A mode-1 packet of at least two bytes yields a type from byte 0,
     * a value from byte 1 and extra bytes from byte 2 onward. Shorter data gives -1 for both with
     * empty extra. On other modes the bytes are kept unparsed.
     */
    private BaseCommand parseCode14Command(BluetoothDevice device, RawCommand raw) {
        if (raw == null) {
            return null;
        }
        BaseCommand resCmd;
        int code = raw.cmdId;
        if (code != 0x0E) {
            return null;
        }
        byte[] data = raw.data;
        if (raw.mode == 1) {
            byte type = -0x1, value;
            byte[] param = new byte[0];
            // For example, {1, 2, 9, 9} gives type 1, value 2 and extra {9, 9}, and {1, 2} gives
            // an empty extra.
            if (data != null && data.length > 1) {
                type = data[0];
                value = data[1];
                if (data.length > 2) {
                    param = new byte[data.length - 2];
                    System.arraycopy(data, 2, param, 0, param.length);
                }
            } else {
                value = -0x1;
            }
            SettingArgs args = new SettingArgs(type, value);
            args.extra = param;
            resCmd = new Command14(args);
            resCmd.sequence = raw.sequence;
        } else {
            // The fallback uses -1 for both type and value, matching the mode-1 defaults for short
            // data.
            resCmd = DeviceSessionRegistry.getInstance().findSession(device, raw.cmdId, raw.sequence);
            RawPayload resParam = new RawPayload(0);
            resParam.data = data;
            if (resCmd == null) {
                SettingArgs args = new SettingArgs((byte) -1, (byte) -1);
                resCmd = new Command14(args);
                resCmd.sequence = raw.sequence;
                resCmd.status = raw.status;
                resCmd.payload = resParam;
            } else {
                BaseCommand cmd = (Command14) resCmd;
                cmd.status = raw.status;
                cmd.payload = resParam;
            }
        }
        return resCmd;
    }

    /**
     * Handles only id 0xD4 (212). The mode-1 command has no parameter. On other modes the first 32
     * bytes are decoded as text.
     */
    private BaseCommand parseCode212Command(BluetoothDevice device, RawCommand raw) {
        if (raw == null) {
            return null;
        }
        BaseCommand resCmd;
        int code = raw.cmdId;
        if (code != 0xD4) {
            return null;
        }
        byte[] data = raw.data;
        if (raw.mode == 1) {
            resCmd = new Command212();
            resCmd.sequence = raw.sequence;
            return resCmd;
        }
        resCmd = DeviceSessionRegistry.getInstance().findSession(device, code, raw.sequence);
        String appInfo;
        // Exactly the first 32 bytes are decoded with the default charset, and later bytes stay
        // only in data. Fewer than 32 bytes give an empty string rather than a partial text.
        if (data != null && data.length >= 32) {
            try {
                appInfo = new String(data, 0, 32);
            } catch (Exception e) {
                e.printStackTrace();
                appInfo = "";
            }
        } else {
            appInfo = "";
        }
        TextInfo payload = new TextInfo(0);
        payload.text = appInfo;
        payload.data = data;
        if (resCmd == null) {
            resCmd = new Command212();
            resCmd.sequence = raw.sequence;
            resCmd.payload = payload;
            resCmd.status = raw.status;
        } else {
            BaseCommand cmd = (Command212) resCmd;
            cmd.payload = payload;
            cmd.status = raw.status;
        }
        return resCmd;
    }

    /**
     * Handles only id 0xD5 (213). The mode-1 command has no parameter. On other modes an MTU and
     * an interval are decoded from the bytes.
     */
    private BaseCommand parseCode213Command(BluetoothDevice device, RawCommand raw) {
        if (raw == null) {
            return null;
        }
        BaseCommand resCmd;
        int code = raw.cmdId;
        if (code != 0xD5) {
            return null;
        }
        byte[] data = raw.data;
        if (raw.mode == 1) {
            resCmd = new Command213();
            resCmd.sequence = raw.sequence;
            return resCmd;
        }
        resCmd = DeviceSessionRegistry.getInstance().findSession(device, code, raw.sequence);
        int mtuValue, intervalValue;
        // Two bytes give the MTU from bytes 0 and 1. The interval from bytes 2 to 5 needs at least
        // six bytes, and 50 is used otherwise. No data, or one byte, gives MTU 20 and interval 50.
        // For example, four bytes set the MTU and keep interval 50.
        if (data != null && data.length > 1) {
            mtuValue = CHexConver.bytesToInt(data, 0, 2);
            if (data.length > 5) {
                intervalValue = CHexConver.bytesToInt(data, 2, 4);
            } else {
                intervalValue = 50;
            }
        } else {
            intervalValue = 50;
            mtuValue = 20;
        }
        MtuInfo payload = new MtuInfo(0);
        payload.mtu = 20;
        payload.interval = 50;
        // The decoded MTU passes through BluetoothUtil.formatBleMtu before it is stored, while the
        // interval is stored as decoded.
        payload.mtu = BluetoothUtil.formatBleMtu(mtuValue);
        payload.interval = intervalValue;
        payload.data = data;
        if (resCmd == null) {
            resCmd = new Command213();
            resCmd.sequence = raw.sequence;
            resCmd.payload = payload;
            resCmd.status = raw.status;
        } else {
            BaseCommand cmd = (Command213) resCmd;
            cmd.payload = payload;
            cmd.status = raw.status;
        }
        return resCmd;
    }

    /**
     * Handles only id 0x02. The mode-1 command has no parameter. On other modes a four-byte value
     * is decoded into a TypedValue of type 12.
     */
    private BaseCommand parseCode2Command(BluetoothDevice device, RawCommand raw) {
        if (raw == null) {
            return null;
        }
        BaseCommand resCmd;
        int code = raw.cmdId;
        if (code != 0x02) {
            return null;
        }
        byte[] data = raw.data;
        if (raw.mode == 1) {
            resCmd = new Command2();
            resCmd.sequence = raw.sequence;
            return resCmd;
        }
        resCmd = DeviceSessionRegistry.getInstance().findSession(device, code, raw.sequence);
        TypedValue info = new TypedValue(12);
        info.data = data;
        // Fewer than four bytes leave the value at the TypedValue default, and data still holds
        // the bytes.
        if (data != null && data.length >= 4) {
            byte[] proVer = new byte[4];
            System.arraycopy(data, 0, proVer, 0, proVer.length);
            info.value = CHexConver.bytesToInt(proVer);
        }
        if (resCmd == null) {
            resCmd = new Command2();
            resCmd.sequence = raw.sequence;
            resCmd.status = raw.status;
            resCmd.payload = info;
        } else {
            BaseCommand cmd = (Command2) resCmd;
            cmd.status = raw.status;
            cmd.payload = info;
        }
        return resCmd;
    }

    /**
     * Handles only id 0x03. A mode-1 packet carries an int from bytes 0 to 3 and a type from byte
     * 4. On other modes the bytes are read as a list of length, type and value entries into one
     * ChipInfo, which is attached to the stored command or to a new Command3.
     */
    private BaseCommand parseTargetInfo(BluetoothDevice device, RawCommand raw) {
        if (raw == null || raw.cmdId != 0x03) {
            return null;
        }
        BaseCommand resCmd;
        int code = raw.cmdId;
        byte[] data = raw.data;
        if (raw.mode == 1) {
            int ver = 0, type = 0;
            // The version needs four bytes and the type needs a fifth. Shorter data leaves both at
            // 0.
            if (data != null && data.length >= 4) {
                byte[] temp = new byte[4];
                System.arraycopy(data, 0, temp, 0, temp.length);
                ver = CHexConver.bytesToInt(temp);
                if (data.length >= 5) {
                    type = data[4];
                }
            }
            TimeArgs args = new TimeArgs(ver);
            args.type = (byte) type;
            resCmd = new Command3(args);
            resCmd.sequence = raw.sequence;
            return resCmd;
        }
        resCmd = DeviceSessionRegistry.getInstance().findSession(device, code, raw.sequence);
        ChipInfo payload = new ChipInfo();
        payload.data = data;
        char[] hexArray = BtUtils.hexChars;
        byte[] buffer = raw.data;
        // The labeled block lets any entry error or unknown type end the whole walk with break
        // parse. The payload built so far is still attached below.
        parse:
        {
            if (buffer != null && buffer.length > 0) {
                int length = buffer.length;
                int index = 0;
                // The walk ends normally when fewer than two bytes remain at index. Each entry is
                // a length byte entryLen, a type byte, and entryLen - 1 value bytes.
                while (true) {
                    int next = index + 2;
                    if (next > length) {
                        break;
                    }
                    // An entryLen of 0 skips the body and reaches the limit log at the bottom of
                    // the loop, which ends the walk.
                    int entryLen = CHexConver.byteToInt(buffer[index]);
                    if (entryLen > 0) {
                        DeviceState deviceState = ChannelHandler.getInstance().getDeviceEntry(device);
                        // The limit is the device's maxMtu from ChannelHandler, or 530 when no
                        // DeviceState exists. An entry at or above it ends the walk through the
                        // same log.
                        if (entryLen < (deviceState != null ? deviceState.maxMtu : 530)) {
                            int index0 = CHexConver.byteToInt(buffer[index + 1]);
                            int size = entryLen - 1;
                            byte[] value = new byte[size];
                            // Here size is at least 1, so value[0] exists in every case below.
                            // Index is advanced before decoding, by entryLen + 1, so the continue
                            // after the switch moves on to the next entry.
                            if (size > 0 && size + index + 2 <= length) {
                                System.arraycopy(buffer, next, value, 0, size);
                                index = entryLen + 1 + index;
                                JL_Log.d("i", "-parseTargetInfo- : type= " + index0 + "\t data=" + CHexConver.byte2HexStr(value));
                                switch (index0) {
                                    // One byte gives a protocol version from its two nibbles. For
                                    // example, 0x12 gives "V_1.2".
                                    case 0: {
                                        byte b = value[0];
                                        String verName = "V_" + (b >> 4 & 0xF) + "." + (b & 0xF);
                                        payload.protocolVer = verName;
                                        JL_Log.i("i", "-parseTargetInfo- >> protocolVer : " + verName);
                                        break;
                                    }
                                    // At least three bytes give the three power-up values. A
                                    // fourth byte's bit 0 sets volumeSync, which case 6 may also
                                    // turn on.
                                    case 1:
                                        if (size >= 3) {
                                            JL_Log.i("i", "-parseTargetInfo- >> powerup sys info : " + CHexConver.byte2HexStr(value));
                                            payload.powerupSys0 = CHexConver.byteToInt(value[0]);
                                            payload.powerupSys1 = value[1];
                                            payload.powerupSys2 = value[2];
                                            if (size > 3) {
                                                payload.volumeSync = (value[3] & 1) == 1;
                                            }
                                        }
                                        break;
                                    // Six bytes give the classic address, and eight bytes add the
                                    // profile and the connect status from bytes 6 and 7.
                                    case 2:
                                        if (size >= 6) {
                                            byte[] addressByte = new byte[6];
                                            System.arraycopy(value, 0, addressByte, 0, 6);
                                            String address = payload.edrAddress = BtUtils.toAddress(addressByte);
                                            if (size >= 8) {
                                                byte profile = value[6];
                                                byte edrStatus = value[7];
                                                payload.edrProfile = profile;
                                                payload.edrStatus = edrStatus;
                                            }
                                            JL_Log.i("i", "-parseTargetInfo- >> edr address=" + address + "\tprofile=" + payload.edrProfile + "\tedr connect status =" + payload.edrStatus);
                                        }
                                        break;
                                    // More than eight bytes are needed. Byte 0 is the platform,
                                    // and the license length entryLen - 2 equals size - 1, so it
                                    // covers every byte after the platform byte.
                                    case 3:
                                        if (size > 8) {
                                            payload.platform = value[0];
                                            String license;
                                            try {
                                                license = new String(value, 1, entryLen - 2);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                license = null;
                                            }
                                            payload.license = license;
                                            JL_Log.i("i", "-parseTargetInfo- >> platform =" + payload.platform + "\tlicense=" + payload.license);
                                        }
                                        break;
                                    // At least five bytes: the mask is converted from bytes 0 to 3
                                    // and byte 4 is the current function. A sixth byte holds flags
                                    // with bit 0 showOffline, bit 1 USB, bit 2 sd0, bit 3 sd1 and
                                    // bit 4 hideRadio. For example, 0x13 sets showOffline, USB and
                                    // hideRadio.
                                    case 4:
                                        if (size >= 5) {
                                            byte[] functionsMaskBytes = new byte[4];
                                            System.arraycopy(value, 0, functionsMaskBytes, 0, 4);
                                            payload.functionMask = CHexConver.bytesToInt(functionsMaskBytes);
                                            payload.curFunction = value[4];
                                            if (size > 5) {
                                                byte value1 = value[5];
                                                boolean supportUSB = (value1 & 0x02) == 0x02;
                                                boolean supportSd = (value1 & 0x04) == 0x04;
                                                boolean supportSd2 = (value1 & 0x08) == 0x08;
                                                boolean hideRadio = (value1 & 0x10) == 0x10;
                                                payload.showOffline = (value1 & 1) == 1;
                                                payload.supportUsb = supportUSB;
                                                payload.supportSd0 = supportSd;
                                                payload.supportSd1 = supportSd2;
                                                payload.hideRadio = hideRadio;
                                            }
                                            JL_Log.i("i", "-parseTargetInfo- >> functionMask =" + CHexConver.byte2HexStr(value) + ", " +
                                                    "CurFunction = " + (int) payload.curFunction + ", " +
                                                    "showOffline = " + payload.showOffline + ", " +
                                                    "supportUsb = " + payload.supportUsb + ", " +
                                                    "supportSd0 = " + payload.supportSd0 + ", " +
                                                    "supportSd1 = " + payload.supportSd1 + ", " +
                                                    "hideRadio = " + payload.hideRadio);
                                        }
                                        break;
                                    case 5:
                                        if (size >= 2) {
                                            int softVer = CHexConver.bytesToInt(value[0], value[1]);
                                            String softVerName = "V_" + (softVer >> 12 & 0xF) + "." + (softVer >> 8 & 0xF) + "." + (softVer >> 4 & 0xF) + "." + (softVer & 0xF);
                                            payload.firmwareVersion = softVer;
                                            payload.softVerName = softVerName;
                                            JL_Log.i("i", "-parseTargetInfo- >> firmware version =" + softVer + "\tsoftVerName=" + softVerName);
                                        }
                                        break;
                                    // volumeSync is only switched on here, for SDK type 2 or 4,
                                    // and never off. A later type-1 entry with a fourth byte can
                                    // still overwrite it, so the result depends on entry order.
                                    case 6: {
                                        int sdkType = CHexConver.byteToInt(value[0]);
                                        payload.sdkType = sdkType;
                                        if (!payload.volumeSync) {
                                            payload.volumeSync = (sdkType == 2) || (sdkType == 4);
                                        }
                                        JL_Log.i("i", "-parseTargetInfo- >> SdkType =" + payload.sdkType + "\tisSupportVolumeSync=" + payload.volumeSync);
                                        break;
                                    }
                                    // Exactly two bytes use the bit-array path. Each nibble's four
                                    // bit entries are copied into positions 4 to 7 of an
                                    // eight-entry buffer whose first four entries stay zero, and
                                    // BtUtils.toInt turns the buffer into one version part.
                                    case 7:
                                        if (size == 2) {
                                            // four 4-bit version parts, read through an 8-byte bit buffer
                                            byte[] bit1 = CHexConver.getBooleanArray(value[0]);
                                            byte[] bit2 = CHexConver.getBooleanArray(value[1]);
                                            byte[] temp = new byte[8];
                                            System.arraycopy(bit1, 0, temp, 4, 4);
                                            int v0 = BtUtils.toInt(temp);
                                            System.arraycopy(bit1, 4, temp, 4, 4);
                                            int v1 = BtUtils.toInt(temp);
                                            System.arraycopy(bit2, 0, temp, 4, 4);
                                            int v2 = BtUtils.toInt(temp);
                                            System.arraycopy(bit2, 4, temp, 4, 4);
                                            payload.ubootName = v0 + "." + v1 + "." + v2 + "." + BtUtils.toInt(temp);
                                            payload.ubootVersion = CHexConver.bytesToInt(value[0], value[1]);
                                        } else {
                                            char[] buf = (payload.ubootName = new String(value).replace("V", "").replace("v", ""))
                                                    .replace(".", "").toCharArray();
                                            if (buf.length >= 4) {
                                                payload.ubootVersion = CHexConver.bytesToInt(
                                                        CHexConver.decodeHexChar(buf[0], buf[1]),
                                                        CHexConver.decodeHexChar(buf[2], buf[3]));
                                            }
                                        }
                                        JL_Log.i("i", "-parseTargetInfo- >> uboot version : " + payload.ubootVersion + ", name : " + payload.ubootName);
                                        break;
                                    // Byte 0 decides supportDoubleBackup, and bytes 1 and 2, when
                                    // present, set needBootLoader and singleBackupOtaWay. A flag
                                    // counts as true only when its byte equals 1.
                                    case 8:
                                        payload.supportDoubleBackup = CHexConver.byteToInt(value[0]) == 1;
                                        if (size >= 2) {
                                            payload.needBootLoader = CHexConver.byteToInt(value[1]) == 1;
                                            if (size >= 3) {
                                                payload.singleBackupOtaWay = CHexConver.byteToInt(value[2]);
                                            }
                                        }
                                        JL_Log.i("i", "-parseTargetInfo- >> SupportDoubleBackup =" + payload.supportDoubleBackup
                                                + ", needBootLoader = " + payload.needBootLoader +
                                                ", SingleBackupOtaWay = " + payload.singleBackupOtaWay);
                                        break;
                                    // Up to three bytes set the mandatory-upgrade flag, the
                                    // request-OTA flag and the upgrade way, in that order.
                                    case 9:
                                        payload.mandatoryUpgradeFlag = CHexConver.byteToInt(value[0]);
                                        if (size >= 2) {
                                            payload.requestOtaFlag = CHexConver.byteToInt(value[1]);
                                            if (size >= 3) {
                                                payload.mandatoryUpgradeWay = CHexConver.byteToInt(value[2]);
                                            }
                                        }
                                        JL_Log.i("i", "-parseTargetInfo- >> MandatoryUpgradeFla =" + payload.mandatoryUpgradeFlag + "\tRequestOtaFlag=" + payload.requestOtaFlag);
                                        break;
                                    // With four or five bytes, pid comes from bytes 2 and 3, vid
                                    // is set to the fixed value 1494 and uid comes from bytes 0
                                    // and 1. With six or more bytes, vid comes from bytes 0 and 1
                                    // and uid from bytes 4 and 5.
                                    case 10:
                                        if (size >= 4) {
                                            payload.pid = CHexConver.bytesToInt(value[2], value[3]);
                                            if (size >= 6) {
                                                payload.vid = CHexConver.bytesToInt(value[0], value[1]);
                                                payload.uid = CHexConver.bytesToInt(value[4], value[5]);
                                            } else {
                                                payload.vid = 1494;
                                                payload.uid = CHexConver.bytesToInt(value[0], value[1]);
                                            }
                                            JL_Log.i("i", "-parseTargetInfo- >> vid : " + payload.vid + ", pid : " + payload.pid + ", uid : " + payload.uid);
                                        }
                                        break;
                                    // The key is decoded with the default charset. The log prints
                                    // *** in place of a present key, so the key text never reaches
                                    // the log.
                                    case 11: {
                                        String key;
                                        try {
                                            key = new String(value);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            key = null;
                                        }
                                        payload.authKey = key;
                                        JL_Log.i("i", "-parseTargetInfo- >> AuthKey =" + (key != null ? "***" : null));
                                        break;
                                    }
                                    case 12: {
                                        String projectCode;
                                        try {
                                            projectCode = new String(value);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            projectCode = null;
                                        }
                                        payload.projectCode = projectCode;
                                        JL_Log.i("i", "-parseTargetInfo- >> projectCode =" + projectCode);
                                        break;
                                    }
                                    // A positive sendMtu from bytes 0 and 1 is passed to
                                    // ChannelHandler.updateRssi and stored in the device's
                                    // DeviceState, and a new state is created and put when none
                                    // exists. With four or more bytes the store is repeated, and a
                                    // positive recvMtu from bytes 2 and 3 is passed to updateRssi
                                    // last.
                                    case 13:
                                        if (size >= 2) {
                                            int sendMtu = CHexConver.bytesToInt(value[0], value[1]);
                                            if (sendMtu > 0) {
                                                ChannelHandler.getInstance().updateRssi(device, sendMtu);
                                                ChannelHandler handler = ChannelHandler.getInstance();
                                                DeviceState entry = handler.getDeviceEntry(device);
                                                if (entry == null) {
                                                    entry = new DeviceState();
                                                }
                                                entry.sendMtu = sendMtu;
                                                handler.putDevice(device, entry);
                                            }
                                            if (size >= 4) {
                                                int recvMtu = CHexConver.bytesToInt(value[2], value[3]);
                                                JL_Log.i("i", "-parseTargetInfo- >>  sendMtu =" + sendMtu + ", recvMtu = " + recvMtu);
                                                if (sendMtu > 0) {
                                                    ChannelHandler handler = ChannelHandler.getInstance();
                                                    DeviceState entry = handler.getDeviceEntry(device);
                                                    if (entry == null) {
                                                        entry = new DeviceState();
                                                    }
                                                    entry.sendMtu = sendMtu;
                                                    handler.putDevice(device, entry);
                                                }
                                                if (recvMtu > 0) {
                                                    ChannelHandler.getInstance().updateRssi(device, recvMtu);
                                                }
                                            }
                                        }
                                        break;
                                    case 14:
                                        payload.allowConnectFlag = CHexConver.byteToInt(value[0]);
                                        JL_Log.i("i", "-parseTargetInfo- >>  AllowConnectFlag =" + payload.allowConnectFlag);
                                        break;
                                    case 16:
                                        try {
                                            payload.bleName = new String(value);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        break;
                                    // Byte 0 equal to 1 sets bleOnly. An address from bytes 1 to 6
                                    // is read only when at least seven bytes are present.
                                    case 17:
                                        payload.bleOnly = value[0] == 1;
                                        if (size > 6) {
                                            byte[] addressBytes = new byte[6];
                                            System.arraycopy(value, 1, addressBytes, 0, 6);
                                            payload.bleAddress = BtUtils.toAddress(addressBytes);
                                        }
                                        JL_Log.i("i", "-parseTargetInfo- >>  isBleOnly =" + payload.bleOnly + ", ble address = " + payload.bleAddress);
                                        break;
                                    // The low nibble equal to 1 means support, and the high nibble
                                    // is the status. For example, 0x21 gives status 2 with support
                                    // true.
                                    case 18: {
                                        byte esFlag = value[0];
                                        boolean esSupport = (esFlag & 0xF) == 1;
                                        payload.emitterStatus = esFlag >> 4 & 0xF;
                                        payload.emitterSupport = esSupport;
                                        JL_Log.i("i", "-parseTargetInfo- >>  EmitterStatus =" + payload.emitterStatus + ", EmitterSupport = " + payload.emitterSupport);
                                        break;
                                    }
                                    // flag1 bits 0 to 6 and flag2 bits 0, 1 and 3 to 7 each set
                                    // one boolean, and flag2 bit 2 is not read. A single-byte
                                    // entry leaves every flag2 feature false.
                                    case 19: {
                                        byte flag1 = value[0];
                                        byte flag2;
                                        if (size > 1) {
                                            flag2 = value[1];
                                        } else {
                                            flag2 = 0;
                                        }
                                        payload.supportMd5 = (flag1 & 1) == 1;
                                        payload.gameMode = (flag1 >> 1 & 1) == 1;
                                        payload.supportSearchDevice = (flag1 >> 2 & 1) == 1;
                                        payload.supportSoundCard = (flag1 >> 3 & 1) == 1;
                                        payload.banEq = (flag1 >> 4 & 1) == 1;
                                        payload.supportExtFlash = (flag1 >> 5 & 1) == 1;
                                        payload.supportAnc = (flag1 >> 6 & 1) == 1;
                                        payload.supportHearingAssist = (flag2 & 1) == 1;
                                        payload.supportAdaptiveAnc = (flag2 >> 1 & 1) == 1;
                                        payload.supportSmartNoPick = (flag2 >> 3 & 1) == 1;
                                        payload.supportSceneDenoising = (flag2 >> 4 & 1) == 1;
                                        payload.supportWindNoise = (flag2 >> 5 & 1) == 1;
                                        payload.supportVocalBooster = (flag2 >> 6 & 1) == 1;
                                        payload.supportDoubleConnection = (flag2 >> 7 & 1) == 1;
                                        JL_Log.i("i", "-parseTargetInfo- >>  SupportMD5 =" + payload.supportMd5 +
                                                ", GameMode = " + payload.gameMode +
                                                ", SupportSearchDevice = " + payload.supportSearchDevice +
                                                ", SupportSoundCard = " + payload.supportSoundCard +
                                                ", BanEq = " + payload.banEq +
                                                ", SupportExternalFlashTransfer = " + payload.supportExtFlash +
                                                ", SupportAnc = " + payload.supportAnc +
                                                ", SupportHearingAssist = " + payload.supportHearingAssist +
                                                ", SupportAdaptiveANC = " + payload.supportAdaptiveAnc +
                                                ", SupportSmartNoPick = " + payload.supportSmartNoPick +
                                                ", SupportSceneDenoising = " + payload.supportSceneDenoising +
                                                ", SupportWindNoiseDetection = " + payload.supportWindNoise +
                                                ", SupportVocalBooster = " + payload.supportVocalBooster +
                                                ", SupportDoubleConnection = " + payload.supportDoubleConnection);
                                        break;
                                    }
                                    // Type 20 is accepted and skipped without decoding, unlike
                                    // unknown types, which stop the walk.
                                    case 20:
                                        break;
                                    case 31:
                                        try {
                                            payload.customVersionMsg = new String(value);
                                            JL_Log.i("i", "-parseTargetInfo- >>  CustomVersionMsg =" + payload.customVersionMsg);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        break;
                                    // Any type not listed, such as 15 or 21, ends the whole walk
                                    // here, while the 0xC1 walk in parseCUSTOMCommand logs unknown
                                    // types and goes on.
                                    default:
                                        break parse;
                                }
                                continue;
                            }
                            // An entryLen of 1 has no value bytes; the walk logs it and steps over
                            // its two header bytes.
                            if (size == 0) {
                                JL_Log.w("i", "-parseTargetInfo- dataBuf is empty.");
                                index = next;
                                continue;
                            }
                            // Value bytes that run past the end of the data stop the walk. Fields
                            // set by earlier entries are kept.
                            JL_Log.w("i", "-parseTargetInfo- over limit.");
                            break parse;
                        }
                    }
                    // Reached only for an entryLen of 0 or one at or above the limit, and the rest
                    // of the buffer is then ignored.
                    DeviceState deviceState = ChannelHandler.getInstance().getDeviceEntry(device);
                    JL_Log.e("i", String.format(Locale.getDefault(), "parseTargetInfo :: data length[%d] over MAX_COMMUNICATION_MTU[%d], cast away", entryLen, deviceState != null ? deviceState.maxMtu : 530));
                    break parse;
                }
            }
            // This end log runs only when the walk consumed the data normally or the data was
            // empty; every break parse skips it.
            JL_Log.w("i", "-parseTargetInfo- >> end ....... =" + payload);
        }
        // The ChipInfo is attached whether the walk completed or stopped early, so callers may
        // receive a partly filled payload.
        if (resCmd != null) {
            BaseCommand cmd = (Command3) resCmd;
            cmd.status = raw.status;
            cmd.payload = payload;
            return cmd;
        }
        // The fallback Command3 carries version 0 and type 0, the same values the mode-1 path uses
        // for short data.
        TimeArgs args = new TimeArgs(0);
        args.type = 0;
        resCmd = new Command3(args);
        resCmd.sequence = raw.sequence;
        resCmd.status = raw.status;
        resCmd.payload = payload;
        return resCmd;
    }
}
