package app.lorvevel.mmi;

import android.os.Handler;

import com.lorvevel.liblogger.LorvevelLogger;

import java.util.Timer;
import java.util.concurrent.ConcurrentLinkedQueue;

import app.host.AbstractHost;
import app.mmi.MmiSimpleCommand;
import mmi.stage.MmiCommand;
import mmi.stage.MmiGetCommand;
import mmi.stage.SetByteCommand;
import mmi.stage.SetBytesCommand;
import mmistage.MmiStage;
import role.EarbudRole;

/**
 * Runs the MMI stages of an AB1562 headset one at a time: the head of queue starts once the stage
 * in flight has ended, each sent packet arms a response timer (TimeoutTask kind 0), and
 * HostDataListener kind 0 hands each answer to the current stage.
 */
public final class MmiCommandExecutor implements app.api.MmiManager {
    public LorvevelLogger logger;
    public int timeoutMs;
    public boolean enabled;
    public boolean busy;
    public ConcurrentLinkedQueue queue;
    public Object queueLock;
    public Handler handler;
    public ListenerManager listenerManager;
    public AbstractHost host;
    public MmiStage currentStage;
    public Timer rspTimer;
    /** Id of the partner earbud from the last 0x0D00 answer, where relayed packets go. */
    public byte partnerId;

    /**
     * Starts the next stage when the executor is enabled and no stage is in flight.
     */
    public final void runQueue() {
        if (enabled) {
            runQueueNow();
        }
    }

    public final void runQueueNow() {
        synchronized (queueLock) {
            if (currentStage != null) {
                logger.d("LorvevelMmiMgr", "mCurrentStage is " + currentStage.name);
                return;
            }
            MmiStage stage = (MmiStage) queue.poll();
            if (stage == null) {
                return;
            }
            currentStage = stage;
            stage.relayDstId = partnerId;
            logger.d("LorvevelMmiMgr", "start " + stage.name);
            startRspTimer();
            stage.start();
        }
    }

    public final void clearQueue() {
        synchronized (queueLock) {
            queue.clear();
        }
    }

    /**
     * Drops the stage in flight and its timer, and frees the host's transmit slot.
     */
    public final void resetState() {
        stopRspTimer();
        currentStage = null;
        host.cancelTx("LorvevelMMI");
    }

    public final void startRspTimer() {
        stopRspTimer();
        rspTimer = new Timer();
        rspTimer.schedule(new TimeoutTask(this, 0), timeoutMs);
    }

    public final void stopRspTimer() {
        Timer timer = rspTimer;
        if (timer != null) {
            timer.cancel();
            rspTimer = null;
        }
    }

    /**
     * Takes one answer for the stage in flight: the stage reads it, and once all its packets are
     * answered it ends, listeners hear of it and the next stage starts. A stage with packets left
     * is scheduled again for the next one.
     */
    public final boolean handleResponse(int type, int id, int innerId, byte[] frame) {
        MmiStage stage;
        synchronized (queueLock) {
            stage = currentStage;
            if (stage == null || !stage.matches(type, id)) {
                return false;
            }
            byte status = frame.length > 6 ? frame[6] : 0;
            stage.handleResponse(innerId, frame, status, 0);
            host.cancelTx("LorvevelMMI");
            if (!stage.isCompleted()) {
                if (!stage.queue.isEmpty()) {
                    startRspTimer();
                    host.scheduleTx(stage);
                }
                return true;
            }
            stopRspTimer();
            stage.finished = true;
            currentStage = null;
        }
        listenerManager.notifyRespSuccess(stage.getClass().getSimpleName());
        runQueueNow();
        return true;
    }

    private void queue(MmiCommand stage, EarbudRole role, int commandId) {
        if (role == EarbudRole.PARTNER) {
            stage.commandId = 0x0D01;
            stage.packetType = 0x5D;
            stage.relayCommandId = commandId;
            stage.relayPacketType = 0x5B;
            stage.relay = true;
        } else {
            stage.commandId = commandId;
            stage.packetType = 0x5B;
        }
        queue.offer(stage);
    }

    /** Asks a side for its firmware version. */
    public final void queryVersion(EarbudRole role) {
        MmiGetCommand stage = new MmiGetCommand(this, 13);
        stage.value = role.getId();
        stage.commandId = 0x1C07;
        stage.packetType = 0x5D;
        queue.offer(stage);
        runQueue();
    }

    /** Reads a side's default and user names from their NV keys. */
    public final void queryName(EarbudRole role) {
        boolean partner = role == EarbudRole.PARTNER;
        mmi.stage.DeviceNameStage defaultName = new mmi.stage.DeviceNameStage(this, partner ? 1 : 0);
        defaultName.setting = (short) 0xF202;
        queue(defaultName, role, 0x0A00);
        mmi.stage.DeviceNameStage userName = new mmi.stage.DeviceNameStage(this, partner ? 3 : 2);
        userName.setting = (short) 0xF203;
        queue(userName, role, 0x0A00);
        runQueue();
    }

    /** Reads a side's device info key: two 20-byte strings reported as its ids. */
    public final void queryAddress(EarbudRole role) {
        MmiGetCommand stage = new MmiGetCommand(this, 14);
        stage.value = 0x1003;
        stage.role = role;
        queue(stage, role, 0x0A00);
        runQueue();
    }

    /** Asks a side for its battery level. */
    public final void queryBattery(byte role) {
        MmiGetCommand stage = new MmiGetCommand(this, 2);
        stage.value = role;
        stage.commandId = 0x0CD6;
        stage.packetType = 0x5D;
        queue.offer(stage);
        runQueue();
    }

    private void queueSet(MmiCommand stage, int commandId) {
        stage.commandId = commandId;
        stage.packetType = 0x5B;
        queue.offer(stage);
        runQueue();
    }

    /** ANC gain, little-endian, to the ANC module. */
    public final void setAncGain(short gain) {
        SetBytesCommand stage = new SetBytesCommand(this, 1);
        stage.name = "MmiStageSetAncGain";
        byte[] bytes = util.ByteUtils.shortToBytes(gain);
        stage.value = 0x01;
        stage.bytes = bytes;
        queueSet(stage, 0x0E06);
    }

    /** ANC filter and its mode to the ANC module. */
    public final void setAncFilter(byte filter, byte mode) {
        SetBytesCommand stage = new SetBytesCommand(this, 1);
        stage.name = "MmiStageSetAncFilter";
        stage.value = filter;
        stage.bytes = new byte[]{mode};
        queueSet(stage, 0x0E06);
    }

    public final void setGameMode(boolean on) {
        SetByteCommand stage = new SetByteCommand(this, 3);
        stage.name = "MmiStageSetGameMode";
        stage.value = (byte) (on ? 1 : 0);
        queueSet(stage, 0x1101);
    }

    public final void setTouchEnabled(boolean on) {
        SetByteCommand stage = new SetByteCommand(this, 4);
        stage.name = "MmiStageSetTouchEnable";
        stage.value = (byte) (on ? 1 : 0);
        queueSet(stage, 0x2C82);
    }

    /**
     * Writes the combined gesture list (gesture id, action id pairs) to the key map NV key, and
     * to the partner too when it is there.
     */
    public final void applyGestureSettings(boolean partnerExisting) {
        java.util.List entries = gesture.GestureState.combined;
        byte[] bytes = new byte[entries.size() * 2];
        for (int i = 0; i < entries.size(); i++) {
            gesture.GestureEntry entry = (gesture.GestureEntry) entries.get(i);
            bytes[2 * i] = (byte) entry.gestureId;
            bytes[2 * i + 1] = (byte) entry.actionId;
        }
        SetBytesCommand stage = new SetBytesCommand(this, 0);
        stage.name = "MmiStageSetKeyMap";
        stage.value = MmiSimpleCommand.NV_KEY_MAP;
        stage.bytes = bytes;
        queue(stage, EarbudRole.AGENT, 0x0A01);
        if (partnerExisting) {
            SetBytesCommand relayStage = new SetBytesCommand(this, 2);
            relayStage.name = "MmiStageSetKeyMapRelay";
            relayStage.value = MmiSimpleCommand.NV_KEY_MAP;
            relayStage.bytes = bytes;
            queue(relayStage, EarbudRole.PARTNER, 0x0A01);
        }
        runQueue();
    }

    /**
     * Stops the executor: no timer, no queued stage, and the host no longer calls it.
     */
    public final void release() {
        enabled = false;
        clearQueue();
        resetState();
        host.removeStateListener("LorvevelMmiMgr");
        host.removeDataListener("LorvevelMmiMgr");
    }
}
