package mmistage;

import com.lorvevel.liblogger.LorvevelLogger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import app.host.AbstractHost;
import app.host.TxPacket;
import app.lorvevel.mmi.ListenerManager;
import constant.Priority;
import packet.Packet;
import packet.PacketStatus;
import packet.ack.AckPacket;

/**
 * One MMI request and its answer. send() fills queue with the packets to write and packetMap with
 * the ones awaiting an answer; the stage is then handed to the host as a TxPacket, which takes one
 * packet per getData(). handleResponse marks the answered packet, and the stage is done once every
 * packet in packetMap is Success.
 */
public abstract class MmiStage implements TxPacket {
    public String name = getClass().getSimpleName();
    public String tag = name;
    /** Id the request goes out with and the answer comes back with (0x0D01 when relayed). */
    public int commandId;
    /** Type of the expected answer: 0x5B, or 0x5D when relayed. */
    public byte packetType = Packet.TYPE_RESP;
    /** Id and type of the request inside a relayed frame. */
    public int relayCommandId;
    public byte relayPacketType = Packet.TYPE_RESP;
    public boolean relay;
    public boolean finished;
    /** Tries made after the first send; retryCount is the most allowed. */
    public int retries;
    public int retryCount;
    public boolean stopOnTimeout;
    public final ConcurrentLinkedQueue<Packet> queue = new ConcurrentLinkedQueue<>();
    public final Map<String, Packet> packetMap = new ConcurrentHashMap<>();
    public LorvevelLogger logger;
    public ListenerManager listenerManager;
    public AbstractHost host;
    public String lockerKey = "LorvevelMMI";
    /** Destination of relayed packets: the partner's (type, id) pair. */
    public byte relayDstType = 0x05;
    public byte relayDstId;

    public abstract void send();

    public abstract void handleResponse(int commandId, byte[] data, byte status, int connHandle);

    /**
     * Builds the packets and hands the stage to the host.
     */
    public void start() {
        queue.clear();
        packetMap.clear();
        finished = false;
        send();
        handleNextCommand();
    }

    /**
     * Hands the stage to the host for its next packet.
     */
    public void handleNextCommand() {
        host.scheduleTx(this);
    }

    public final AckPacket toAckPacket(Packet packet) {
        return new AckPacket(packet, relayDstType, relayDstId);
    }

    /**
     * Queues the request with this body and keeps it under key for its answer; a relayed stage
     * sends it wrapped for the partner.
     */
    protected final void queueRequest(String key, byte[] body) {
        Packet packet = new Packet(body, Packet.TYPE_CMD, relay ? relayCommandId : commandId);
        Packet queued = relay ? toAckPacket(packet) : packet;
        queue.offer(queued);
        packetMap.put(key, queued);
    }

    /** Side the answer is from: the partner for relayed stages. */
    protected final byte side() {
        return relay ? role.DeviceRole2.PARTNER.getId() : role.DeviceRole2.AGENT.getId();
    }

    /**
     * Whether the answer with this type and id belongs to this stage.
     */
    public boolean matches(int type, int id) {
        return id == commandId && (type == packetType || type == relayPacketType && relay);
    }

    public boolean isCompleted() {
        if (packetMap.isEmpty()) {
            return false;
        }
        for (Packet packet : packetMap.values()) {
            if (packet.status != PacketStatus.Success) {
                return false;
            }
        }
        return true;
    }

    /**
     * Sends again every packet not answered with success, while tries remain.
     */
    public boolean doRetry() {
        if (finished || retries >= retryCount) {
            return false;
        }
        retries++;
        logger.d(tag, name + ": doRetry " + retries);
        queue.clear();
        for (Packet packet : packetMap.values()) {
            if (packet.status != PacketStatus.Success) {
                packet.status = PacketStatus.NotSend;
                queue.offer(packet);
            }
        }
        // The unanswered send still holds the host's slot.
        host.cancelTx(lockerKey);
        host.scheduleTx(this);
        return true;
    }

    @Override
    public String getLockerKey() {
        return lockerKey;
    }

    @Override
    public Priority getPriority() {
        return Priority.Middle;
    }

    @Override
    public byte[] getData() {
        Packet packet = queue.poll();
        if (packet == null) {
            return null;
        }
        packet.status = PacketStatus.Sent;
        return packet.getData();
    }
}
