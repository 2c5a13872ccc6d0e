/*
 * Builds a device-info request and turns its reply into two text fields that are reported through
 * the listener manager. enqueueRequest puts a four-byte payload on the shared queue and files the
 * same packet in pending under tag. onResponse later looks that packet up by tag, marks it Success
 * or NotSend, and sets the done and result fields inherited from BaseRequest. The variant chosen
 * at construction selects the plain or the AckPacket form, and the handlers need a packet already
 * stored under tag.
 */
package app.keymap;

import packet.ack.AckPacket;
import app.callback.MmiManager;
import log.LogUtil;
import packet.Packet;
import packet.PacketStatus;
import role.DeviceRole2;
import util.ByteUtils;

import java.util.Arrays;

public final class DeviceInfoRequest extends BaseRequest {
    /**
     * Passed unchanged to notifyFwInfo with the two decoded strings; it is not set in this class,
     * so listeners receive whatever it holds when the reply arrives.
     */
    public DeviceRole2 role;
    /**
     * Encoded as the first two bytes of the request payload, so it must be set before
     * enqueueRequest runs.
     */
    public int index;
    /**
     * A value of 0 sends a plain Packet and parses the reply with handleGetDeviceInfo; any other
     * value uses the AckPacket form and handleGetDeviceInfoAck.
     */
    public final int variant;

    public DeviceInfoRequest(MmiManager manager, int variant) {
        super(manager);
        this.variant = variant;
    }

    @Override
    public final void onResponse(int eventCode, byte[] vendData, byte lrFlag, int phase) {
        switch (variant) {
            case 0:
                handleGetDeviceInfo(eventCode, vendData, lrFlag);
                break;
            default:
                handleGetDeviceInfoAck(eventCode, vendData, lrFlag);
                break;
        }
    }

    private void handleGetDeviceInfo(int eventCode, byte[] vendData, byte lrFlag) {
        // A reply shorter than four bytes has no length field at bytes 2 and 3, so the packet is
        // marked NotSend and the request fails with result -1.
        if (vendData.length < 4) {
            Packet shortWaiter = pending.get(tag);
            shortWaiter.status = PacketStatus.NotSend;
            done = false;
            result = -1;
            return;
        }
        // Bytes 2 and 3 form the 16-bit payload length, and the check below requires it to be
        // exactly 44.
        short payloadLength = ByteUtils.toShort(vendData[3], vendData[2]);
        LogUtil.logValue("resp length: ", payloadLength, logger, tag);
        Packet waiter = pending.get(tag);
        // Example: a 48-byte reply that declares length 44 yields bytes 8 to 27 and bytes 28 to 47
        // as two 20-byte fields. A shorter array or any other length fails with result -1.
        if (payloadLength == 44 && vendData.length >= 48) {
            if (payloadLength > 40) {
                byte[] slogz = Arrays.copyOfRange(vendData, 8, 28);
                byte[] rodata = Arrays.copyOfRange(vendData, 28, 48);

                String slogzStr = ByteUtils.bytesToString(slogz);
                String rodataStr = ByteUtils.bytesToString(rodata);
                done = true;
                result = 0;
                waiter.status = PacketStatus.Success;
                listenerManager.notifyFwInfo(role, slogzStr, rodataStr);
            } else {
                waiter.status = PacketStatus.NotSend;
            }
        } else {
            waiter.status = PacketStatus.NotSend;
            done = false;
            result = -1;
        }
    }

    /**
     * Applies the same parsing and the same outcomes as handleGetDeviceInfo to the reply to the
     * AckPacket form.
     */
    private void handleGetDeviceInfoAck(int eventCode, byte[] vendData, byte lrFlag) {
        if (vendData.length < 4) {
            Packet shortWaiter = pending.get(tag);
            shortWaiter.status = PacketStatus.NotSend;
            done = false;
            result = -1;
            return;
        }
        short payloadLength = ByteUtils.toShort(vendData[3], vendData[2]);
        LogUtil.logValue("resp length: ", payloadLength, logger, tag);
        Packet waiter = pending.get(tag);
        if (payloadLength == 44 && vendData.length >= 48) {
            if (payloadLength > 40) {
                byte[] slogz = Arrays.copyOfRange(vendData, 8, 28);
                byte[] rodata = Arrays.copyOfRange(vendData, 28, 48);

                String slogzStr = ByteUtils.bytesToString(slogz);
                String rodataStr = ByteUtils.bytesToString(rodata);
                done = true;
                result = 0;
                waiter.status = PacketStatus.Success;
                listenerManager.notifyFwInfo(role, slogzStr, rodataStr);
            } else {
                waiter.status = PacketStatus.NotSend;
            }
        } else {
            waiter.status = PacketStatus.NotSend;
            done = false;
            result = -1;
        }
    }

    @Override
    public final void enqueueRequest() {
        switch (variant) {
            case 0:

                byte[] getDeviceInfo = ByteUtils.toBytes((short) index);
                // The plain form also records commandId and packetType on this request itself.
                commandId = 2560;
                packetType = 91;
                Packet packet = new Packet(2560);
                byte[] retryTimes = ByteUtils.toBytes((short) 1000);
                // The payload is index's two bytes followed by the two bytes of the constant 1000,
                // in the byte order ByteUtils.toBytes produces.
                byte[] pin = new byte[]{getDeviceInfo[0], getDeviceInfo[1], retryTimes[0], retryTimes[1]};
                packet.setPayload(pin);
                queue.offer(packet);
                // Stored under tag so that the response handler can find this packet and mark it.
                pending.put(tag, packet);
                break;
            default:
                byte[] getDeviceInfoAck = ByteUtils.toBytes((short) index);
                byte[] retryTimesAck = ByteUtils.toBytes((short) 1000);
                byte[] pinAck = new byte[]{getDeviceInfoAck[0], getDeviceInfoAck[1], retryTimesAck[0], retryTimesAck[1]};
                // The Ack form builds the same four bytes into a type-90 packet for command 2560
                // and wraps it with toAckPacket, leaving commandId and packetType unchanged.
                AckPacket packetAck = toAckPacket(new Packet(pinAck, (byte) 90, 2560));
                queue.offer(packetAck);
                pending.put(tag, packetAck);
                break;
        }
    }
}
