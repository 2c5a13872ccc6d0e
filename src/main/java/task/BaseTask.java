package task;

import app.lorvevel.mmi.ListenerManager;
import app.relay.BlockEntry;

import com.lorvevel.liblogger.LorvevelLogger;

import fota.stage.SkipType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.concurrent.ConcurrentLinkedQueue;

import lorvevel.fota.FotaManager;

import ack.AckPacket;

import model.BatteryOpcode;
import model.BatteryStatus;
import model.DualAction;
import model.SingleAction;

import packet.Packet;
import packet.PacketStatus;

import role.DeviceRole2;

/**
 * One step of the AB1562 update. execute queues the step's packets; start sends the first one,
 * and each answer the manager hands to onPacketReceived goes to handleResponse. Once every packet
 * has its answer the step is finished: a failure is reported and stops the flow, otherwise the
 * manager drops the later steps this step's result made needless (linkNext) and runs the next.
 * A relayed step sends its command to the partner inside a 0x0D01 frame and reads the inner
 * answer.
 */
public abstract class BaseTask {
    /** Numbering of the packets of one flow; every new flow starts it at 0. */
    public static int cmdSequence;
    public static boolean useDelayedCmd;
    public static int delayedCmdDelayMs = 200;
    public static int retryLimit = 4;
    public static boolean isCommitting;
    public static boolean singleActionPending;
    public static boolean cancelled;
    /** Set while a file-system restore is pending; cleared once it starts or is aborted. */
    public static boolean restoreFlag;
    public static int currentPartition;
    public static int partitionCount = 1;
    public static int progress;

    /** The partitions the last partition query reported; the later steps address them. */
    public static BlockEntry[] blockEntries = new BlockEntry[0];
    /** The 4 KB blocks of the image being written, as read by DiscoveryThread. */
    public static ArrayList slots = new ArrayList();
    /** Per role: erase commands queued, and program commands queued. */
    public static int[] stageCmdCount = new int[2];
    public static int[] stageTotalCount = new int[2];

    public final FotaManager manager;
    public final LorvevelLogger logger;
    public final ListenerManager dispatcher;

    public String taskName = "BaseTask";
    /** Id and answer type of the command sent; 0x0D01 and 0x5D when relayed. */
    public int packetCode;
    public int packetFlag = 0x5B;
    /** Id and answer type of the relayed inner command. */
    public int relayCode1;
    public int relayCode2 = 0x5B;
    public boolean relayMode;
    public BatteryOpcode batteryOpcode = BatteryOpcode.None;
    /** Why the step failed; null while it has not. */
    public BatteryStatus batteryStatus;
    public boolean disconnected;
    public boolean commitDone;
    public int resultState = -1;
    public int timeoutMs = 6000;
    public int retryCount;

    /** Packets not sent yet, then the sent ones by key, for their answers. */
    public final ConcurrentLinkedQueue queue = new ConcurrentLinkedQueue();
    public final LinkedHashMap pending = new LinkedHashMap();
    /** Per skip group, the later steps this step drops when its result falls in that group. */
    public final HashMap stageTasks = new HashMap();
    public SkipType skipType = SkipType.None;

    private boolean aborted;

    public BaseTask(FotaManager manager) {
        this.manager = manager;
        this.logger = manager.logger;
        this.dispatcher = manager.dispatcher;
    }

    /** Queues this step's packets in queue and pending. */
    public abstract void execute();

    public final void linkNext(SkipType type, BaseTask next) {
        LinkedList list = (LinkedList) stageTasks.get(type);
        if (list == null) {
            list = new LinkedList();
            stageTasks.put(type, list);
        }
        list.add(next);
    }

    public final void start() {
        logger.d(taskName, "start");
        aborted = false;
        queue.clear();
        pending.clear();
        execute();
        if (commitDone) {
            isCommitting = true;
        }
        if (batteryStatus != null) {
            fail();
            return;
        }
        if (queue.isEmpty() && isFinished()) {
            finish();
            return;
        }
        proceed();
    }

    /** Sends the next queued packet, or waits for answers when none is left. */
    public final void proceed() {
        if (aborted) {
            return;
        }
        Packet packet = (Packet) queue.poll();
        if (packet == null) {
            return;
        }
        cmdSequence++;
        packet.status = PacketStatus.Sent;
        manager.transport.sendData(packet.getData());
        manager.startRspTimer(timeoutMs);
    }

    public final void abort() {
        aborted = true;
        queue.clear();
    }

    /**
     * A frame from the device. Frames that are not this step's answer are ignored; a relayed
     * answer is unwrapped first.
     */
    public final void onPacketReceived(int raceId, byte[] frame, int raceType) {
        if (aborted) {
            return;
        }
        byte[] data = frame;
        int id = raceId;
        int type = raceType;
        if (relayMode && raceId == packetCode && frame.length > 14) {
            data = Arrays.copyOfRange(frame, 8, frame.length);
            type = data[1];
            id = (data[4] & 0xFF) | (data[5] & 0xFF) << 8;
            if (id != relayCode1 || type != (byte) relayCode2) {
                return;
            }
        } else if (raceId != packetCode || (byte) raceType != (byte) packetFlag) {
            return;
        }
        manager.stopRspRelatedTimer();
        // An answer without a status byte (an empty list) counts as status 0.
        PacketStatus status = handleResponse(data, data.length > 6 ? data[6] : 0, manager.activeRole.getId());
        if (status == PacketStatus.Error || batteryStatus != null) {
            fail();
            return;
        }
        if (isFinished()) {
            finish();
            return;
        }
        FotaManager.handleStageNotCompleted(manager, raceType);
    }

    /**
     * The answer of the packet kept under taskName: status 0 is success.
     */
    public PacketStatus handleResponse(byte[] data, byte status, int role) {
        return completeWith(status);
    }

    public final PacketStatus completeWith(byte status) {
        Packet packet = (Packet) pending.get(taskName);
        PacketStatus result = status == 0 ? PacketStatus.Success : PacketStatus.Error;
        if (packet != null) {
            packet.status = result;
        }
        resultState = status == 0 ? 0 : -1;
        if (status != 0 && batteryStatus == null) {
            batteryStatus = BatteryStatus.EXCEPTION;
        }
        return result;
    }

    /** True once every sent packet has its successful answer. */
    public boolean isFinished() {
        if (!queue.isEmpty()) {
            return false;
        }
        for (Packet packet : (Collection<Packet>) pending.values()) {
            if (packet.status != PacketStatus.Success) {
                return false;
            }
        }
        return true;
    }

    /** Commit steps wait here for the device to drop the link; the others go on at once. */
    public boolean awaitDisconnect() {
        return true;
    }

    /** Sets the command this step sends; a relayed one goes to the partner inside 0x0D01. */
    public final void setCommand(int id, int answerType, boolean relay) {
        relayMode = relay;
        if (relay) {
            packetCode = 0x0D01;
            packetFlag = 0x5D;
            relayCode1 = id;
            relayCode2 = answerType;
        } else {
            packetCode = id;
            packetFlag = answerType;
        }
    }

    /** Queues the command with this payload, wrapped when relayed, and keeps it under key. */
    public final Packet queueCommand(String key, byte[] payload) {
        Packet packet = createPacket(payload);
        Packet sent = relayMode ? wrapAck(packet) : packet;
        queue.offer(sent);
        pending.put(key, sent);
        return packet;
    }

    public final Packet createPacket(byte[] payload) {
        return new Packet(payload, (byte) 0x5A, relayMode ? relayCode1 : packetCode);
    }

    /** The packet sent to the partner through the agent, to the destination the agent named. */
    public final AckPacket wrapAck(Packet inner) {
        byte dstType = 5;
        byte dstId = DeviceRole2.PARTNER.getId();
        if (manager.partnerDestination != null) {
            dstType = manager.partnerDestination.type;
            dstId = manager.partnerDestination.id;
        }
        return new AckPacket(inner, dstType, dstId);
    }

    /** Reports how many of this step's packets have their answers. */
    public final void refreshProgress() {
        int total = pending.size();
        int done = 0;
        for (Packet packet : (Collection<Packet>) pending.values()) {
            if (packet.status == PacketStatus.Success) {
                done++;
            }
        }
        if (total > 0) {
            manager.reportProgress(relayMode ? DeviceRole2.PARTNER : DeviceRole2.AGENT, this, done, total);
        }
    }

    public final void completeStage() {
        refreshProgress();
    }

    private void fail() {
        BatteryStatus status = batteryStatus == null ? BatteryStatus.EXCEPTION : batteryStatus;
        logger.d(taskName, "error = " + status);
        abort();
        FotaManager.isFlowActive = false;
        dispatcher.notifyFotaListenerError(batteryOpcode, status, taskName);
    }

    private void finish() {
        logger.d(taskName, "completed, skipType: " + skipType);
        if (!awaitDisconnect()) {
            return;
        }
        if (skipType != SkipType.None && stageTasks.containsKey(skipType)) {
            manager.cmdQueue = manager.drainQueueExcept(skipType);
        }
        if (manager.cmdQueue.isEmpty()) {
            FotaManager.isFlowActive = false;
            // A cancel's stop and reset steps are done: the update ends as cancelled by the user.
            if (manager.dualAction == DualAction.Cancel || manager.singleAction == SingleAction.Cancel) {
                manager.dualAction = DualAction.UNKNOWN;
                manager.singleAction = SingleAction.UNKNOWN;
                manager.fotaListener.notifyFotaErrorCode(BatteryStatus.USER_CANCELED);
            }
            return;
        }
        manager.runNextCommand();
    }
}
