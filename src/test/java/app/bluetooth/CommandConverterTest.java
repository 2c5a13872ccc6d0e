/*
 * Checks CommandConverter in both directions: building wire packets from commands, and turning
 * parsed reply packets back into the pending commands that asked for them, with typed payloads.
 * Each reply test registers the command in DeviceSessionRegistry under a key of device, opCode and
 * sequence. It then serializes a reply with RcspPacket.toBytes and passes those bytes through
 * RcspPacket.parse before conversion, so framing and matching are tested together. A reply with no
 * registered command converts to null, and the OTA test runs the other way, parsing a device
 * request and framing the answer.
 */
package app.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.jieli.bluetooth.utils.CommandBuilder;

import command.FirmwareBlockCommand;

import device.command.Command3;
import device.command.Command7;

import java.io.ByteArrayOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import packet.Ab155xDeviceControl;

import param.FirmwareBlockParam;

import response.AttrResponse;
import response.BodyPayload;
import response.ChipInfo;

import transfer.DataCommand;

import voice.BaseCommand;
import voice.RcspPacket;
import voice.VoiceResponse;

@RunWith(RobolectricTestRunner.class)
public class CommandConverterTest {
    private final BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");

    /** Sends cmd as the dispatcher does and hands the device's reply back through the frame parser. */
    private BaseCommand exchange(BaseCommand cmd, int sn, int status, int tag, byte[] replyData) {
        // The reply below copies this sequence and opCode, which must match the registry key for
        // the converter to find the pending command.
        cmd.sequence = sn;
        DeviceSessionRegistry.getInstance().sessions.put(DeviceSessionRegistry.keyFor(device, cmd.opCode, sn), cmd);
        RcspPacket reply = new RcspPacket();
        reply.opCode = cmd.opCode;
        reply.sequence = sn;
        reply.status = status;
        reply.responseCmd = tag;
        reply.data = replyData;
        // Parsing the serialized reply is expected to give exactly one packet.
        List<RcspPacket> got = RcspPacket.parse(new ByteArrayOutputStream(), reply.toBytes());
        assertEquals(1, got.size());
        return CommandConverter.toCommand(device, got.get(0));
    }

    @Test
    public void customCommandIsFramedWithTagAndItsReplyCompletesThePendingCommand() {
        DataCommand cmd = CommandBuilder.buildCustomCmd(new byte[]{1, 2, 3});
        cmd.sequence = 5;
        // The whole frame is compared byte by byte, so any change to the header, length or trailer
        // layout fails here.
        byte[] frame = CommandConverter.toPacket(cmd, 1).toBytes();
        assertArrayEquals(new byte[]{(byte) 0xFE, (byte) 0xDC, (byte) 0xBA, (byte) 0xC0, (byte) 0xFF, 0, 5, 5, 0, 1, 2, 3,
                (byte) 0xEF}, frame);

        // The converter answers with the same command object that was registered, now carrying the
        // reply's status and payload.
        BaseCommand answered = exchange(cmd, 5, 0, 0, new byte[]{9, 8});
        assertSame(cmd, answered);
        assertEquals(0, answered.status);
        BodyPayload payload = (BodyPayload) answered.payload;
        assertArrayEquals(new byte[]{9, 8}, (byte[]) payload.body);
        // body holds only the reply data, while data is expected to have one 0 byte in front of
        // it.
        assertArrayEquals(new byte[]{0, 9, 8}, payload.data);
    }

    @Test
    public void targetInfoWalkFillsEntriesAndStopsAtAnUnknownType() {
        Command3 cmd = CommandBuilder.buildGetTargetInfoCmd(-1);
        // The -1 mask is written as four bytes, which in two's complement are all 0xFF.
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF}, CommandConverter.toPacket(cmd, 1).data);
        byte[] tlvs = {
                7, 2, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66,    // EDR address
                2, 6, 2,                                     // sdk type
                7, 10, 0x05, (byte) 0xD6, 0x00, 0x10, 0x00, 0x01, // vid, pid, uid
                2, 15, 0,                                    // unknown type: the walk ends
                2, 6, 4};
        // Walk trace: the address, sdk type 2 and the vid/pid/uid entries are read, and the
        // type-15 entry stops the walk, so the last entry never overwrites sdkType with 4.
        BaseCommand answered = exchange(cmd, 9, 0, -1, tlvs);
        ChipInfo info = (ChipInfo) answered.payload;
        assertEquals("11:22:33:44:55:66", info.edrAddress);
        assertEquals(2, info.sdkType);
        assertEquals(0x05D6, info.vid);
        assertEquals(0x10, info.pid);
        assertEquals(1, info.uid);
    }

    @Test
    public void eqReadReplyGivesTheEqAttribute() {
        Command7 cmd = CommandBuilder.buildGetEqPresetAndEqValueCmd();
        assertArrayEquals(new byte[]{(byte) 0xFF, 0, 0, 0, 0x10}, CommandConverter.toPacket(cmd, 1).data);
        // In the reply, 0xFF is the op, and the next byte 4 is the length of one attribute: the
        // tag 4 plus the three value bytes 6, 3, -2.
        BaseCommand answered = exchange(cmd, 3, 0, -1, new byte[]{(byte) 0xFF, 4, 4, 6, 3, -2});
        AttrResponse attrs = (AttrResponse) answered.payload;
        assertEquals((byte) 0xFF, attrs.op);
        assertEquals(4, attrs.attrs.get(0).tag);
        assertArrayEquals(new byte[]{6, 3, -2}, attrs.attrs.get(0).value);
    }

    @Test
    public void eqSettingIsOneEqAttributeOfThePublicFunction() {
        byte[] gains = {3, -2, 0};
        // Without the flag, the attribute is tag 4, then 6 and the gains, with length 5. With the
        // flag, a 3 equal to the number of gains is inserted before them, and the length becomes
        // 6.
        assertArrayEquals(new byte[]{(byte) 0xFF, 5, 4, 6, 3, -2, 0},
                CommandConverter.toPacket(CommandBuilder.buildSetEqValueCmd(false, (byte) 6, gains), 1).data);
        assertArrayEquals(new byte[]{(byte) 0xFF, 6, 4, 6, 3, 3, -2, 0},
                CommandConverter.toPacket(CommandBuilder.buildSetEqValueCmd(true, (byte) 6, gains), 1).data);
    }

    @Test
    public void replyWithoutPendingGenericCommandIsDropped() {
        RcspPacket reply = new RcspPacket();
        reply.opCode = 0x70;
        reply.sequence = 77;
        reply.data = new byte[]{1};
        // Sequence 77 has no registered command, so the reply is dropped as null instead of
        // producing a command.
        assertNull(CommandConverter.toCommand(device, reply));
    }

    @Test
    public void otaBlockRequestIsParsedAndAnsweredWithTheBlock() {
        RcspPacket request = new RcspPacket();
        request.type = 1;
        request.needResponse = 1;
        request.opCode = 0xE5;
        request.sequence = 12;
        // The six data bytes are expected to give offset 0x0100 from the first four and length 4
        // from the last two.
        request.data = new byte[]{0, 0, 0x01, 0x00, 0, 4};
        Ab155xDeviceControl cmd = CommandConverter.toOtaCommand(
                RcspPacket.parse(new ByteArrayOutputStream(), request.toBytes()).get(0), null);
        FirmwareBlockParam block = (FirmwareBlockParam) ((FirmwareBlockCommand) cmd).param;
        assertEquals(0x100, block.offset);
        assertEquals(4, block.length);

        // The answer's data is taken from the response's paramData.
        cmd.response = new VoiceResponse(2);
        cmd.response.paramData = new byte[]{7, 7, 7, 7};
        // The framed answer keeps the request's opCode 0xE5 and sequence 12, with type 0.
        RcspPacket answer = RcspPacket.parse(new ByteArrayOutputStream(), CommandConverter.toPacket(cmd, 0).toBytes()).get(0);
        assertEquals(0, answer.type);
        assertEquals(0xE5, answer.opCode);
        assertEquals(12, answer.sequence);
        assertArrayEquals(new byte[]{7, 7, 7, 7}, answer.data);
    }
}
