/*
 * Asks one device role for either its client version or its battery level, chosen by variant, and
 * handles the reply. Both requests carry only the target byte, and the reply finds its packet in
 * the pending map under the command name. A version reply stores the text on the shared manager as
 * the agent or partner version and passes it to each non-null listener. A battery reply compares
 * the level with the manager's threshold and sets the manager's battery flag. When the level is
 * too low, it fails the command with a low-battery error.
 */
package app.fota.stage;

import app.lorvevel.mmi.ListenerManager;
import command.BaseCommand;
import packet.Packet;
import packet.PacketStatus;
import model.CommandType;
import model.ErrorCode;
import role.DeviceRole2;
import app.fota.FotaManager;
import app.fota.FotaListener;
import logging.LogUtil;
import unnamed.LogHelper;
import util.ByteUtils;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

public final class AgentInfoCommand extends BaseCommand {

    public final byte target;

    public final int variant;

    public AgentInfoCommand(FotaManager fotaManager, byte target, int variant) {
        super(fotaManager);
        this.variant = variant;

        // Only variant 1 builds the battery query. Every other value, 0 included, falls to the
        // version query with id 7175.
        switch (variant) {
            default: { // 00_GetAgentClientVersion
                DeviceRole2.AGENT.getId();
                commandName = "00_GetAgentClientVersion";
                commandId = 7175;
                this.target = target;
                timeout = 93;
                commandType = CommandType.GetAgentClientVersion;
                break;
            }
            case 1: { // 00_TwsGetBatery
                DeviceRole2.AGENT.getId();
                commandName = "00_TwsGetBatery";
                commandId = 3286;
                this.target = target;
                timeout = 93;
                break;
            }
        }
    }

    @Override
    public void createRequest() {
        byte[] payload;
        Map<String, Packet> pending = this.pending;
        ConcurrentLinkedQueue<Packet> queue = this.queue;
        byte target = this.target;

        // Both branches send the same one-byte payload; only the command id set in the constructor
        // differs.
        switch (variant) {
            case 0: {
                payload = new byte[]{target,};
                Packet packet = new Packet(payload, Packet.TYPE_CMD, commandId);
                queue.offer(packet);
                pending.put(commandName, packet);
                break;
            }
            default: {
                payload = new byte[]{target,};
                Packet packet = new Packet(payload, Packet.TYPE_CMD, commandId);
                queue.offer(packet);
                pending.put(commandName, packet);
                break;
            }
        }
    }

    @Override
    public void handleResponse(int eventType, byte[] packet, byte status, int length) {
        switch (variant) {
            case 0: {
                LogUtil.logValue("resp status: ", status, logger, commandName);
                Packet p = (Packet) pending.get(commandName);
                // A non-zero status marks the packet unsent and skips all parsing.
                if (status != 0) {
                    p.status = PacketStatus.NotSend;
                } else {
                    p.status = PacketStatus.Success;
                    // Byte 7 holds the role the version belongs to and byte 8 the version length.
                    // The text starts at byte 9.
                    byte role = packet[7];
                    byte size = packet[8];
                    // The length is a signed byte, so values above 127 read as negative and are
                    // dropped. The upper bound keeps the copy inside the reply: a 14-byte reply
                    // allows at most 5 bytes, copied from indexes 9 to 13.
                    if (size > 0 && size <= packet.length - 9) {
                        byte[] versionByte = new byte[size];
                        System.arraycopy(packet, 9, versionByte, 0, size);
                        DeviceRole2 role1 = DeviceRole2.AGENT;
                        // A role that matches neither the agent id nor the partner id is ignored,
                        // though the packet is already marked successful.
                        if (role == role1.getId()) {
                            this.fotaManager.agentVersion = ByteUtils.bytesToString(versionByte);
                            ListenerManager manager = fotaManager.listenerManager;
                            byte kind = role1.getId();
                            String data = fotaManager.agentVersion;
                            for (FotaListener listener : (Collection<FotaListener>) manager.listeners.values()) {
                                if (listener != null) {
                                    listener.onVersion(kind, data);
                                }
                            }
                        } else if (role == (role1 = DeviceRole2.PARTNER).getId()) {
                            this.fotaManager.partnerVersion = ByteUtils.bytesToString(versionByte);
                            ListenerManager manager = fotaManager.listenerManager;
                            byte kind = role1.getId();
                            String data = fotaManager.partnerVersion;
                            for (FotaListener listener : (Collection<FotaListener>) manager.listeners.values()) {
                                if (listener != null) {
                                    listener.onVersion(kind, data);
                                }
                            }
                        }
                    }
                }
                break;
            }
            default: {
                LogUtil.logValue("resp status: ", status, logger, commandName);
                Packet p = (Packet) pending.get(commandName);
                // Parsing runs only on status zero; any other status marks the packet unsent.
                if (status == 0) {
                    p.status = PacketStatus.Success;
                    byte role = packet[7];
                    byte batteryStatus = packet[8];
                    int batteryThreshold = this.fotaManager.batteryThreshold;
                    LogHelper.appendAndLog(new StringBuilder("battery thrd: "), this.fotaManager.batteryThreshold,
                            this.fotaManager.logger, "LorvevelRaceFotaMgr");
                    ListenerManager listenerManager1 = listenerManager;
                    // The level is masked to 0..255 before the comparison, so a byte of 0xC8
                    // counts as 200, not -56. With a threshold of 30, a level of 20 is low while
                    // 30 passes.
                    if ((batteryStatus & 0xff) < batteryThreshold) {
                        // Only listeners of kind 0 react, each reporting the low-battery error
                        // through the manager that owns it.
                        for (FotaListener listener : (Collection<FotaListener>) listenerManager1.listeners.values()) {
                            if (listener != null) {
                                switch (listener.kind) {
                                    case 0: {
                                        FotaManager manager = (FotaManager) listener.owner;
                                        manager.errorNotifier.reportError(ErrorCode.BATTERY_LOW);
                                        break;
                                    }
                                }
                            }
                        }
                        // Besides the listener reports, the manager's battery flag is cleared and
                        // this command is marked failed with the low-battery error.
                        this.fotaManager.batteryOk = false;
                        failed = true;
                        errorCode = ErrorCode.BATTERY_LOW;
                    } else {
                        this.fotaManager.batteryOk = true;
                    }
                    logger.d(commandName, LogHelper.formatPair(role, batteryStatus,
                            "agentOrClient: ", ", batteryStatus: "));

                    ListenerManager manager = listenerManager;
                    for (FotaListener listener : (Collection<FotaListener>) manager.listeners.values()) {
                    }
                } else {
                    p.status = PacketStatus.NotSend;
                }
                break;
            }
        }
    }
}
