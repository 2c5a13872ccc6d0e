package app.lorvevel.mmi;

import java.util.Arrays;

import app.host.TxPacket;
import packet.Packet;

/**
 * Receive parser of a manager on the host. Kind 0 serves the MmiCommandExecutor: it reads the type
 * (byte 1) and id (bytes 4-5) of a frame, unwraps a relayed answer (0x5D, id 0x0D01, inner frame
 * from byte 8), hands answers to the stage in flight and posts what the device reports by itself
 * to the listeners.
 */
public final class HostDataListener implements app.host.HostDataListener {
    public final Object target;
    public final int kind;

    public HostDataListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final boolean onHostPacketReceived(byte[] rxData) {
        MmiCommandExecutor executor = (MmiCommandExecutor) target;
        if (rxData == null || rxData.length < 6) {
            return false;
        }
        int type = rxData[1];
        int id = Packet.readId(rxData);
        byte[] frame = rxData;
        int innerId = id;
        if (type == Packet.TYPE_RELAY && id == Packet.RELAY_ID && rxData.length >= 14) {
            frame = Arrays.copyOfRange(rxData, 8, rxData.length);
            innerId = Packet.readId(frame);
        }
        try {
            if (executor.handleResponse(type, id, innerId, frame)) {
                return true;
            }
        } catch (Exception e) {
            executor.logger.e(e);
            return true;
        }
        if (frame.length < 8) {
            return false;
        }
        // The module of a report sits at bytes 6-7.
        int module = (frame[6] & 0xFF) | (frame[7] & 0xFF) << 8;
        if (type == Packet.TYPE_NOTIFY && frame.length >= 10) {
            executor.handler.post(new NotifyDispatchTask(executor, module, frame));
            return true;
        }
        if (type == Packet.TYPE_RELAY || type == Packet.TYPE_CMD) {
            executor.handler.post(new NotifyDispatchTask(executor, frame, module));
            return true;
        }
        return false;
    }

    /**
     * A packet the host could not get answered in its slot: the stage's own response timer
     * decides whether it is sent again.
     */
    @Override
    public final void onHostScheduleTimeout(TxPacket txPacket) {
        MmiCommandExecutor executor = (MmiCommandExecutor) target;
        executor.logger.d("LorvevelMmiMgr", "onHostScheduleTimeout: " + txPacket.getLockerKey());
    }
}
