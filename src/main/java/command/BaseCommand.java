package command;

import app.fota.FotaManager;
import app.lorvevel.mmi.ListenerManager;
import com.lorvevel.liblogger.LorvevelLogger;
import model.CommandType;
import model.ErrorCode;
import packet.Packet;
import packet.PacketStatus;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * One RACE command of the AB155x update manager. createRequest (enqueueRequest in the state
 * commands) puts its packets on queue and keeps each in pending under its name; the manager
 * writes them and hands each answer to handleResponse (onResponse). The command is done once
 * every kept packet is marked Success; failed, hasError or errorCode end the update.
 */
public abstract class BaseCommand {
    public final FotaManager fotaManager;
    public final FotaManager manager;
    public final LorvevelLogger logger;
    public final ListenerManager listenerManager;
    public final ConcurrentLinkedQueue queue = new ConcurrentLinkedQueue();
    public final ConcurrentLinkedQueue packetQueue = queue;
    public final ConcurrentLinkedQueue commands = queue;
    public final Map pending = new ConcurrentHashMap();
    public final Map packetMap = pending;
    public String commandName = "";
    public String tag = "";
    public int commandId;
    public int timeout;
    public int respType;
    public CommandType commandType = CommandType.Unknown;
    public boolean failed;
    public boolean hasError;
    public boolean completed;
    public boolean respReceived;
    public ErrorCode errorCode;
    public int offset;
    public int sentCount;

    public BaseCommand(FotaManager fotaManager) {
        this.fotaManager = fotaManager;
        this.manager = fotaManager;
        this.logger = fotaManager.logger;
        this.listenerManager = fotaManager.listenerManager;
    }

    public void createRequest() {
        enqueueRequest();
    }

    public void enqueueRequest() {
        throw new UnsupportedOperationException(getClass().getName());
    }

    public void handleResponse(int eventType, byte[] payload, byte status, int length) {
        onResponse(eventType, payload, status, length);
    }

    public void onResponse(int eventType, byte[] data, byte status, int length) {
        throw new UnsupportedOperationException(getClass().getName());
    }

    /** Writes the next queued packet to the manager's host. */
    public void sendNext() {
        Packet packet = (Packet) queue.poll();
        if (packet != null) {
            fotaManager.host.sendData(packet.getData());
            sentCount++;
        }
    }

    /** Marks this command's packet by the answer's status; a nonzero status fails the command. */
    public void handleStatus(byte status) {
        Packet packet = (Packet) pending.get(tag.isEmpty() ? commandName : tag);
        if (status == 0) {
            packet.status = PacketStatus.Success;
        } else {
            packet.status = PacketStatus.NotSend;
            hasError = true;
        }
    }

    public void handleError(byte status) {
        handleStatus(status);
        failed = hasError;
    }

    /** True once every packet kept in pending is answered with Success. */
    public boolean isCompleted() {
        if (pending.isEmpty()) {
            return completed;
        }
        for (Object packet : pending.values()) {
            if (((Packet) packet).status != PacketStatus.Success) {
                return false;
            }
        }
        return true;
    }

    public boolean isRespStatusSuccess() {
        return !failed && !hasError && errorCode == null;
    }
}
