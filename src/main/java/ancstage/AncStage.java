package ancstage;

import java.util.Arrays;

import anc.EarCanalListener;
import anc.EnvironmentDetectionManager;
import mmistage.MmiStage;
import packet.Packet;
import packet.PacketStatus;
import role.DeviceRole2;

/**
 * One ANC command of the environment-detection manager. The request is [opCode LE 2][body];
 * the answer is [status][opCode LE 2][values]. A partner-bound stage (relay) goes out wrapped for
 * the partner and its answer comes back relayed. report() hands the answer to the listeners.
 */
public abstract class AncStage extends MmiStage {
    protected final EnvironmentDetectionManager manager;
    public int opCode;
    public DeviceRole2 role = DeviceRole2.AGENT;
    public int status;

    public AncStage(EnvironmentDetectionManager manager) {
        this.manager = manager;
        logger = manager.logger;
        host = manager.host;
        listenerManager = manager.listenerMgr;
        lockerKey = "LorvevelANC";
        relayDstId = manager.partnerId;
    }

    /** The bytes after the op code. */
    protected byte[] body() {
        return new byte[0];
    }

    protected abstract void report(byte status, byte[] values);

    @Override
    public void send() {
        byte[] body = body();
        byte[] payload = new byte[2 + body.length];
        payload[0] = (byte) opCode;
        payload[1] = (byte) (opCode >> 8);
        System.arraycopy(body, 0, payload, 2, body.length);
        queueRequest(name, payload);
    }

    @Override
    public void handleResponse(int commandId, byte[] data, byte status, int connHandle) {
        Packet packet = packetMap.get(name);
        if (packet != null) {
            packet.status = PacketStatus.Success;
        }
        byte[] values = data.length > 9 ? Arrays.copyOfRange(data, 9, data.length) : new byte[0];
        report(status, values);
    }

    @Override
    public boolean doRetry() {
        boolean retrying = super.doRetry();
        if (retrying) {
            manager.startRspTimer();
        }
        return retrying;
    }

    protected static byte first(byte[] values) {
        return values.length > 0 ? values[0] : 0;
    }

    protected final Iterable<EarCanalListener> listeners() {
        return manager.listeners();
    }
}
