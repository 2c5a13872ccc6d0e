/*
 * Sends one of twelve key-map and device-state requests, chosen by variant, and handles the
 * matching reply. enqueueRequest builds the payload for that variant, offers the packet to the
 * shared queue and files it in pending under tag. onResponse then routes the reply to the handler
 * for the same variant, which marks that packet Success or NotSend, may update the inherited done
 * and result fields, and notifies listeners. The gesture variants share static state:
 * GestureTable.relay and extendedMode are written from this request before each table call, parsed
 * entries are appended to ProtocolFrame.packets, and outgoing lists are encoded from
 * ProtocolFrame.sentPackets.
 */
package app.keymap;

import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.message.LorvevelFeatureCapabilities;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;

import packet.ack.AckPacket;
import gesture.GestureEntry;
import app.callback.MmiManager;
import app.lorvevel.control.DeviceControlImpl;
import app.lorvevel.control.SdkManager;
import flow.FlowEntry;
import gesture.GestureTable;
import log.LogUtil;
import packet.Packet;
import packet.PacketStatus;
import protocol.codec.ProtocolFrame;
import role.DeviceRole2;
import unnamed.MessageHelper;
import util.ByteUtils;

import java.util.ArrayList;
import java.util.Collection;

public final class KeyMapRequest extends BaseRequest {
    /**
     * Values 0 to 10 each pick a specific request and handler; any other value falls through to
     * the music-setting AckPacket form.
     */
    public final int variant;

    public KeyMapRequest(MmiManager manager, int variant) {
        super(manager);
        this.variant = variant;
    }

    @Override
    public final void onResponse(int eventCode, byte[] vendData, byte lrFlag, int phase) {
        // Each case here must match the same case in enqueueRequest, because every handler works
        // on the packet that enqueueRequest stored under tag.
        switch (variant) {
            case 0:
                handleMmiStateResp(eventCode, vendData);
                break;
            case 1:
                handleDynamicLRResp(eventCode, vendData, lrFlag);
                break;
            case 2:
                handleKeyMapGetVolumeMake(eventCode, vendData);
                break;
            case 3:
                handleKeyMapGetVolumeMakeAck(eventCode, vendData);
                break;
            case 4:
                handleKeyMapSetVolumeAction(eventCode, vendData, lrFlag);
                break;
            case 5:
                handleKeyMapSetVolumeActionAck(eventCode, vendData, lrFlag);
                break;
            case 6:
                handleKeyMapSetGestureActionMake(eventCode, vendData, lrFlag);
                break;
            case 7:
                handleKeyMapSetGestureActionMakeAck(eventCode, vendData, lrFlag);
                break;
            case 8:
                handleKeyMapSetGestureActionAir(eventCode, vendData, lrFlag);
                break;
            case 9:
                handleKeyMapSetGestureActionAirAck(eventCode, vendData, lrFlag);
                break;
            case 10:
                handleKeyMapSetMusicMake(eventCode, vendData, lrFlag);
                break;
            default:
                handleKeyMapSetMusicMakeAck(eventCode, vendData, lrFlag);
                break;
        }
    }

    /**
     * Handles the reply to variant 0. The event code must equal commandId and the array must hold
     * at least 14 bytes; otherwise the packet is marked NotSend and result becomes -1.
     */
    private void handleMmiStateResp(int eventCode, byte[] vendData) {
        LogUtil.logPacket(vendData, "", new StringBuilder("resp packet: "), logger, tag);
        Packet waiter = pending.get(tag);
        if (eventCode != commandId) {
            done = false;
            result = -1;
            waiter.status = PacketStatus.NotSend;
            return;
        }
        if (vendData.length < 14) {
            done = false;
            result = -1;
            waiter.status = PacketStatus.NotSend;
            return;
        }
        // The packet is marked Success before any listener runs, so a listener that throws leaves
        // it marked Success.
        waiter.status = PacketStatus.Success;
        done = true;
        result = 0;
        // Everything after the 8-byte header is the capabilities payload; for example, a 14-byte
        // reply gives 6 bytes.
        int payloadLength = vendData.length - 8;
        byte[] payload = new byte[payloadLength];
        System.arraycopy(vendData, 8, payload, 0, vendData.length - 8);

        // Every non-null listener must be a DeviceControlImpl, or the cast throws. Listeners with
        // no running flow are skipped with a log line. Each of the others gets a fresh
        // capabilities object, stored in its sdkManager and sent in a success message.
        for (FlowEntry l : (Collection<FlowEntry>) listenerManager.listeners.values()) {
            if (l != null) {
                DeviceControlImpl device = (DeviceControlImpl) l;
                SdkManager sdkManager = device.sdkManager;
                if (sdkManager.runningFlow == null) {
                    device.logger.d(device.tag, "state = mRunningFlow is null");
                    continue;
                }
                LorvevelFeatureCapabilities capabilities = sdkManager.featureCapabilities = new LorvevelFeatureCapabilities(payload);
                LorvevelBaseMsg msg = new LorvevelBaseMsg();
                msg.setMessageId(LorvevelMessageID.LORVEVEL_FEATURE_CAPABILITIES);
                msg.setMsgContent(capabilities);
                device.notifyResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
            }
        }
    }

    /**
     * Handles the reply to variant 1. Three checks must all pass: the event code matches, the
     * array holds at least 10 bytes, and bytes 7 and 8 equal the 0x30, 0x00 pair that
     * enqueueRequest sent.
     */
    private void handleDynamicLRResp(int eventCode, byte[] vendData, byte lrFlag) {
        LogUtil.logPacket(vendData, "", new StringBuilder("resp packet: "), logger, tag);
        Packet waiter = pending.get(tag);

        if (eventCode != commandId) {
            waiter.status = PacketStatus.NotSend;
            done = false;
            result = -1;
            return;
        }
        if (vendData.length < 10) {
            waiter.status = PacketStatus.NotSend;
            done = false;
            result = -1;
            return;
        }
        if (vendData[7] != 0x30 || vendData[8] != 0x00) {
            waiter.status = PacketStatus.NotSend;
            done = false;
            result = -1;
            return;
        }
        // Only lrFlag 0 counts as success. In that case the status byte at index 9 is forwarded as
        // DYNAMIC_LR_STATUS to each listener that has a running flow.
        if (lrFlag == 0) {
            waiter.status = PacketStatus.Success;
            done = true;

            byte status = vendData[9];
            for (FlowEntry l : (Collection<FlowEntry>) listenerManager.listeners.values()) {
                if (l != null) {
                    DeviceControlImpl device = (DeviceControlImpl) l;
                    if (device.sdkManager.runningFlow == null) {
                        device.logger.d(device.tag, "state = mRunningFlow is null");
                        continue;
                    }
                    LorvevelBaseMsg msg = new LorvevelBaseMsg();
                    MessageHelper.setContent(msg, LorvevelMessageID.DYNAMIC_LR_STATUS, status);
                    device.notifyResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
                }
            }
        } else {
            waiter.status = PacketStatus.NotSend;
        }

        // enqueueRequest set the timeout to 1000 for this request. Any reply that passes the three
        // checks raises it to 2000, whatever lrFlag was, while rejected replies return earlier and
        // leave it at 1000.
        manager.timeout = 2000;
    }

    /**
     * Handles the reply to variant 2. A reply whose event code is not 0xa00, or that is shorter
     * than 8 bytes, is ignored, and the packet status, done and result stay as they were.
     */
    private void handleKeyMapGetVolumeMake(int eventCode, byte[] vendData) {
        logger.d(tag, LogUtil.buildPacketMessage(new StringBuilder("MmiStageGetKeyMap "), relay ? "Relay" : "", " resp packet: ", vendData, ""));
        if (eventCode != 0xa00 || vendData.length < 8) {
            return;
        }
        // Bytes 6 and 7 hold the entry length. Only zero versus nonzero matters here, because the
        // nonzero path copies everything from byte 8 onward whatever the field says.
        short payloadLength = ByteUtils.toShort(vendData[7], vendData[6]);
        LogUtil.logValue("MmiStageGetKeyMap resp length: ", payloadLength, logger, tag);
        // When no key action setting is stored, the default gesture list from GestureTable is used
        // instead.
        if (payloadLength == 0) {
            logger.d(tag, "It doesn't exist key action setting.");
            // GestureTable's relay and extendedMode fields are static and shared, so they are
            // rewritten from this request just before each table call.
            GestureTable.relay = relay;
            GestureTable.extendedMode = BaseRequest.extendedMode;
            ArrayList kvEntries = GestureTable.defaultGestures();
            for (Object entry : kvEntries) {
                // Entries are appended to the static ProtocolFrame.packets list, which is not
                // cleared here, so each handled reply adds its entries again.
                ProtocolFrame.packets.add((GestureEntry) entry);
            }

            // Relay requests report under the PARTNER role id; all others report under AGENT.
            int targetRole = (relay) ? DeviceRole2.PARTNER.getId() : DeviceRole2.AGENT.getId();
            listenerManager.notifyRoleEvent(targetRole, kvEntries);
        } else {

            // Example: a 20-byte reply gives a 12-byte payload taken from bytes 8 to 19, decoded
            // by ByteUtils.toEntries and then GestureTable.parseGestures.
            byte[] payload = new byte[vendData.length - 8];
            System.arraycopy(vendData, 8, payload, 0, payload.length);

            GestureTable.relay = relay;
            GestureTable.extendedMode = BaseRequest.extendedMode;
            ArrayList entries = GestureTable.parseGestures(ByteUtils.toEntries(payload));

            for (Object entry : entries) {
                ProtocolFrame.packets.add((GestureEntry) entry);
            }

            int role = (relay) ? DeviceRole2.PARTNER.getId() : DeviceRole2.AGENT.getId();
            listenerManager.notifyRoleEvent(role, entries);
        }
        // Both branches finish with the packet marked Success and result set to 0.
        pending.get(tag).status = PacketStatus.Success;
        done = true;
        result = 0;
    }

    /**
     * Handles the reply to variant 3; it parses and reports exactly as handleKeyMapGetVolumeMake
     * does.
     */
    private void handleKeyMapGetVolumeMakeAck(int eventCode, byte[] vendData) {
        logger.d(tag, LogUtil.buildPacketMessage(new StringBuilder("MmiStageGetKeyMap "), relay ? "Relay" : "", " resp packet: ", vendData, ""));
        if (eventCode != 0xa00 || vendData.length < 8) {
            return;
        }
        short payloadLength = ByteUtils.toShort(vendData[7], vendData[6]);
        LogUtil.logValue("MmiStageGetKeyMap resp length: ", payloadLength, logger, tag);
        if (payloadLength == 0) {
            logger.d(tag, "It doesn't exist key action setting.");
            GestureTable.relay = relay;
            GestureTable.extendedMode = BaseRequest.extendedMode;
            ArrayList kvEntries = GestureTable.defaultGestures();
            for (Object entry : kvEntries) {
                ProtocolFrame.packets.add((GestureEntry) entry);
            }

            int targetRole = (relay) ? DeviceRole2.PARTNER.getId() : DeviceRole2.AGENT.getId();
            listenerManager.notifyRoleEvent(targetRole, kvEntries);
        } else {

            byte[] payload = new byte[vendData.length - 8];
            System.arraycopy(vendData, 8, payload, 0, payload.length);

            GestureTable.relay = relay;
            GestureTable.extendedMode = BaseRequest.extendedMode;
            ArrayList entries = GestureTable.parseGestures(ByteUtils.toEntries(payload));

            for (Object entry : entries) {
                ProtocolFrame.packets.add((GestureEntry) entry);
            }

            int role = (relay) ? DeviceRole2.PARTNER.getId() : DeviceRole2.AGENT.getId();
            listenerManager.notifyRoleEvent(role, entries);
        }
        pending.get(tag).status = PacketStatus.Success;
        done = true;
        result = 0;
    }

    /**
     * Handles the reply to variant 4. There is no event-code or length check, so any reply marks
     * the packet Success and forwards lrFlag to notifyVolumeActionResult under the PARTNER or
     * AGENT role id.
     */
    private void handleKeyMapSetVolumeAction(int eventCode, byte[] vendData, byte lrFlag) {
        logRespLength(vendData);
        Packet waiter = pending.get(tag);
        done = true;
        result = 0;
        waiter.status = PacketStatus.Success;
        int targetRole = (relay) ? DeviceRole2.PARTNER.getId() : DeviceRole2.AGENT.getId();
        listenerManager.notifyVolumeActionResult(targetRole, lrFlag);
    }

    /**
     * Handles the reply to variant 5 in the same way as variant 4.
     */
    private void handleKeyMapSetVolumeActionAck(int eventCode, byte[] vendData, byte lrFlag) {
        logRespLength(vendData);
        Packet waiter = pending.get(tag);
        done = true;
        result = 0;
        waiter.status = PacketStatus.Success;
        int targetRole = (relay) ? DeviceRole2.PARTNER.getId() : DeviceRole2.AGENT.getId();
        listenerManager.notifyVolumeActionResult(targetRole, lrFlag);
    }

    /**
     * Handles the reply to variant 6. Only event code 0xa01 is handled, and listeners receive
     * lrFlag through notifyStopState before the outcome is decided.
     */
    private void handleKeyMapSetGestureActionMake(int eventCode, byte[] vendData, byte lrFlag) {
        logger.d(tag, LogUtil.buildPacketMessage(new StringBuilder("MmiStageSetKeyMap "), relay ? "Relay" : "", " resp packet: ", vendData, ""));
        if (eventCode != 0xa01) {
            return;
        }
        Packet waiter = pending.get(tag);
        int targetRole = (relay) ? DeviceRole2.PARTNER.getId() : DeviceRole2.AGENT.getId();
        listenerManager.notifyStopState(targetRole, lrFlag);
        // lrFlag 0 completes the request. Any other value marks the packet NotSend but leaves done
        // and result as they were.
        if (lrFlag == 0) {
            done = true;
            waiter.status = PacketStatus.Success;
            result = 0;
        } else {
            waiter.status = PacketStatus.NotSend;
        }
    }

    /**
     * Handles the reply to variant 7 in the same way as variant 6.
     */
    private void handleKeyMapSetGestureActionMakeAck(int eventCode, byte[] vendData, byte lrFlag) {
        logger.d(tag, LogUtil.buildPacketMessage(new StringBuilder("MmiStageSetKeyMap "), relay ? "Relay" : "", " resp packet: ", vendData, ""));
        if (eventCode != 0xa01) {
            return;
        }
        Packet waiter = pending.get(tag);
        int targetRole = (relay) ? DeviceRole2.PARTNER.getId() : DeviceRole2.AGENT.getId();
        listenerManager.notifyStopState(targetRole, lrFlag);
        if (lrFlag == 0) {
            done = true;
            waiter.status = PacketStatus.Success;
            result = 0;
        } else {
            waiter.status = PacketStatus.NotSend;
        }
    }

    /**
     * Handles the reply to variant 8. The event code is compared with commandId rather than 0xa01,
     * only the packet status is set from lrFlag, and no listener, done or result is touched.
     */
    private void handleKeyMapSetGestureActionAir(int eventCode, byte[] vendData, byte lrFlag) {
        logger.d(tag, LogUtil.buildPacketMessage(new StringBuilder("MmiStageSetPeerKeyMap "), relay ? "Relay" : "", " resp packet: ", vendData, ""));
        if (eventCode != commandId) {
            return;
        }
        Packet waiter = pending.get(tag);
        if (lrFlag == 0) {
            waiter.status = PacketStatus.Success;
        } else {
            waiter.status = PacketStatus.NotSend;
        }
    }

    /**
     * Handles the reply to variant 9. It checks for 0xa01 and notifies stop state, as variants 6
     * and 7 do.
     */
    private void handleKeyMapSetGestureActionAirAck(int eventCode, byte[] vendData, byte lrFlag) {
        logger.d(tag, LogUtil.buildPacketMessage(new StringBuilder("MmiStageSetKeyMap "), relay ? "Relay" : "", " resp packet: ", vendData, ""));
        if (eventCode != 0xa01) {
            return;
        }
        Packet waiter = pending.get(tag);
        int targetRole = (relay) ? DeviceRole2.PARTNER.getId() : DeviceRole2.AGENT.getId();
        listenerManager.notifyStopState(targetRole, lrFlag);
        if (lrFlag == 0) {
            done = true;
            waiter.status = PacketStatus.Success;
            result = 0;
        } else {
            waiter.status = PacketStatus.NotSend;
        }
    }

    /**
     * Handles the reply to variant 10. It always succeeds and forwards lrFlag to
     * notifyMusicActionResult under the PARTNER or AGENT role id.
     */
    private void handleKeyMapSetMusicMake(int eventCode, byte[] vendData, byte lrFlag) {
        logRespLength(vendData);
        Packet waiter = pending.get(tag);
        done = true;
        result = 0;
        waiter.status = PacketStatus.Success;
        int targetRole = (relay) ? DeviceRole2.PARTNER.getId() : DeviceRole2.AGENT.getId();
        listenerManager.notifyMusicActionResult(targetRole, lrFlag);
    }

    /**
     * Handles the reply to every variant from 11 up, in the same way as variant 10.
     */
    private void handleKeyMapSetMusicMakeAck(int eventCode, byte[] vendData, byte lrFlag) {
        logRespLength(vendData);
        Packet waiter = pending.get(tag);
        done = true;
        result = 0;
        waiter.status = PacketStatus.Success;
        int targetRole = (relay) ? DeviceRole2.PARTNER.getId() : DeviceRole2.AGENT.getId();
        listenerManager.notifyMusicActionResult(targetRole, lrFlag);
    }

    /**
     * Logs the 16-bit length at bytes 2 and 3 only when the array is long enough to hold it;
     * shorter replies log nothing.
     */
    private void logRespLength(byte[] vendData) {
        if (vendData.length >= 4) {
            LogUtil.logValue("resp length: ", ByteUtils.toShort(vendData[3], vendData[2]), logger, tag);
        }
    }

    // Odd variants send the same request wrapped in an AckPacket.
    @Override
    public final void enqueueRequest() {
        switch (variant) {
            case 0:

                // Variant 0 sends a fixed six-byte payload as a type-90 packet under commandId.
                byte[] mmiStagePayload = new byte[]{0x00, 0x01, 0x00, 0x00, 0x00, 0x00};
                Packet packet = new Packet(mmiStagePayload, (byte) 90, commandId);
                queue.offer(packet);
                pending.put(tag, packet);
                break;
            case 1:
                // Variant 1 sends a plain packet, not an AckPacket. Its two bytes are the pair
                // that handleDynamicLRResp expects to see echoed at bytes 7 and 8.
                byte[] dynamicLRPayload = new byte[]{0x30, 0x00};
                Packet packet1 = new Packet(dynamicLRPayload, (byte) 90, commandId);
                queue.offer(packet1);
                pending.put(tag, packet1);
                // Lowers the manager timeout for this request; the response handler raises it to
                // 2000 once a reply passes its checks.
                manager.timeout = 1000;
                break;
            case 2:
                // The payload is the two bytes of the constant -3370 followed by the two bytes of
                // 100. It is sent to command 2560, which is the 0xa00 that the reply handler
                // checks for.
                byte[] volMakeId = ByteUtils.toBytes((short) -3370);
                byte[] retryTimes = ByteUtils.toBytes((short) 100);
                byte[] getVolPayload = new byte[]{volMakeId[0], volMakeId[1], retryTimes[0], retryTimes[1]};
                Packet packet2 = new Packet(getVolPayload, (byte) 90, 2560);
                queue.offer(packet2);
                pending.put(tag, packet2);
                break;
            case 3:
                byte[] volMakeIdAck = ByteUtils.toBytes((short) -3370);
                byte[] retryTimesAck = ByteUtils.toBytes((short) 100);
                byte[] getVolPayloadAck = new byte[]{volMakeIdAck[0], volMakeIdAck[1], retryTimesAck[0], retryTimesAck[1]};
                // Uses the same four bytes as variant 2, wrapped with toAckPacket.
                AckPacket packet3 = toAckPacket(new Packet(getVolPayloadAck, (byte) 90, 2560));
                queue.offer(packet3);
                pending.put(tag, packet3);
                break;
            case 4:
                // Variants 4 and 5 carry no payload; the Ack form addresses relayCommandId instead
                // of commandId.
                Packet setVolActionPacket = new Packet(null, (byte) 90, commandId);
                queue.offer(setVolActionPacket);
                pending.put(tag, setVolActionPacket);
                break;
            case 5:
                AckPacket setVolActionAckPacket = toAckPacket(new Packet(null, (byte) 90, relayCommandId));
                queue.offer(setVolActionAckPacket);
                pending.put(tag, setVolActionAckPacket);
                break;
            case 6:

                // Sets GestureTable's static relay and mode from this request before encoding the
                // actions held in ProtocolFrame.sentPackets.
                GestureTable.relay = relay;
                GestureTable.extendedMode = BaseRequest.extendedMode;
                byte[] makeActionList = GestureTable.encodeActions(ProtocolFrame.sentPackets);
                // The payload is two fixed prefix bytes followed by the encoded list. For example,
                // a 10-byte list makes a 12-byte payload with the list starting at offset 2.
                byte[] makePayload = new byte[makeActionList.length + 2];
                makePayload[0] = (byte) 214;
                makePayload[1] = (byte) 242;
                System.arraycopy(makeActionList, 0, makePayload, 2, makeActionList.length);
                Packet packet4 = new Packet(makePayload, (byte) 90, commandId);
                queue.offer(packet4);
                pending.put(tag, packet4);
                break;
            case 7:
                GestureTable.relay = relay;
                GestureTable.extendedMode = BaseRequest.extendedMode;
                byte[] makeActionListAck = GestureTable.encodeActions(ProtocolFrame.sentPackets);
                byte[] makePayloadAck = new byte[makeActionListAck.length + 2];
                makePayloadAck[0] = (byte) 214;
                makePayloadAck[1] = (byte) 242;
                System.arraycopy(makeActionListAck, 0, makePayloadAck, 2, makeActionListAck.length);
                // Variant 7 keeps variant 6's payload layout but sends it to relayCommandId inside
                // the AckPacket wrapper.
                AckPacket packet5 = toAckPacket(new Packet(makePayloadAck, (byte) 90, relayCommandId));
                queue.offer(packet5);
                pending.put(tag, packet5);
                break;
            case 8:
                GestureTable.relay = relay;
                GestureTable.extendedMode = BaseRequest.extendedMode;
                // Variant 8 encodes peer actions instead and uses 239 as its first prefix byte,
                // with the same second byte.
                byte[] airActionList = GestureTable.encodePeerActions(ProtocolFrame.sentPackets);
                byte[] airPayload = new byte[airActionList.length + 2];
                airPayload[0] = (byte) 239;
                airPayload[1] = (byte) 242;
                System.arraycopy(airActionList, 0, airPayload, 2, airActionList.length);
                Packet packet6 = new Packet(airPayload, (byte) 90, commandId);
                queue.offer(packet6);
                pending.put(tag, packet6);
                break;
            case 9:
                GestureTable.relay = relay;
                GestureTable.extendedMode = BaseRequest.extendedMode;
                byte[] airActionListAck = GestureTable.encodePeerActions(ProtocolFrame.sentPackets);
                byte[] airPayloadAck = new byte[airActionListAck.length + 2];
                airPayloadAck[0] = (byte) 239;
                airPayloadAck[1] = (byte) 242;
                System.arraycopy(airActionListAck, 0, airPayloadAck, 2, airActionListAck.length);
                // Variant 9 sends variant 8's payload to relayCommandId as an AckPacket.
                AckPacket packet7 = toAckPacket(new Packet(airPayloadAck, (byte) 90, relayCommandId));
                queue.offer(packet7);
                pending.put(tag, packet7);
                break;
            case 10:
                // Variant 10 and the default case mirror variants 4 and 5: no payload, with the
                // Ack form again addressed to relayCommandId.
                Packet setMusicPacket = new Packet(null, (byte) 90, commandId);
                queue.offer(setMusicPacket);
                pending.put(tag, setMusicPacket);
                break;
            default:
                AckPacket setMusicPacketAck = toAckPacket(new Packet(null, (byte) 90, relayCommandId));
                queue.offer(setMusicPacketAck);
                pending.put(tag, setMusicPacketAck);
                break;
        }
    }
}
