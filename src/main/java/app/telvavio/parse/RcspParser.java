/*
 * Turns one decoded packet into a device-control object, with the family of packets handled picked
 * by the parser's fixed kind. parseCommand checks the packet's opCode against that family; when
 * param.type is 1 it builds a fresh command object from the payload bytes, and otherwise it treats
 * the packet as a reply, wraps the payload in a response object and attaches it to the caller's
 * previous object. The previous object is modified in place when its class matches the expected
 * command, so the caller shares that state. For kind 5 replies, parseTargetInfo walks a
 * length-prefixed entry list and fills a DeviceInfo field by field. A null result means the packet
 * did not belong to this parser's family.
 */
package app.telvavio.parse;

import command.Ab1562DeviceControl;
import command.BleConnector;
import command.ClassicConnector;
import command.ConnectionRequest;
import command.CustomCommand;
import command.DataCommand;
import command.EnterUpdateModeCommand;
import command.FirmwareBlockCommand;
import command.IndexCommand;
import command.InquireCanUpdateCommand;
import command.InquireUpdateCommand;
import command.NoResponseDataCommand;
import command.StateCommand;
import command.TwoIntCommand;
import command.UpdateFileOffsetCommand;
import command.UpdateResultCommand;
import command.ValueCommand;

import bluetooth.BtUtils;

import info.ConfigInfo;

import java.io.ByteArrayOutputStream;
import java.util.Locale;

import packet.Ab155xDeviceControl;
import packet.BasicCommand;
import packet.ConnectParam;
import packet.ParamResponseCommand;
import packet.PayloadResponseCommand;

import param.DataParam;
import param.FirmwareBlockParam;
import param.IndexParam;
import param.StateParam;
import param.TargetInfoParam;
import param.TwoIntParam;
import param.ValueParam;

import response.CanUpdateResponse;
import firmware.response.EnterUpdateModeResponse;
import firmware.response.FirmwareBlockResponse;
import firmware.response.FirmwareUpdateStatusResponse;
import firmware.response.GenericResponse;
import firmware.response.GetDevMD5Response;
import firmware.response.InquireUpdateResponse;
import response.IntValueResponse;
import response.StateResponse;
import firmware.response.DeviceInfo;
import firmware.response.UpdateFileOffsetResponse;

import setting.ConfigInfoCommand;
import setting.ConfigSettingCommand;
import setting.SwitchConfigCommand;

import util.AudioLogger;
import hex.HexFormatter;

import voice.VoiceResponse;

/**
 * Holds no state beyond kind, so one instance per family can be reused across packets as long as
 * callers keep their own previous objects.
 */
public final class RcspParser {
    /**
     * Selects which branch of parseCommand runs: 0 through 9 each pick one packet family, and any
     * other value falls through to the configuration-opcode branch (194 to 196).
     */
    public final int kind;

    public RcspParser(int kind) {
        this.kind = kind;
    }

    /**
     * Returns null whenever the packet is null or has an opCode outside the selected family, and
     * in reply branches that match no known opCode. For replies, previous should be the command
     * that was sent; if it has the expected class it is reused and its opCodeSn, status and
     * response are overwritten, otherwise a placeholder command with zeroed parameters is created
     * to carry the response.
     */
    public final Ab155xDeviceControl parseCommand(ConnectParam param, Ab155xDeviceControl previous) {
        // Stays null unless a branch below assigns it, which is how unmatched packets come back as
        // null.
        Ab155xDeviceControl date_param = null;
        switch (kind) {
            case 0: {
                // This family accepts only opCode 255; anything else leaves the result null.
                if (param == null || param.opCode != 255) break;

                byte[] data = param.paramData;
                int commandType;
                // hasResponse 1 maps to command type 2 and any other value to type 1, so a value
                // such as 2 is treated the same as 0.
                if (param.hasResponse == 1) {
                    commandType = 2;
                } else {
                    commandType = 1;
                }
                if (param.type == 1) {
                    // A null or empty payload is replaced by a zero-length array so DataParam
                    // never receives null.
                    byte[] payload = data == null || data.length <= 0 ? new byte[0] : data;
                    DataParam dataParam = new DataParam(payload, 0);
                    dataParam.subOpCode = param.subOpCode;
                    date_param = new CustomCommand(commandType, dataParam);
                    date_param.opCodeSn = param.opCodeSn;
                } else {
                    // The reply keeps the raw payload in data, while paramData carries the same
                    // bytes with the sub op code prepended.
                    FirmwareBlockResponse req = new FirmwareBlockResponse(0);
                    // the sub op code is sent in front of the payload
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // ByteArrayOutputStream.write(int) stores only the low 8 bits, so a sub op
                    // code of 0x1A5 would be written as 0xA5.
                    stream.write(param.subOpCode);
                    // write(byte[]) is declared with IOException on OutputStream, hence the try
                    // even though the in-memory stream does not perform I/O.
                    try {
                        stream.write(data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    req.paramData = stream.toByteArray();
                    req.data = data;
                    req.subOpCode = param.subOpCode;
                    // Only a CustomCommand is reused; any other previous value, including null,
                    // gets a fresh CustomCommand with an empty payload.
                    if (previous instanceof CustomCommand) {
                        date_param = (CustomCommand) previous;
                    } else {
                        DataParam obj = new DataParam(new byte[0], 0);
                        date_param = new CustomCommand(commandType, obj);
                    }
                    // These three fields are set on whichever object was chosen, so a reused
                    // previous command loses its earlier opCodeSn and response.
                    date_param.opCodeSn = param.opCodeSn;
                    date_param.status = param.status;
                    date_param.response = req;
                }
                break;
            } case 1: {
                // Family 1 accepts only opCode 1; the whole block is skipped otherwise and the
                // result stays null.
                if (param != null && param.opCode == 1) {
                    if (param.type == 1) {
                        // hasResponse 0 yields a NoResponseDataCommand with type 1, and any other
                        // value yields a DataCommand with type 2, mirroring the 1/2 choice in
                        // family 0.
                        if (param.hasResponse == 0) {
                            byte[] payload = param.paramData;
                            DataParam dataParam = new DataParam(payload, 1);
                            dataParam.subOpCode = param.subOpCode;
                            NoResponseDataCommand control = new NoResponseDataCommand(1, dataParam);
                            control.opCodeSn = param.opCodeSn;
                            date_param = control;
                        } else {
                            DataParam dataParam = new DataParam(param.paramData, 1);
                            dataParam.subOpCode = param.subOpCode;
                            DataCommand control = new DataCommand(2, dataParam);
                            control.opCodeSn = param.opCodeSn;
                            date_param = control;
                        }
                    } else {
                        // The reply's payload is kept unparsed in a generic response together with
                        // its sub op code.
                        VoiceResponse req = new VoiceResponse(2);
                        req.paramData = param.paramData;
                        req.subOpCode = param.subOpCode;

                        // Only a DataCommand is reused; a NoResponseDataCommand held by the caller
                        // would be replaced by a new DataCommand.
                        if (previous instanceof DataCommand) {
                            date_param = (DataCommand) previous;
                        } else {
                            DataParam obj = new DataParam(new byte[0], 1);
                            date_param = new DataCommand(2, obj);
                        }
                        date_param.opCodeSn = param.opCodeSn;
                        date_param.status = param.status;
                        date_param.response = req;
                    }
                }
                break;
            } case 2: {
                // Family 2 accepts only opCode 6; the command side carries no parameters at all.
                if (param == null || param.opCode != 6) break;

                byte[] data = param.paramData;
                Ab155xDeviceControl control;
                if (param.type == 1) {
                    control = new BleConnector();
                    control.opCodeSn = param.opCodeSn;
                } else {
                    // The reply payload is stored as-is without any decoding.
                    VoiceResponse req = new VoiceResponse(2);
                    req.paramData = data;
                    if (previous instanceof BleConnector) {
                        control = (BleConnector) previous;
                    } else {
                        control = new BleConnector();
                    }
                    control.opCodeSn = param.opCodeSn;
                    control.status = param.status;
                    control.response = req;
                }
                date_param = control;
                break;
            } case 3: {
                // Family 3 accepts only opCode 212; the command side again carries no parameters.
                if (param == null || param.opCode != 212) break;

                byte[] data = param.paramData;
                Ab155xDeviceControl control;
                if (param.type == 1) {
                    control = new ConnectionRequest();
                    control.opCodeSn = param.opCodeSn;
                } else {
                    // The digest string stays empty unless at least 32 bytes arrive.
                    String md5 = "";
                    if (data != null && data.length >= 32) {
                        try {
                            // Decodes exactly the first 32 bytes with the platform default
                            // charset; bytes beyond 32 are kept only in paramData.
                            md5 = new String(data, 0, 32);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    GetDevMD5Response req = new GetDevMD5Response(2);
                    req.md5 = md5;
                    req.paramData = data;

                    if (previous instanceof ConnectionRequest) {
                        control = (ConnectionRequest) previous;
                    } else {
                        control = new ConnectionRequest();
                    }

                    control.opCodeSn = param.opCodeSn;
                    control.response = req;
                    control.status = param.status;
                }
                date_param = control;
                break;
            } case 4: {
                // Family 4 accepts only opCode 2.
                if (param == null || param.opCode != 2) break;
                Ab155xDeviceControl control;
                byte[] data = param.paramData;
                if (param.type == 1) {
                    control = new Ab1562DeviceControl();
                    control.opCodeSn = param.opCodeSn;
                } else {
                    IntValueResponse req = new IntValueResponse(2);
                    req.paramData = data;
                    // With fewer than 4 bytes the response's value is left as the constructor set
                    // it; extra bytes past the first 4 are ignored.
                    if (data != null && data.length >= 4) {
                        byte[] b = new byte[4];
                        System.arraycopy(data, 0, b, 0, 4);
                        req.value = HexFormatter.bytesToInt(b);
                    }

                    // Reuses a matching previous object and otherwise creates a parameterless
                    // Ab1562DeviceControl to hold the response.
                    if (previous instanceof Ab1562DeviceControl) {
                        control = (Ab1562DeviceControl) previous;
                    } else {
                        control = new Ab1562DeviceControl();
                    }
                    control.opCodeSn = param.opCodeSn;
                    control.status = param.status;
                    control.response = req;
                }
                date_param = control;
                break;
            } case 5: {
                // Family 5 accepts only opCode 3; commands carry an address-like integer plus one
                // flag byte, and replies carry an entry list.
                if (param == null || param.opCode != 3) break;
                Ab155xDeviceControl control;
                byte[] data = param.paramData;
                if (param.type == 1) {
                    int addr;
                    byte reason;
                    // Bytes 0 to 3 form the integer and byte 4 the flag; with fewer than 4 bytes
                    // both are 0, and with exactly 4 bytes only the flag is 0.
                    if (data != null && data.length >= 4) {
                        byte[] b = new byte[4];
                        System.arraycopy(data, 0, b, 0, 4);
                        addr = HexFormatter.bytesToInt(b);
                        if (data.length >= 5) {
                            reason = data[4];
                        } else {
                            reason = 0;
                        }
                    } else {
                        addr = 0;
                        reason = 0;
                    }

                    TargetInfoParam date_param2 = new TargetInfoParam(addr);
                    date_param2.flag = reason;
                    control = new ClassicConnector(date_param2);
                    control.opCodeSn = param.opCodeSn;
                } else {
                    // These defaults are set before parsing so that an entry list lacking the
                    // address or settings entries still leaves addressMode, addressFlag and
                    // fifthSetting at 0, 0 and 30.
                    DeviceInfo req = new DeviceInfo(2);
                    req.addressMode = 0;
                    req.addressFlag = 0;
                    req.fifthSetting = 30;
                    req.paramData = data;
                    // An empty or null payload skips parsing, leaving only the defaults above.
                    if (data != null && data.length > 0) {
                        parseTargetInfo(req, data);
                    }
                    // Without a matching previous command the placeholder ClassicConnector gets
                    // integer 0 and flag 0.
                    if (previous instanceof ClassicConnector) {
                        control = (ClassicConnector) previous;
                    } else {
                        TargetInfoParam date_param2 = new TargetInfoParam(0);
                        date_param2.flag = 0;
                        control = new ClassicConnector(date_param2);
                    }

                    control.opCodeSn = param.opCodeSn;
                    control.status = param.status;
                    control.response = req;
                }
                date_param = control;
                break;
            } case 6: {
                // Family 6 accepts only opCode 11 and reads at most two unsigned bytes.
                if (param == null || param.opCode != 11) break;
                byte[] data = param.paramData;
                if (param.type == 1) {
                    int second;
                    int first;
                    // Each byte is masked with 0xff so 0xFF reads as 255 rather than -1; missing
                    // bytes default to 0.
                    if (data != null && data.length > 0) {
                        first = data[0] & 0xff;
                        if (data.length > 1) {
                            second = data[1] & 0xff;
                        } else {
                            second = 0;
                        }
                    } else {
                        second = 0;
                        first = 0;
                    }
                    StateParam obj = new StateParam(first, second);
                    date_param = new StateCommand(obj);
                    date_param.opCodeSn = param.opCodeSn;
                } else {
                    // The reply's state is the first byte unsigned; an empty payload leaves state
                    // at the constructor's value.
                    StateResponse req = new StateResponse(2);
                    req.paramData = data;
                    if (data != null && data.length >= 1) {
                        req.state = data[0] & 0xff;
                    }
                    if (previous instanceof StateCommand) {
                        date_param = (StateCommand) previous;
                    } else {
                        StateParam obj = new StateParam(0, 0);
                        date_param = new StateCommand(obj);
                    }
                    date_param.opCodeSn = param.opCodeSn;
                    date_param.status = param.status;
                    date_param.response = req;
                }
                break;
            } case 7: {
                // Family 7 covers the contiguous opCode range 225 to 232; any other opCode leaves
                // the result null.
                if (param == null || (param.opCode != 225 && param.opCode != 226 && param.opCode != 227
                        && param.opCode != 228 && param.opCode != 229 && param.opCode != 230 && param.opCode != 231 && param.opCode != 232)) {
                    break;
                }

                byte[] data = param.paramData;
                // Command packets build one request type per opCode; replies are handled in the
                // mirrored switch further down.
                if (param.type == 1) {
                    switch (param.opCode) {
                        case 225: {
                            date_param = new UpdateFileOffsetCommand();
                            date_param.opCodeSn = param.opCodeSn;
                            break;
                        } case 226: {
                            // Same null-to-empty rule as family 0, so the InquireUpdateCommand
                            // always holds a non-null payload.
                            byte[] payload = data == null || data.length <= 0 ? new byte[0] : data;
                            DataParam obj = new DataParam(payload, 2);
                            date_param = new InquireUpdateCommand(obj);
                            date_param.opCodeSn = param.opCodeSn;
                            break;
                        } case 227: {
                            date_param = new EnterUpdateModeCommand();
                            date_param.opCodeSn = param.opCodeSn;
                            break;
                        } case 228: {
                            date_param = new InquireCanUpdateCommand();
                            date_param.opCodeSn = param.opCodeSn;
                            break;
                        } case 229: {
                            int offset;
                            int length;
                            // The block request reads a 4-byte offset from bytes 0 to 3 and a
                            // 2-byte length from bytes 4 and 5; anything shorter than 6 bytes
                            // yields offset 0 and length 0.
                            if (data != null && data.length >= 6) {
                                byte[] b = new byte[4];
                                System.arraycopy(data, 0, b, 0, 4);
                                offset = HexFormatter.bytesToInt(b);
                                length = HexFormatter.twoBytesToInt(data[4], data[5]);
                            } else {
                                length = 0;
                                offset = 0;
                            }
                            FirmwareBlockParam obj = new FirmwareBlockParam(offset, length);
                            date_param = new FirmwareBlockCommand(obj);
                            date_param.opCodeSn = param.opCodeSn;
                            break;
                        } case 230: {
                            date_param = new UpdateResultCommand();
                            date_param.opCodeSn = param.opCodeSn;
                            break;
                        } case 231: {
                            // The index is the first byte unsigned, or 0 when there is no payload.
                            int index;
                            if (data != null && data.length > 0) {
                                index = data[0] & 0xff;
                            } else {
                                index = 0;
                            }
                            IndexParam obj = new IndexParam(index, 0);
                            date_param = new IndexCommand(obj);
                            date_param.opCodeSn = param.opCodeSn;
                            break;
                        } case 232: {
                            int first;
                            int second;
                            // Reads two 4-byte integers; 4 to 7 bytes give only the first, and
                            // fewer than 4 give both as 0.
                            if (data != null && data.length >= 4) {
                                byte[] b = new byte[4];
                                System.arraycopy(data, 0, b, 0, 4);
                                first = HexFormatter.bytesToInt(b);
                                if (data.length >= 8) {
                                    // The scratch array b is reused for the second integer, which
                                    // is safe because the first value has already been converted.
                                    System.arraycopy(data, 4, b, 0, 4);
                                    second = HexFormatter.bytesToInt(b);
                                } else {
                                    second = 0;
                                }
                            } else {
                                first = 0;
                                second = 0;
                            }
                            TwoIntParam obj = new TwoIntParam(first);
                            obj.second = second;
                            date_param = new TwoIntCommand(obj);
                            date_param.opCodeSn = param.opCodeSn;
                            break;
                        } default: {
                            break;
                        }
                    }
                } else {
                    // Each reply case builds its own response type and reuses previous only when
                    // it is the command class sent for that same opCode.
                    switch (param.opCode) {
                        case 225: {
                            int length;
                            int offset;
                            // Same offset-then-length layout as the 229 command: 6 bytes such as
                            // 00 00 10 00 02 00 split into the first four bytes and the last two.
                            if (data != null && data.length >= 6) {
                                byte[] b = new byte[4];
                                System.arraycopy(data, 0, b, 0, 4);
                                offset = HexFormatter.bytesToInt(b);
                                length = HexFormatter.twoBytesToInt(data[4], data[5]);
                            } else {
                                offset = 0;
                                length = 0;
                            }

                            UpdateFileOffsetResponse req = new UpdateFileOffsetResponse(2);
                            req.paramData = data;
                            req.updateFileFlagOffset = offset;
                            req.updateFileFlagLen = length;

                            if (previous instanceof UpdateFileOffsetCommand) {
                                date_param = (UpdateFileOffsetCommand) previous;
                            } else {
                                date_param = new UpdateFileOffsetCommand();
                            }
                            date_param.opCodeSn = param.opCodeSn;
                            date_param.status = param.status;
                            date_param.response = req;
                            break;
                        } case 226: {
                            // An empty reply yields -1, which cannot collide with a real unsigned
                            // byte value from 0 to 255.
                            int flag;
                            if (data != null && data.length > 0) {
                                flag = data[0] & 0xff;
                            } else {
                                flag = -1;
                            }

                            InquireUpdateResponse req = new InquireUpdateResponse(2);
                            req.canUpdateFlag = flag;
                            req.paramData = data;

                            if (previous instanceof InquireUpdateCommand) {
                                date_param = (InquireUpdateCommand) previous;
                            } else {
                                DataParam obj = new DataParam(new byte[0], 2);
                                date_param = new InquireUpdateCommand(obj);
                            }
                            date_param.opCodeSn = param.opCodeSn;
                            date_param.status = param.status;
                            date_param.response = req;
                            break;
                        } case 227: {
                            int flag;
                            if (data != null && data.length > 0) {
                                flag = data[0] & 0xff;
                            } else {
                                flag = -1;
                            }

                            EnterUpdateModeResponse req = new EnterUpdateModeResponse(2);
                            req.canUpdateFlag = flag;
                            req.paramData = data;
                            if (previous instanceof EnterUpdateModeCommand) {
                                date_param = (EnterUpdateModeCommand) previous;
                            } else {
                                date_param = new EnterUpdateModeCommand();
                            }
                            date_param.opCodeSn = param.opCodeSn;
                            date_param.status = param.status;
                            date_param.response = req;
                            break;
                        } case 228: {
                            // Unlike the neighbouring cases, an empty payload here gives 0 rather
                            // than -1, so it reads the same as a received zero byte.
                            int flag;
                            if (data != null && data.length > 0) {
                                flag = data[0] & 0xff;
                            } else {
                                flag = 0;
                            }

                            // The response is typed as the base VoiceResponse but built as a
                            // CanUpdateResponse from the flag, so the flag travels through the
                            // constructor instead of a field.
                            VoiceResponse req = new CanUpdateResponse(flag);
                            req.paramData = data;
                            if (previous instanceof InquireCanUpdateCommand) {
                                date_param = (InquireCanUpdateCommand) previous;
                            } else {
                                date_param = new InquireCanUpdateCommand();
                            }
                            date_param.opCodeSn = param.opCodeSn;
                            date_param.status = param.status;
                            date_param.response = req;
                            break;
                        } case 229: {
                            // The block data is never null: a null or empty payload becomes a
                            // zero-length array, while paramData keeps the original reference,
                            // possibly null.
                            byte[] block = data != null && data.length > 0 ? data : new byte[0];
                            FirmwareBlockResponse req = new FirmwareBlockResponse(1);
                            req.paramData = data;
                            req.data = block;
                            if (previous instanceof FirmwareBlockCommand) {
                                date_param = (FirmwareBlockCommand) previous;
                            } else {
                                FirmwareBlockParam obj = new FirmwareBlockParam(0, 0);
                                date_param = new FirmwareBlockCommand(obj);
                            }
                            date_param.opCodeSn = param.opCodeSn;
                            date_param.status = param.status;
                            date_param.response = req;
                            break;
                        } case 230: {
                            // The result is the first byte unsigned, with -1 marking an empty
                            // payload.
                            int result;
                            if (data != null && data.length > 0) {
                                result = data[0] & 0xff;
                            } else {
                                result = -1;
                            }

                            FirmwareUpdateStatusResponse req = new FirmwareUpdateStatusResponse(2);
                            req.result = result;
                            req.paramData = data;
                            if (previous instanceof UpdateResultCommand) {
                                date_param = (UpdateResultCommand) previous;
                            } else {
                                date_param = new UpdateResultCommand();
                            }
                            date_param.opCodeSn = param.opCodeSn;
                            date_param.status = param.status;
                            date_param.response = req;
                            break;
                        } case 231: {
                            // Stored in an IntValueResponse built with 0, unlike the value replies
                            // elsewhere that use 1 or 2.
                            int value;
                            if (data != null && data.length > 0) {
                                value = data[0] & 0xff;
                            } else {
                                value = -1;
                            }

                            IntValueResponse req = new IntValueResponse(0);
                            req.value = value;
                            req.paramData = data;
                            if (previous instanceof IndexCommand) {
                                date_param = (IndexCommand) previous;
                            } else {
                                IndexParam obj = new IndexParam(0, 0);
                                date_param = new IndexCommand(obj);
                            }
                            date_param.opCodeSn = param.opCodeSn;
                            date_param.status = param.status;
                            date_param.response = req;
                            break;
                        } case 232: {
                            // The reply to the two-integer command is passed through undecoded.
                            VoiceResponse req = new VoiceResponse(2);
                            req.paramData = data;
                            if (previous instanceof TwoIntCommand) {
                                date_param = (TwoIntCommand) previous;
                            } else {
                                TwoIntParam obj = new TwoIntParam(0);
                                date_param = new TwoIntCommand(obj);
                            }
                            date_param.opCodeSn = param.opCodeSn;
                            date_param.status = param.status;
                            date_param.response = req;
                            break;
                        } default: {
                            break;
                        }
                    }
                }
                break;
            } case 8: {
                // Family 8 accepts any opCode and, unlike the other families, reads param without
                // a null check.
                boolean isCommand = param.type == 1;
                boolean hasResponse = param.hasResponse == 1;
                byte[] data = param.paramData;
                // type encodes the payload shape: starting at 1 with data and 0 without, then
                // refined below.
                int type;
                if (data != null && data.length > 0) {
                    type = 1;
                } else {
                    type = 0;
                }

                // For a command expecting a response the shape becomes 3 with data or 2 without; a
                // command with no response keeps 1 or 0. For example, hasResponse 1 and a 4-byte
                // payload give 3.
                if (isCommand) {
                    if (hasResponse) {
                        if (type != 0) {
                            type = 3;
                        } else {
                            type = 2;
                        }
                    }
                } else {
                    // A reply with nothing to match against is logged as hex and dropped, leaving
                    // the result null.
                    if (previous == null) {
                        AudioLogger.log(4, "RcspCmdHandler", " unknown data ::::::: " + HexFormatter.toHexString(BtUtils.packetBytes(param)));
                        break;
                    }
                    // a reply keeps the type of the command it answers
                    type = previous.type;
                }

                Ab155xDeviceControl control;
                // Shape 1 carries payload bytes, 2 a parameter response, 3 a payload response, and
                // 0 or any unknown value a bare control object.
                switch (type) {
                    // Reached only for commands without a response that carry data, or replies
                    // whose previous command had shape 1; either way the payload is wrapped with
                    // its sub op code.
                    case 1: {
                        VoiceResponse source = new VoiceResponse(1);
                        source.subOpCode = param.subOpCode;
                        source.paramData = data;
                        control = new BasicCommand(param.opCode, BasicCommand.class.getSimpleName(), source);
                        control.opCodeSn = param.opCodeSn;
                        control.status = param.status;
                        break;
                    }
                    // A command puts its own payload in the parameter; a reply rebuilds the
                    // parameter from the previous command's bytes and puts the reply payload in a
                    // separate response.
                    case 2: {
                        VoiceResponse source = new VoiceResponse(1);
                        source.subOpCode = param.subOpCode;
                        if (isCommand) {
                            source.paramData = data;
                            control = new ParamResponseCommand(param.opCode, ParamResponseCommand.class.getSimpleName(), source);
                        } else {
                            // If the previous command had no param the new parameter's paramData
                            // stays unset, but the reply payload is still attached.
                            VoiceResponse preCmd = previous.param;
                            if (preCmd != null) {
                                source.paramData = preCmd.toBytes();
                            }
                            control = new ParamResponseCommand(param.opCode, ParamResponseCommand.class.getSimpleName(), source);

                            // The response is built with 2, while the parameter wrapper above uses
                            // 1.
                            VoiceResponse sub = new VoiceResponse(2);
                            sub.paramData = param.paramData;
                            sub.subOpCode = param.subOpCode;
                            control.response = sub;
                        }
                        control.opCodeSn = param.opCodeSn;
                        control.status = param.status;
                        break;
                    }
                    // The command carries no parameter here; only a reply attaches a response with
                    // the received payload and sub op code.
                    case 3: {
                        control = new PayloadResponseCommand(param.opCode, PayloadResponseCommand.class.getSimpleName(), 3);
                        if (!isCommand) {
                            VoiceResponse sub = new VoiceResponse(2);
                            sub.paramData = param.paramData;
                            sub.subOpCode = param.subOpCode;
                            control.response = sub;
                        }
                        control.opCodeSn = param.opCodeSn;
                        control.status = param.status;
                        break;
                    }
                    // Covers shape 0, a command with no payload and no response, and any reply
                    // whose previous type is outside 1 to 3.
                    default: {
                        control = new Ab155xDeviceControl(param.opCode, Ab155xDeviceControl.class.getSimpleName(), 0);
                        control.opCodeSn = param.opCodeSn;
                        control.status = param.status;
                        break;
                    }
                }
                date_param = control;
                break;
            } case 9: {
                // Family 9 accepts only opCode 209 and reads a single 2-byte value.
                if (param != null && param.opCode == 209) {
                    byte[] data = param.paramData;
                    if (param.type == 1) {
                        // Fewer than 2 bytes fall back to 530, the same value the reply branch and
                        // the placeholder command start from.
                        int value = data != null && data.length >= 2 ? HexFormatter.twoBytesToInt(data[0], data[1]) : 530;
                        ValueParam obj = new ValueParam(value);
                        date_param = new ValueCommand(obj);
                        date_param.opCodeSn = param.opCodeSn;
                    } else {
                        // The response value starts at 530 and is overwritten only when at least 2
                        // bytes arrive.
                        GenericResponse req = new GenericResponse(2);
                        req.value = 530;
                        req.paramData = data;
                        if (data != null && data.length >= 2) {
                            req.value = HexFormatter.twoBytesToInt(data[0], data[1]);
                        }
                        if (previous instanceof ValueCommand) {
                            date_param = (ValueCommand) previous;
                        } else {
                            ValueParam obj = new ValueParam(530);
                            date_param = new ValueCommand(obj);
                        }
                        date_param.opCodeSn = param.opCodeSn;
                        date_param.status = param.status;
                        date_param.response = req;
                    }
                }
                break;
            }
            default: {
                // The catch-all family handles opCodes 194, 195 and 196; a reply with opCode 194
                // matches neither reply branch below, so it returns null.
                if (param != null && (param.opCode == 194 || param.opCode == 195 || param.opCode == 196)) {
                    byte[] data = param.paramData;
                    if (param.type == 1) {
                        switch (param.opCode) {
                            case 194: {
                                ConfigInfo info = new ConfigInfo(1);
                                // The full layout needs 18 bytes; a shorter payload leaves every
                                // field as the ConfigInfo constructor set it, yet the command is
                                // still built.
                                if (data != null && data.length >= 18) {
                                    byte[] b = new byte[2];
                                    System.arraycopy(data, 0, b, 0, 2);
                                    // Three 2-byte identifiers sit back to back at offsets 0, 2
                                    // and 4, copied through the same 2-byte scratch array.
                                    int firstId = HexFormatter.twoBytesToInt(b[0], b[1]);
                                    System.arraycopy(data, 2, b, 0, 2);
                                    int secondId = HexFormatter.twoBytesToInt(b[0], b[1]);
                                    System.arraycopy(data, 4, b, 0, 2);
                                    int thirdId = HexFormatter.twoBytesToInt(b[0], b[1]);
                                    byte version = data[6];
                                    // Splits byte 6 into nibbles with masks so sign extension
                                    // cannot leak in: 0x23 gives high 2 and low 3, and 0xA1 gives
                                    // 10 and 1.
                                    int versionHigh = version >> 4 & 0xf;
                                    int versionLow = version & 0xf;
                                    byte[] addressBytes = new byte[6];
                                    System.arraycopy(data, 7, addressBytes, 0, 6);
                                    // Bytes 7 to 12 form the six address bytes and byte 13 the
                                    // state, masked to 0-255.
                                    String address = BtUtils.toAddress(addressBytes);
                                    int state = data[13] & 0xff;
                                    // each of the next three bytes: bit 7 is a flag, bits 0-6 a level
                                    byte first = data[14];
                                    // The arithmetic shift of a negative byte fills with ones, but
                                    // masking with 1 keeps only the top bit: 0x85 gives enabled 1
                                    // and level 5, and 0x05 gives 0 and 5.
                                    int firstEnabled = first >> 7 & 1;
                                    int firstLevel = first & 0x7f;
                                    byte second = data[15];
                                    int secondEnabled = second >> 7 & 1;
                                    int secondLevel = second & 0x7f;
                                    byte third = data[16];
                                    int thirdEnabled = third >> 7 & 1;
                                    int thirdLevel = third & 0x7f;
                                    byte last = data[17];
                                    info.firstId = firstId;
                                    info.secondId = secondId;
                                    info.thirdId = thirdId;
                                    info.versionHigh = versionHigh;
                                    info.versionLow = versionLow;
                                    info.address = address;
                                    info.state = state;
                                    info.firstEnabled = firstEnabled == 1;
                                    info.firstLevel = firstLevel;
                                    info.secondEnabled = secondEnabled == 1;
                                    info.secondLevel = secondLevel;
                                    info.thirdEnabled = thirdEnabled == 1;
                                    info.thirdLevel = thirdLevel;
                                    // The final byte is stored unsigned, so 0xFF becomes 255.
                                    info.lastValue = 0xff & last;
                                }
                                ConfigInfoCommand control1 = new ConfigInfoCommand(194, ConfigInfoCommand.class.getSimpleName(), info);
                                control1.opCodeSn = param.opCodeSn;
                                date_param = control1;
                                break;
                            } case 195: {
                                // The setting action and the switch index are both the first
                                // unsigned byte, defaulting to 0 when absent; the IndexParam
                                // second arguments 2 and 1 keep the two commands apart.
                                int action = 0;
                                if (data != null && data.length > 0) {
                                    action = data[0] & 0xff;
                                }
                                IndexParam obj = new IndexParam(action, 2);
                                date_param = new ConfigSettingCommand(obj);
                                date_param.opCodeSn = param.opCodeSn;
                                break;
                            } case 196: {
                                int index = 0;
                                if (data != null && data.length > 0) {
                                    index = data[0] & 0xff;
                                }
                                IndexParam obj = new IndexParam(index, 1);
                                date_param = new SwitchConfigCommand(obj);
                                date_param.opCodeSn = param.opCodeSn;
                                break;
                            } default: {
                                break;
                            }
                        }
                    } else if (param.opCode == 195) {
                        // An empty reply is marked with -1, distinct from any real byte value.
                        int action;
                        if (data != null && data.length > 0) {
                            action = data[0] & 0xff;
                        } else {
                            action = -1;
                        }

                        // When previous is not a ConfigSettingCommand, a placeholder with index 0
                        // and the same second argument 2 carries the response.
                        IntValueResponse obj1 = new IntValueResponse(1);
                        obj1.value = action;
                        obj1.paramData = data;
                        if (previous instanceof ConfigSettingCommand) {
                            date_param = (ConfigSettingCommand) previous;
                        } else {
                            IndexParam obj = new IndexParam(0, 2);
                            date_param = new ConfigSettingCommand(obj);
                        }
                        date_param.opCodeSn = param.opCodeSn;
                        date_param.status = param.status;
                        date_param.response = obj1;
                    } else if (param.opCode == 196) {
                        // The switch reply is stored raw; only a matching SwitchConfigCommand
                        // previous is reused.
                        VoiceResponse sub = new VoiceResponse(2);
                        sub.paramData = data;

                        if (previous instanceof SwitchConfigCommand) {
                            date_param = (SwitchConfigCommand) previous;
                        } else {
                            IndexParam info = new IndexParam(0, 1);
                            date_param = new SwitchConfigCommand(info);
                        }
                        date_param.opCodeSn = param.opCodeSn;
                        date_param.status = param.status;
                        date_param.response = sub;
                    }
                }
                break;
            }
        }
        // The single exit for every family, so a null here always means no branch produced an
        // object.
        return date_param;
    }

    // Entries are laid out as [length][type][length - 1 bytes of value].
    private static void parseTargetInfo(DeviceInfo req, byte[] data) {
        // Each entry takes entryLen + 1 bytes, because entryLen counts the type byte plus the
        // value. For example, data 03 00 23 05 ... holds an entry of length 3, type 0, value 00
        // 23, and the next entry starts at offset 4.
        int length = data.length;
        int offset = 0;
        // Loops until one of the break checks stops it; every path either advances offset or
        // breaks, so the walk ends.
        while (true) {
            int valueStart = offset + 2;
            // A normal finish: fewer than two bytes remain for a length and type, so the filled
            // DeviceInfo is logged and parsing stops.
            if (valueStart > length) {
                AudioLogger.info("ParseHelper", "parseTargetInfo", "" + req);
                break;
            }
            int entryLen = data[offset] & 0xff;
            // A zero length, or one at least as large as the whole buffer, ends parsing and keeps
            // the fields already set.
            if (entryLen <= 0 || entryLen >= length) {
                AudioLogger.warn("ParseHelper", "parseTargetInfo",
                        String.format(Locale.ENGLISH, "data length[%d] over paramDataLen[%d], cast away", entryLen, length));
                break;
            }
            int type = data[offset + 1] & 0xff;
            // The value excludes the type byte, so an entry of length 1 has an empty value.
            int valueLen = entryLen - 1;
            byte[] value = new byte[valueLen];
            // The value array is allocated before this check; it is used only when the value is
            // non-empty and fits inside the buffer.
            if (valueLen <= 0 || valueLen + offset + 2 > length) {
                // An empty value skips just the length and type bytes and moves on to the next
                // entry instead of aborting.
                if (valueLen == 0) {
                    AudioLogger.error("ParseHelper", "parseTargetInfo", "dataBuf is empty.");
                    offset = valueStart;
                    continue;
                }
                // A value running past the buffer's end aborts the walk, and fields parsed from
                // earlier entries are kept.
                AudioLogger.error("ParseHelper", "parseTargetInfo", "over limit.");
                break;
            }
            System.arraycopy(data, valueStart, value, 0, valueLen);
            // Moves past the length byte plus entryLen bytes: an entry at offset 4 with length 5
            // puts the next one at 10.
            offset = entryLen + 1 + offset;
            AudioLogger.debug("ParseHelper", "parseTargetInfo",
                    "type= " + type + "\t data=" + HexFormatter.bytesToHexString(value, valueLen));

            // Unknown types, including 3, 15, 18 and 20 to 30, are skipped silently; each case
            // reads only as many bytes as its length checks allow, and value[0] always exists
            // because empty values were skipped above.
            switch (type) {
                case 0: {
                    byte version = value[0];
                    // The byte's two nibbles form the protocol version, so 0x12 becomes "V_1.2".
                    req.protocolVersion = "V_" + (version >> 4 & 0xf) + "." + (version & 0xf);
                    break;
                }
                case 1: {
                    // Needs at least 3 bytes; the second and third are stored without the 0xff
                    // mask, so they keep the byte's sign.
                    if (valueLen >= 3) {
                        req.firstSetting = value[0] & 0xff;
                        req.secondSetting = value[1];
                        req.thirdSetting = value[2];
                        // The fifth setting is read from byte 4 only when at least 5 bytes exist,
                        // so byte 3 is never read and a short entry leaves the default 30.
                        if (valueLen > 4) {
                            req.fifthSetting = value[4] & 0xff;
                        }
                    }
                    break;
                }
                case 2: {
                    // Bytes 0 to 5 form the address; the flag and mode bytes follow only in
                    // entries of 8 or more bytes, otherwise they keep the defaults of 0.
                    if (valueLen >= 6) {
                        byte[] addressBytes = new byte[6];
                        System.arraycopy(value, 0, addressBytes, 0, 6);
                        req.address = BtUtils.toAddress(addressBytes);
                        if (valueLen >= 8) {
                            byte flag = value[6];
                            byte mode = value[7];
                            req.addressFlag = flag;
                            req.addressMode = mode;
                        }
                    }
                    break;
                }
                case 4: {
                    // A 4-byte identifier followed by one flag byte; shorter entries are ignored
                    // completely.
                    if (valueLen >= 5) {
                        byte[] b = new byte[4];
                        System.arraycopy(value, 0, b, 0, 4);
                        req.combinedId = HexFormatter.bytesToInt(b);
                        req.combinedFlag = value[4];
                    }
                    break;
                }
                case 5: {
                    if (valueLen >= 2) {
                        int code = HexFormatter.twoBytesToInt(value[0], value[1]);
                        String name = "V_" + (code >> 12 & 0xf) + "."
                                + (code >> 8 & 0xf) + "." + (code >> 4 & 0xf)
                                + "." + (code & 0xf);
                        req.versionCode = code;
                        req.versionName = name;
                    }
                    break;
                }
                case 6: {
                    // Type 6, like 14, keeps only the first byte unsigned and ignores any extra
                    // bytes.
                    req.sdkType = value[0] & 0xff;
                    break;
                }
                case 7: {
                    // A 2-byte value is packed binary, while any other length is treated as
                    // version text.
                    if (valueLen == 2) {
                        // each byte holds two 4-bit version parts
                        byte high = value[0];
                        byte[] highBits = new byte[8];
                        // Fills the array from index 7 down, storing the lowest bit at index 7 and
                        // the highest at index 0, so the array reads most significant bit first;
                        // shifting a signed byte still exposes original bits 0 to 7 in turn.
                        for (int i = 7; i >= 0; i--) {
                            highBits[i] = (byte) (high & 1);
                            high >>= 1;
                        }
                        byte low = value[1];
                        byte[] lowBits = new byte[8];
                        for (int i = 7; i >= 0; i--) {
                            lowBits[i] = (byte) (low & 1);
                            low >>= 1;
                        }
                        // The same 8-entry array is reused for all four parts; its first four
                        // entries are never written and stay zero, so each toInt call sees one
                        // nibble's bits in the last four entries.
                        byte[] bits = new byte[8];
                        System.arraycopy(highBits, 0, bits, 4, 4);
                        int part1 = BtUtils.toInt(bits);
                        System.arraycopy(highBits, 4, bits, 4, 4);
                        int part2 = BtUtils.toInt(bits);
                        System.arraycopy(lowBits, 0, bits, 4, 4);
                        int part3 = BtUtils.toInt(bits);
                        System.arraycopy(lowBits, 4, bits, 4, 4);
                        req.secondVersionName = part1 + "." + part2 + "." + part3 + "."
                                + BtUtils.toInt(bits);
                        // The code keeps both raw bytes as one 2-byte value, independent of the
                        // dotted name built above.
                        req.secondVersionCode = HexFormatter.twoBytesToInt(value[0], value[1]);
                    } else {
                        req.secondVersionName = new String(value).replace("V", "").replace("v", "");
                        char[] digits = req.secondVersionName.replace(".", "").toCharArray();
                        if (digits.length >= 4) {
                            req.secondVersionCode = HexFormatter.twoBytesToInt(HexFormatter.hexCharsToByte(digits[0], digits[1]),
                                    HexFormatter.hexCharsToByte(digits[2], digits[3]));
                        }
                    }
                    break;
                }
                case 8: {
                    // Each flag counts as true only when its byte is exactly 1, so 2 or 0xFF read
                    // as false; the later bytes are optional.
                    req.directUpgrade = (value[0] & 0xff) == 1;
                    if (valueLen >= 2) {
                        req.newProtocolUpgrade = (value[1] & 0xff) == 1;
                    }
                    if (valueLen >= 3) {
                        req.flagValue = value[2] & 0xff;
                    }
                    break;
                }
                case 9: {
                    // Three optional status bytes, each read unsigned and only when the entry is
                    // long enough.
                    req.mandatoryUpgrade = value[0] & 0xff;
                    if (valueLen >= 2) {
                        req.upgradeRequested = value[1] & 0xff;
                    }
                    if (valueLen >= 3) {
                        req.thirdStatus = value[2] & 0xff;
                    }
                    break;
                }
                case 10: {
                    // Needs at least two 2-byte sizes; the third size falls back to the first when
                    // the entry has only 4 or 5 bytes.
                    if (valueLen >= 4) {
                        req.firstSize = HexFormatter.twoBytesToInt(value[0], value[1]);
                        req.secondSize = HexFormatter.twoBytesToInt(value[2], value[3]);
                        if (valueLen >= 6) {
                            req.thirdSize = HexFormatter.twoBytesToInt(value[4], value[5]);
                        } else {
                            req.thirdSize = req.firstSize;
                        }
                    }
                    break;
                }
                // Types 11, 12, 16 and 31 decode their bytes as text with the platform default
                // charset; for 11 and 12 a decoding failure stores null.
                case 11: {
                    String name;
                    try {
                        name = new String(value);
                    } catch (Exception e) {
                        e.printStackTrace();
                        name = null;
                    }
                    req.firstName = name;
                    break;
                }
                case 12: {
                    String name;
                    try {
                        name = new String(value);
                    } catch (Exception e) {
                        e.printStackTrace();
                        name = null;
                    }
                    req.secondName = name;
                    break;
                }
                case 13: {
                    if (valueLen >= 2) {
                        // A positive first size sets both lengths. If the second size is also
                        // positive the two swap roles: 10 then 20 gives firstLength 20 and
                        // secondLength 10, and 0 then 20 gives firstLength 20 and secondLength 0.
                        int first = HexFormatter.twoBytesToInt(value[0], value[1]);
                        if (first > 0) {
                            req.firstLength = first;
                            req.secondLength = first;
                        }
                        if (valueLen >= 4) {
                            int second = HexFormatter.twoBytesToInt(value[2], value[3]);
                            if (second > 0) {
                                req.secondLength = first;
                                req.firstLength = second;
                            }
                        }
                    }
                    break;
                }
                case 14: {
                    req.extraValue = value[0] & 0xff;
                    break;
                }
                case 16: {
                    try {
                        req.name = new String(value);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case 17: {
                    // The paired flag is the first byte equal to 1; the six address bytes after it
                    // are read only when at least 7 bytes are present.
                    req.pairedFlag = value[0] == 1;
                    if (valueLen > 6) {
                        byte[] addressBytes = new byte[6];
                        System.arraycopy(value, 1, addressBytes, 0, 6);
                        req.pairedAddress = BtUtils.toAddress(addressBytes);
                    }
                    break;
                }
                case 19: {
                    // Bit 0 of the first byte sets needsQuery and bit 1 sets secondBit; the other
                    // bits are ignored.
                    byte bits = value[0];
                    req.needsQuery = (bits & 1) == 1;
                    req.secondBit = (bits >> 1 & 1) == 1;
                    break;
                }
                case 31: {
                    try {
                        req.customName = new String(value);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }
}
