/*
 * Feeds hand-built ConnectParam packets to RcspParser and checks the decoded objects. A reply
 * passed with a pending command comes back as that same object, with the response and sequence
 * number filled in. A device request passed with no pending command comes back as a new command
 * object.
 */
package app.telvavio.parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import command.ClassicConnector;
import command.FirmwareBlockCommand;
import command.UpdateFileOffsetCommand;

import firmware.response.DeviceInfo;
import firmware.response.UpdateFileOffsetResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import packet.Ab155xDeviceControl;
import packet.ConnectParam;

import param.FirmwareBlockParam;
import param.TargetInfoParam;

@RunWith(RobolectricTestRunner.class)
public class RcspParserTest {

    /**
     * Builds a packet from an opcode, a type, a sequence number and raw param bytes, leaving other
     * fields at their defaults.
     */
    private static ConnectParam packet(int opCode, int type, int sn, byte[] data) {
        ConnectParam p = new ConnectParam();
        p.opCode = opCode;
        p.type = type;
        p.opCodeSn = sn;
        p.paramData = data;
        return p;
    }

    @Test
    public void otaTargetInfoReplySkipsUnknownTypesAndFillsTheUpgradeFlags() {
        ClassicConnector pending = new ClassicConnector(new TargetInfoParam(-1));
        // Each entry is length, type, value, where the length counts the type byte, so 3, 9, 1, 0
        // is type 9 with the value bytes 1 and 0.
        byte[] tlvs = {
                2, 6, 2,          // sdk type
                3, 0x15, 7, 7,    // unknown type: skipped
                3, 9, 1, 0,       // mandatory upgrade, no request
                2, 19, 1};        // feature bits: MD5 supported
        // Opcode 3 with type 0 and a pending command is taken as a reply.
        Ab155xDeviceControl got = new RcspParser(5).parseCommand(packet(3, 0, 4, tlvs), pending);
        assertSame(pending, got);
        assertEquals(4, got.opCodeSn);
        DeviceInfo info = (DeviceInfo) got.response;
        assertEquals(2, info.sdkType);
        assertEquals(1, info.mandatoryUpgrade);
        assertEquals(0, info.upgradeRequested);
        assertTrue(info.needsQuery);
    }

    @Test
    public void updateOffsetReplyAndBlockRequestAreDecoded() {
        RcspParser parser = new RcspParser(7);
        Ab155xDeviceControl reply = parser.parseCommand(packet(0xE1, 0, 1, new byte[]{0, 0, 0x12, 0x34, 0, 0x20}),
                new UpdateFileOffsetCommand());
        UpdateFileOffsetResponse offset = (UpdateFileOffsetResponse) reply.response;
        // The first four bytes 0, 0, 0x12, 0x34 read big-endian give offset 0x1234, and the last
        // two, 0x00, 0x20, give length 0x20.
        assertEquals(0x1234, offset.updateFileFlagOffset);
        assertEquals(0x20, offset.updateFileFlagLen);

        // Opcode 0xE5 with type 1 and no pending command is decoded as a new FirmwareBlockCommand.
        Ab155xDeviceControl request = parser.parseCommand(packet(0xE5, 1, 9, new byte[]{0, 1, 0, 0, 0x02, 0x00}), null);
        FirmwareBlockParam block = (FirmwareBlockParam) ((FirmwareBlockCommand) request).param;
        // Bytes 0, 1, 0, 0 read big-endian give offset 0x10000, and 0x02, 0x00 give length 0x200.
        assertEquals(0x10000, block.offset);
        assertEquals(0x200, block.length);
        assertEquals(9, request.opCodeSn);
    }
}
