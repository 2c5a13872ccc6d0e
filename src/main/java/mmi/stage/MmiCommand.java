package mmi.stage;

import app.lorvevel.mmi.MmiCommandExecutor;
import mmistage.MmiStage;
import packet.Packet;
import packet.PacketStatus;
import util.ByteUtils;

/**
 * An MMI stage run by the MmiCommandExecutor: it takes the executor's host, listeners, logger and
 * the partner address for relayed packets. Unless a stage sends its own, body() is the request
 * payload, and an answer with status 0 marks it done and report() hands what it carries on.
 */
public abstract class MmiCommand extends MmiStage {
    private final MmiCommandExecutor executor;

    public MmiCommand(MmiCommandExecutor executor) {
        this.executor = executor;
        if (executor != null) {
            logger = executor.logger;
            listenerManager = executor.listenerManager;
            host = executor.host;
            relayDstId = executor.partnerId;
        }
    }

    /** An NV key read: the key, then the largest length wanted. */
    protected static byte[] nvRead(int key) {
        byte[] keyBytes = ByteUtils.shortToBytes((short) key);
        byte[] max = ByteUtils.shortToBytes((short) 1000);
        return new byte[]{keyBytes[0], keyBytes[1], max[0], max[1]};
    }

    /** An NV key write: the key, then the value. */
    protected static byte[] nvWrite(int key, byte[] value) {
        byte[] keyBytes = ByteUtils.shortToBytes((short) key);
        byte[] body = new byte[value.length + 2];
        body[0] = keyBytes[0];
        body[1] = keyBytes[1];
        System.arraycopy(value, 0, body, 2, value.length);
        return body;
    }

    protected byte[] body() {
        return null;
    }

    protected void report(byte[] data) {
    }

    @Override
    public void send() {
        queueRequest(tag, body());
    }

    @Override
    public void handleResponse(int commandId, byte[] data, byte status, int connHandle) {
        Packet packet = packetMap.get(tag);
        if (status != 0) {
            packet.status = PacketStatus.NotSend;
            return;
        }
        packet.status = PacketStatus.Success;
        retries = 0;
        report(data);
    }

    /**
     * A retry waits for its answer under a new response timer.
     */
    @Override
    public boolean doRetry() {
        boolean retrying = super.doRetry();
        if (retrying && executor != null) {
            executor.startRspTimer();
        }
        return retrying;
    }
}
