package app.lorvevel.mmi;

import java.util.Arrays;

import app.callback.MmiManager;
import app.host.TxPacket;
import app.protocol3.ProtocolCallbacks;
import mmistage.MmiStage;
import packet.Packet;

/**
 * Receive parser of a manager on the host. Kind 0 serves the MmiCommandExecutor: it reads the type
 * (byte 1) and id (bytes 4-5) of a frame, unwraps a relayed answer (0x5D, id 0x0D01, inner frame
 * from byte 8), hands answers to the stage in flight and posts what the device reports by itself
 * to the listeners. Kinds 3 (1568 and 158x), 4 (158x) and 9 serve an MmiManager the same way,
 * its notification filters taking what the device reports by itself. Kinds 1 and 2 (1568) and 8
 * (AB1562) hand every frame to the firmware update manager's running step, kind 6 to the AB155x
 * update manager, kind 5 to the PEQ manager.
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
        if (rxData == null || rxData.length < 6) {
            return false;
        }
        if (kind == 3 || kind == 4 || kind == 9) {
            return onManagerPacket((MmiManager) target, rxData);
        }
        if (kind == 8) {
            // The firmware update step in flight reads its own answers; the rest go on.
            lorvevel.fota.FotaManager manager = (lorvevel.fota.FotaManager) target;
            if (manager.currentCmd == null) {
                return false;
            }
            task.BaseTask step = manager.currentCmd;
            int id = Packet.readId(rxData);
            step.onPacketReceived(id, rxData, rxData[1]);
            return id == step.packetCode;
        }
        if (kind == 6) {
            // The AB155x update manager takes its running command's answer.
            return ((app.fota.FotaManager) target).onFrame(rxData);
        }
        if (kind == 5) {
            // The PEQ manager's running stage takes its answer, then the next stage starts.
            return ((app.lorvevel.peq.LorvevelPeqSettings) target).onFrame(rxData);
        }
        if (kind == 1 || kind == 2) {
            // The firmware update managers of 1568 chips feed the frame to their stage in flight;
            // an answer it takes frees the host's slot for the next packet.
            int id = Packet.readId(rxData);
            boolean taken;
            if (kind == 1) {
                fota.FotaManager manager = (fota.FotaManager) target;
                taken = manager.handleRaceResponse(id, rxData[1], rxData);
                if (taken && manager.device != null) {
                    manager.device.cancelTx("LorvevelFOTA");
                }
            } else {
                fota.FotaRelayManager manager = (fota.FotaRelayManager) target;
                taken = manager.handleRaceResponse(id, rxData[1], rxData);
                if (taken && manager.connection != null) {
                    manager.connection.cancelTx("LorvevelFOTA");
                }
            }
            return taken;
        }
        if (kind != 0) {
            return false;
        }
        MmiCommandExecutor executor = (MmiCommandExecutor) target;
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

    private boolean onManagerPacket(MmiManager manager, byte[] rxData) {
        int type = rxData[1];
        int id = Packet.readId(rxData);
        try {
            if (kind == 9) {
                MmiManager.handlePartnerChange(manager, id, rxData, type);
            } else if (manager.mode == 0) {
                MmiManager.handlePartnerSearch(manager, id, rxData, type);
            } else {
                MmiManager.handlePartnerSearch158x(manager, id, rxData, type);
            }
            if (manager.currentStage instanceof MmiStage) {
                MmiStage stage = (MmiStage) manager.currentStage;
                if (stage.matches(type, id)) {
                    byte[] frame = rxData;
                    int innerId = id;
                    if (type == Packet.TYPE_RELAY && id == Packet.RELAY_ID && rxData.length >= 14) {
                        frame = Arrays.copyOfRange(rxData, 8, rxData.length);
                        innerId = Packet.readId(frame);
                    }
                    stage.handleResponse(innerId, frame, frame.length > 6 ? frame[6] : 0, 0);
                    finishStep(manager, stage);
                    return true;
                }
            }
            if (kind == 9) {
                return MmiManager.handleRhoDone(manager, id, rxData, type)
                        || MmiManager.handleAudioPathNotify(manager, id, rxData, type)
                        || MmiManager.handleStatusUpdate(manager, id, rxData)
                        || MmiManager.handleUnknownNotify(manager, rxData);
            }
            boolean taken = manager.mode == 0
                    ? MmiManager.handleShareModeNotify(manager, id, rxData, type)
                            || MmiManager.handleStatusNotify1568(manager, id, rxData)
                    : MmiManager.handleShareModeNotifyListeners(manager, id, rxData, type)
                            || MmiManager.handleStatusNotify158x(manager, id, rxData);
            if (!taken && type == Packet.TYPE_RESP) {
                // An answer no stage waits for, such as that of a raw command the app sent.
                manager.logger.d("LorvevelMmiMgr", "answer of id " + id + ": " + util.ByteUtils.toHexString("", rxData));
            }
            return taken;
        } catch (Exception e) {
            manager.logger.e(e);
            return true;
        }
    }

    /**
     * After an answer: a stage with every packet answered ends and the next one starts; one with
     * packets left sends the next.
     */
    private void finishStep(MmiManager manager, MmiStage stage) {
        manager.connection.cancelTx(stage.getLockerKey());
        if (!stage.isCompleted()) {
            if (!stage.queue.isEmpty()) {
                manager.connection.scheduleTx(stage);
            }
            return;
        }
        manager.stopRspTimer();
        stage.finished = true;
        manager.currentStage = null;
        ListenerManager listeners = (ListenerManager) manager.listenerHub;
        if (manager.mode == 2) {
            for (Object listener : listeners.listeners.values()) {
                ((ProtocolCallbacks) listener).OnRespSuccess(stage.name);
            }
        } else {
            listeners.notifyRespSuccess(stage.name);
        }
        if (!manager.stageQueue.isEmpty()) {
            manager.pollStageQueue();
        }
    }

    /**
     * A packet the host could not get answered in its slot: the stage's own response timer
     * decides whether it is sent again.
     */
    @Override
    public final void onHostScheduleTimeout(TxPacket txPacket) {
        com.lorvevel.liblogger.LorvevelLogger.getInstance().d("HostDataListenerMgr",
                "onHostScheduleTimeout: " + txPacket.getLockerKey());
    }
}
