package com.jieli.bluetooth.utils;

import app.request.MultiPayloadRequest;

import command.DataParam;
import command.MultiPayloadParam;
import command.TaggedDataParam;
import command.TimeArgs;

import device.command.Command3;
import device.command.Command7;
import device.command.Command8;

import frame.BytePayload;

import java.util.ArrayList;
import java.util.List;

import transfer.DataCommand;

import voice.TlvEntry;

/**
 * Builds the RCSP commands the app sends: target info (opcode 3), system info of the public
 * function (opcode 7, mask bit n asks for attribute n), the EQ attribute read and write (opcodes 7
 * and 8), the custom data command (0xFF) and the path data of the file browser (opcode 12).
 */
public final class CommandBuilder {
    /** Function code of the public system information. */
    public static final byte FUNCTION_PUBLIC = (byte) 0xFF;
    /** Attribute holding the EQ mode followed by one signed gain byte per band. */
    public static final byte ATTR_EQ = 4;

    private CommandBuilder() {
    }

    public static Command3 buildGetTargetInfoCmd(int mask) {
        return new Command3(new TimeArgs(mask));
    }

    public static Command7 buildGetPublicSysInfoCmd(int mask) {
        return new Command7(new TimeArgs(FUNCTION_PUBLIC, mask));
    }

    public static Command7 buildGetDeviceInfoCmd(int mask) {
        return buildGetPublicSysInfoCmd(mask);
    }

    public static Command7 buildGetEqPresetAndEqValueCmd() {
        return buildGetPublicSysInfoCmd(1 << ATTR_EQ);
    }

    /**
     * Sets the EQ attribute: the mode, then (when the band count is dynamic) the count, then the
     * gains.
     */
    public static Command8 buildSetEqValueCmd(boolean dynamic, byte mode, byte[] gains) {
        int head = dynamic ? 2 : 1;
        byte[] value = new byte[head + gains.length];
        value[0] = mode;
        if (dynamic) {
            value[1] = (byte) gains.length;
        }
        System.arraycopy(gains, 0, value, head, gains.length);
        List<TlvEntry> attrs = new ArrayList<>();
        attrs.add(new TlvEntry(ATTR_EQ, value));
        return new Command8(new TaggedDataParam(FUNCTION_PUBLIC, attrs, 0));
    }

    /** The custom command with the app's own frame; the device answers it. */
    public static DataCommand buildCustomCmd(byte[] data) {
        return new DataCommand(2, new DataParam(data));
    }

    public static MultiPayloadRequest buildSendPathDataCmd(BytePayload pathData) {
        return new MultiPayloadRequest(new MultiPayloadParam(pathData == null ? new BytePayload() : pathData, 0));
    }
}
