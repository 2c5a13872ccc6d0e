package app.keymap;

import android.content.Context;

import app.callback.MmiManager;
import app.mmi.MmiCommand;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import packet.Packet;
import packet.PacketStatus;

import role.DeviceRole2;

import util.ByteUtils;

/**
 * A request of the 158x MMI queue. Subclasses build their packets in enqueueRequest and read the
 * answers in onResponse; done and result tell the outcome. Made with a name, it is a named NV key
 * request whose inputs and answer travel in extras: "RELOAD_NVKEY" reloads the key nvkey_id
 * (0x0A09), "READ_NVKEY_RESP_NVID" reads it (0x0A00), "UPDATE_NVKEY_RESP_NVID" writes the hex
 * payload to it (0x0A01). Once the answer is in, the callback runs with the request. Other names
 * send nothing, so the queue's response timer ends them.
 */
public class BaseRequest extends MmiCommand {
    /** Gesture tables with the extended layout; shared by every request. */
    public static boolean extendedMode;

    public final HashMap extras = new HashMap();
    /** The sent packets by key: the stage's packet map. */
    public final Map<String, Packet> pending = packetMap;
    public final DeviceRole2 role;
    public final Context context;
    public ResponseTask callback;
    public boolean done;
    public int result = -1;

    public BaseRequest(MmiManager manager) {
        this(manager, null, null, DeviceRole2.AGENT);
    }

    public BaseRequest(MmiManager manager, Context context, String name) {
        this(manager, context, name, DeviceRole2.AGENT);
    }

    public BaseRequest(MmiManager manager, Context context, String name, DeviceRole2 role) {
        super(manager);
        this.context = context;
        this.role = role;
        if (name != null) {
            this.name = name;
            this.tag = name;
            relay = role == DeviceRole2.PARTNER;
            int id = commandFor(name);
            if (relay) {
                commandId = Packet.RELAY_ID;
                packetType = Packet.TYPE_RELAY;
                relayCommandId = id;
                relayPacketType = Packet.TYPE_RESP;
            } else {
                commandId = id;
                packetType = Packet.TYPE_RESP;
            }
        }
    }

    private static int commandFor(String name) {
        switch (name) {
            case "RELOAD_NVKEY":
                return 0x0A09;
            case "READ_NVKEY_RESP_NVID":
                return 0x0A00;
            case "UPDATE_NVKEY_RESP_NVID":
                return 0x0A01;
            default:
                return 0;
        }
    }

    public final void putShort(String key, short value) {
        extras.put(key, Short.valueOf(value));
    }

    public final void putByte(byte value, String key) {
        extras.put(key, Byte.valueOf(value));
    }

    public final void putInt(int value, String key) {
        extras.put(key, Integer.valueOf(value));
    }

    public final void putBytes(String key, byte[] value) {
        extras.put(key, value);
    }

    public final short getShort(String key) {
        Object value = extras.get(key);
        return value instanceof Number ? ((Number) value).shortValue() : 0;
    }

    /** A byte array, or the bytes of hex text, kept under key. */
    public final byte[] getBytes(String key) {
        Object value = extras.get(key);
        if (value instanceof String) {
            return ByteUtils.hexToBytes((String) value);
        }
        return (byte[]) value;
    }

    public final int getInt(String key) {
        Object value = extras.get(key);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    @Override
    public final void send() {
        enqueueRequest();
    }

    /** Queues this request's packets in queue and packetMap. */
    public void enqueueRequest() {
        int id = commandFor(name);
        if (id == 0) {
            logger.e(tag, "no command for request " + name);
            return;
        }
        short key = getShort("nvkey_id");
        byte[] body = ByteUtils.shortToBytes(key);
        if (id == 0x0A00) {
            body = nvRead(key);
        } else if (id == 0x0A01) {
            byte[] value = getBytes("payload");
            body = value == null ? body : nvWrite(key, value);
        }
        queueRequest(tag, body);
    }

    @Override
    public final void handleResponse(int commandId, byte[] data, byte status, int connHandle) {
        onResponse(commandId, data, status, connHandle);
        if (done && callback != null) {
            callback.execute(this);
        }
    }

    /** Marks the packet and the outcome by the answer's status: 0 completes the request. */
    protected final void settle(byte status) {
        packetMap.get(tag).status = status == 0 ? PacketStatus.Success : PacketStatus.NotSend;
        done = status == 0;
        result = status;
    }

    /** The answer of a named request: status 0 completes it and keeps its payload. */
    public void onResponse(int eventCode, byte[] data, byte status, int phase) {
        Packet packet = packetMap.get(tag);
        if (packet == null) {
            return;
        }
        if (status != 0) {
            packet.status = PacketStatus.NotSend;
            result = status;
            return;
        }
        packet.status = PacketStatus.Success;
        extras.put("payload", data.length > 7 ? Arrays.copyOfRange(data, 7, data.length) : new byte[0]);
        done = true;
        result = 0;
    }
}
