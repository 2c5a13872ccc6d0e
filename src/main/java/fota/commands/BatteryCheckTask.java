/*
 * Checks the device battery and builds block lock/unlock commands ahead of a FOTA update, either
 * directly or relayed through the agent. The constructor maps the mode to a task name, a role, and
 * packet and relay codes held in BaseTask fields. execute then builds the matching packet, offers
 * it to queue and records it in pending under taskName. For the battery modes, handleResponse
 * reads the level from the reply, compares it with manager.stateInfo.length and sets
 * manager.isFlashAllowed. Every other mode falls back to BaseTask's response handling.
 */
package fota.commands;

import ack.AckPacket;
import app.relay.BlockEntry;
import unnamed.LogHelper;
import lorvevel.fota.FotaEventListener;
import lorvevel.fota.FotaManager;
import log.LogUtil;
import packet.Packet;
import packet.PacketStatus;
import role.DeviceRole2;
import model.BatteryOpcode;
import model.BatteryStatus;
import task.BaseTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.Locale;

/**
 * Task for checking battery level and locking blocks before FOTA.
 *
 * <p>Modes: 0 GetBattery (agent), 1 Lock_Unlock, 2 GetBatteryRelay (partner),
 * 3 (default) Lock_UnlockRelay.</p>
 *
 * @see BaseTask
 * @see BatteryOpcode
 */
public final class BatteryCheckTask extends BaseTask {

    /**
     * Selects the behaviour in the constructor, execute and handleResponse, and the three switches
     * treat unlisted values differently. The constructor configures them as GetBattery, execute
     * sends the relay lock command, and handleResponse defers to BaseTask.
     */
    public final int mode;
    /**
     * Role id written as the third byte of each block entry in the lock payloads and passed to the
     * battery log line; it is 0 in both lock modes.
     */
    public final byte role;

    /**
     * Constructs a battery check task for the specified mode.
     *
     * @param mgr The FOTA manager
     * @param mode The operation mode
     */
    public BatteryCheckTask(FotaManager mgr, int mode) {
        super(mgr);
        this.mode = mode;

        switch (mode) {
            case 1:
                // Lock/unlock all blocks on agent
                super.taskName = "01_Lock_Unlock";
                this.role = 0;
                super.packetCode = 1072;
                super.packetFlag = 93;
                break;

            case 2:
                // Get partner battery information via AGENT relay
                super.taskName = "00_GetBatteryRelay";
                this.role = DeviceRole2.PARTNER.getId();
                super.batteryOpcode = BatteryOpcode.GetBatery;
                super.packetCode = 3329;
                super.packetFlag = 93;
                super.relayCode1 = 3286;
                super.relayCode2 = 93;
                super.relayMode = true;
                break;

            case 3:
                // Lock/unlock all blocks on partner via AGENT relay
                super.taskName = "01_Lock_UnlockRelay";
                this.role = 0;
                super.packetCode = 3329;
                super.packetFlag = 93;
                super.relayCode1 = 1072;
                super.relayCode2 = 93;
                super.relayMode = true;
                break;

            default:
                // Get agent battery information
                super.taskName = "00_GetBattery";
                this.role = DeviceRole2.AGENT.getId();
                super.batteryOpcode = BatteryOpcode.GetBatery;
                super.packetCode = 3286;
                super.packetFlag = 93;
                break;
        }
    }

    @Override
    public final void execute() {
        Packet pkt;

        switch (mode) {
            case 0:
                // The battery query payload is the single byte 0x00, and the same AckPacket
                // instance is both queued and kept in pending under taskName.
                byte[] batteryPayload = new byte[]{(byte) 0x00};
                AckPacket ack = new AckPacket(batteryPayload);
                queue.offer(ack);
                pending.put(taskName, ack);
                break;

            case 1:
                try {
                    pkt = this.buildLockCommand();
                } catch (IOException e) {
                    // On a build failure the stack trace is printed and nothing is queued or
                    // stored in pending.
                    e.printStackTrace();
                    return;
                }
                queue.offer(pkt);
                pending.put(taskName, pkt);
                break;

            case 2:
                byte[] batteryRelayPayload = new byte[]{(byte) 0x00};
                AckPacket ackResp = wrapAck(new AckPacket(batteryRelayPayload));
                queue.offer(ackResp);
                pending.put(taskName, ackResp);
                break;

            default:
                try {
                    pkt = this.buildLockCommandRelay();
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
                // The relay wrapper is what gets sent, but pending keeps the unwrapped packet.
                queue.offer(wrapAck(pkt));
                pending.put(taskName, pkt);
                break;
        }
    }

    @Override
    public PacketStatus handleResponse(byte[] data, byte resultCode, int value) {
        switch (mode) {
            case 0:
            case 2:
                LogUtil.logValue("resp status: ", resultCode, logger, taskName);

                // The battery level is the byte at index 8, so data must hold at least 9 bytes or
                // an ArrayIndexOutOfBoundsException is thrown.
                byte payload = data[8];

                Locale locale = Locale.US;
                LogUtil.logValue("target battery threshold: ", manager.stateInfo.length, logger, taskName);
                logger.d(taskName, LogHelper.formatPair(role, payload, "agentOrClient: ", ", battery level: "));

                // Masking turns the signed byte into 0..255: a raw byte of -56 gives 200, which is
                // then compared with the threshold.
                int batteryLevel = payload & 0xFF;

                for (FotaEventListener listener : (Collection<FotaEventListener>) dispatcher.listeners.values()) {
                }

                // Example: with a threshold of 30, level 25 takes this branch, while level 30 or
                // above allows flashing.
                if (batteryLevel < manager.stateInfo.length) {
                    logger.d(taskName, "battery level is lower than threshold");
                    BatteryStatus status = BatteryStatus.BATTERY_LOW;
                    // The device's result code is replaced by the BATTERY_LOW ordinal, so
                    // completeWith reports low battery instead of the code that was received.
                    resultCode = (byte) status.ordinal();
                    manager.isFlashAllowed = false;

                    disconnected = true;
                    batteryStatus = status;
                } else {
                    manager.isFlashAllowed = true;
                }

                return completeWith(resultCode);

            default:
                return super.handleResponse(data, resultCode, value);
        }
    }

    /**
     * Builds a lock/unlock command for all blocks.
     *
     * @return Packet containing the command
     * @throws IOException if packet construction fails
     */
    public Packet buildLockCommand() throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // ByteArrayOutputStream.write(int) keeps only the low eight bits, so the count byte wraps
        // past 255 (300 entries would be written as 44).
        bos.write(blockEntries.length);

        for (int blockIndex = 0; blockIndex < blockEntries.length; blockIndex++) {
            BlockEntry entry = blockEntries[blockIndex];
            // Each block adds three bytes: type code, slot and role. Two entries give 1 + 6 = 7
            // payload bytes.
            bos.write(new byte[]{entry.typeCode, entry.slot, this.role});
        }

        byte[] dataBytes = bos.toByteArray();
        Packet pkt = new Packet(null, Packet.TYPE_CMD, 1072);
        pkt.setData(dataBytes);
        return pkt;
    }

    /**
     * Builds the lock/unlock command for all blocks that is sent via relay.
     *
     * @return Packet containing the command
     * @throws IOException if packet construction fails
     */
    public Packet buildLockCommandRelay() throws IOException {
        // Produces the same bytes as buildLockCommand; execute wraps the result with wrapAck
        // before queuing it.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bos.write(blockEntries.length);

        for (int blockIndex = 0; blockIndex < blockEntries.length; blockIndex++) {
            BlockEntry entry = blockEntries[blockIndex];
            bos.write(new byte[]{entry.typeCode, entry.slot, this.role});
        }

        byte[] dataBytes = bos.toByteArray();
        Packet pkt = new Packet(null, Packet.TYPE_CMD, 1072);
        pkt.setData(dataBytes);
        return pkt;
    }
}
