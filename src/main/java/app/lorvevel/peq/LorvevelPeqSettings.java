package app.lorvevel.peq;

import android.os.Handler;

import com.lorvevel.liblogger.LorvevelLogger;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.locks.ReentrantLock;

import app.host.AbstractHost;
import app.lorvevel.control.PeqFlowEventHandler;
import app.lorvevel.mmi.ListenerManager;
import app.lorvevel.mmi.TimeoutTask;
import app.lorvevel.peqdata.PeqCoefSet;
import app.lorvevel.peqdata.PeqSettingsFrame;
import app.lorvevel.peqdata.PeqStageInfo;
import app.lorvevel.peqdata.PeqState;
import app.lorvevel.peqdata.PeqSubset;
import app.lorvevel.samplerate.SampleRate;
import packet.Packet;
import peq.stage.PeqStage;
import peq.stage.PeqStageLoadUiData;
import peq.stage.PeqStageLoadUiExtData;
import peq.stage.PeqStageSendCmd;
import peq.stage.PeqStageVariant;

/**
 * The PEQ manager of one headset: it runs the stages of PeqState.stageQueue one at a time over
 * the host (a stage ends on the answer with its id, or on the response timer), turns a preset's
 * bands into biquad coefficients per sample rate, and lays out the NV records a preset is kept in.
 * NV layout: NVKEY_AUDIO_PATH holds the audio path table [rows LE 2][per row: path id LE 2 (0 is
 * A2DP), subset table key LE 2]; the subset table holds [count LE 2][per preset: entries LE 2]
 * [per entry: sample rate bitmap LE 2, preset id LE 2]. A user slot 0-3 has the preset id
 * frameBase + 28 + slot (category 101-104), its UI ext data (PeqSettingsFrame) under that key and
 * its UI data (PeqCoefSet) under frameBase + 64 + slot.
 */
public class LorvevelPeqSettings {
    public static final int NVKEY_AUDIO_PATH = 0xE300;
    public static final int NVKEY_AUDIO_GROUP_BASE = 0xE310;
    public static final int frameBase = 0xE400;
    /** Command id of a coefficient update that takes effect at once, without saving. */
    public static final int REALTIME_PEQ_ID = 0x0E02;
    public static int replaceFromId;
    public static int replaceToId;
    public static int resetCategoryId;

    public LorvevelLogger logger;
    public int responseTimeout;
    public boolean ready;
    public ReentrantLock lock;
    public ReentrantLock dataLock;
    public Handler handler;
    public ListenerManager listenerManager;
    public PeqFlowEventHandler flowHandler;
    public Map sampleRates;
    public PeqState peqState;
    public AbstractHost host;
    public PeqGainMode updateMode;
    public String chipName;
    /** The coefficient record of each sample rate, by rate name, from the last generateCoef. */
    public HashMap subsets = new HashMap();
    public Timer rspTimer;
    /** Cleared by the response timer when a stage gives up. */
    public Object pendingRequest;

    /**
     * Sends the next queued stage. With the queue empty, the running action is complete and the
     * flow handler is told with updateMode.
     */
    public void runQueue() {
        PeqStage stage = peqState.stageQueue.poll();
        peqState.currentStage = stage;
        if (stage == null) {
            stopRspTimer();
            logger.d("LorvevelPeqMgr", "stage queue done: " + updateMode);
            if (flowHandler != null) {
                flowHandler.onActionCompleted(updateMode);
            }
            return;
        }
        logger.d("LorvevelPeqMgr", "send stage: " + stage.stageName);
        Packet packet = stage.buildCommand();
        startRspTimer();
        host.sendData(packet.getData());
    }

    /**
     * Takes a frame the host received. The answer with the running stage's id goes to that
     * stage; a finished stage starts the next one, a failed one ends the action with an error.
     */
    public boolean onFrame(byte[] frame) {
        if (frame == null || frame.length < 6) {
            return false;
        }
        int id = (frame[4] & 0xFF) | ((frame[5] & 0xFF) << 8);
        PeqStage stage = peqState.currentStage;
        if (stage == null || stage.commandId != id) {
            return false;
        }
        byte status = frame.length > 6 ? frame[6] : 0;
        stage.onReceive(id, frame, status, 0);
        if (stage.failed) {
            stopRspTimer();
            peqState.currentStage = null;
            peqState.reset();
            if (flowHandler != null) {
                flowHandler.onActionError(updateMode);
            }
        } else if (stage.done) {
            runQueue();
        }
        return true;
    }

    public void startRspTimer() {
        stopRspTimer();
        rspTimer = new Timer();
        rspTimer.schedule(new TimeoutTask(this, 5), responseTimeout);
    }

    public void stopRspTimer() {
        if (rspTimer != null) {
            rspTimer.cancel();
            rspTimer = null;
        }
    }

    public void release() {
        stopRspTimer();
        ready = false;
        peqState.reset();
        peqState.currentStage = null;
        host.removeStateListener("LorvevelPeqMgr");
        host.removeDataListener("LorvevelPeqMgr");
    }

    /**
     * Rebuilds the preset list from the subset table read last: user slots by their preset id,
     * every other preset numbered from 1.
     */
    public void refresh() {
        byte[] table = peqState.readPeqSubsets();
        LinkedList<PeqStageInfo> infos = new LinkedList<>();
        if (table != null && table.length >= 2) {
            int count = (table[0] & 0xFF) | ((table[1] & 0xFF) << 8);
            int offset = 2;
            for (int i = 0; i < count && offset + 6 <= table.length; i++) {
                int entries = (table[offset] & 0xFF) | ((table[offset + 1] & 0xFF) << 8);
                int id = (table[offset + 4] & 0xFF) | ((table[offset + 5] & 0xFF) << 8);
                PeqStageInfo info = new PeqStageInfo();
                if (id >= frameBase + 28 && id <= frameBase + 31) {
                    info.offset = id - frameBase - 28;
                    info.categoryId = 101 + info.offset;
                } else {
                    info.categoryId = infos.size() + 1;
                }
                infos.add(info);
                offset += 2 + entries * 4;
            }
        }
        peqState.stageInfos = infos;
    }

    /**
     * Makes the preset at this 1-based position the running one, then reads the running index.
     */
    public void selectIndex(byte index) {
        updateMode = PeqGainMode.SetPEQGroupIdx;
        peqState.reset();
        peqState.stageQueue.offer(new PeqStageSendCmd(this, index));
        peqState.stageQueue.offer(new PeqStageVariant(this, 1));
        runQueue();
    }

    /**
     * Reads the UI data and the UI ext data of a user slot; each is told to the listeners.
     */
    public void relayStage(int offset, PeqRole role) {
        updateMode = PeqGainMode.LoadUiData;
        peqState.reset();
        peqState.stageQueue.offer(new PeqStageLoadUiData(this, key(frameBase + 64 + offset)));
        peqState.stageQueue.offer(new PeqStageLoadUiExtData(this, key(frameBase + 28 + offset)));
        runQueue();
    }

    /**
     * Computes the coefficient record of each sample rate: [band count] and per enabled band
     * b0, b1, b2, a1, a2 (peaking filter, normalised by a0) as little-endian Q8.24 integers.
     * False when no rate is set or a band lies outside a rate's range.
     */
    public boolean generateCoef(PeqCoefSet coefSet) {
        subsets.clear();
        if (sampleRates == null || sampleRates.isEmpty()) {
            return false;
        }
        for (Object key : sampleRates.keySet()) {
            double fs = ((Number) sampleRates.get(key)).doubleValue();
            ByteArrayOutputStream record = new ByteArrayOutputStream();
            int count = 0;
            ByteArrayOutputStream coefs = new ByteArrayOutputStream();
            for (Object item : coefSet.bands) {
                app.lorvevel.peqdata.PeqBand band = (app.lorvevel.peqdata.PeqBand) item;
                if (!band.isEnabled()) {
                    continue;
                }
                if (band.frequency <= 0 || band.frequency >= fs / 2 || band.qValue <= 0) {
                    logger.d("LorvevelPeqMgr", "band out of range: " + band.frequency + " at " + fs);
                    return false;
                }
                double q = band.frequency / band.qValue;
                double a = Math.pow(10, band.gain / 40.0);
                double w0 = 2 * Math.PI * band.frequency / fs;
                double alpha = Math.sin(w0) / (2 * q);
                double a0 = 1 + alpha / a;
                double[] values = {(1 + alpha * a) / a0, -2 * Math.cos(w0) / a0, (1 - alpha * a) / a0,
                        -2 * Math.cos(w0) / a0, (1 - alpha / a) / a0};
                for (double value : values) {
                    int fixed = (int) Math.round(value * (1 << 24));
                    coefs.write(fixed);
                    coefs.write(fixed >> 8);
                    coefs.write(fixed >> 16);
                    coefs.write(fixed >> 24);
                }
                count++;
            }
            record.write(count);
            byte[] body = coefs.toByteArray();
            record.write(body, 0, body.length);
            subsets.put(((SampleRate) key).name(), new PeqSubset(record.toByteArray()));
        }
        return true;
    }

    /**
     * [rate count][gain in hundredths LE 2] of the coefficient update.
     */
    public byte[] buildHeader(PeqCoefSet coefSet) {
        int gain = (int) Math.round(coefSet.leftGain * 100);
        return new byte[]{(byte) subsets.size(), (byte) gain, (byte) (gain >> 8)};
    }

    /**
     * The coefficient records by sample rate, each led by the rate's ordinal.
     */
    public HashMap buildSubsetMap(PeqCoefSet coefSet) {
        HashMap<Integer, byte[]> map = new HashMap<>();
        for (Object name : subsets.keySet()) {
            map.put(SampleRate.valueOf((String) name).ordinal(), ((PeqSubset) subsets.get(name)).toBytes());
        }
        return map;
    }

    /**
     * The frame of a coefficient update: header, then per rate [ordinal][record].
     */
    public static byte[] packPayload(byte[] header, HashMap map) {
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        payload.write(header, 0, header.length);
        for (Object entry : map.entrySet()) {
            Map.Entry<Integer, byte[]> item = (Map.Entry<Integer, byte[]>) entry;
            payload.write(item.getKey());
            payload.write(item.getValue(), 0, item.getValue().length);
        }
        return new Packet(payload.toByteArray(), Packet.TYPE_CMD, REALTIME_PEQ_ID).getData();
    }

    /** Queues the write of the slot's UI data (the bands and gain). */
    public void addBandCommands(int slot, PeqCoefSet coefSet, PeqRole role) {
        peqState.uiDataKey = key(frameBase + 64 + slot);
        peqState.uiDataValue = coefSet.toBytes();
        queue(new PeqStageVariant(this, 7), role);
    }

    /** Queues the write of the slot's UI ext data (category, index, sample rates, gain). */
    public void addSampleRateCommands(int slot, PeqSettingsFrame frame, PeqRole role) {
        peqState.setPeqNvOffset(slot);
        peqState.uiExtValue = frame.toBytes();
        queue(new PeqStageVariant(this, 8), role);
    }

    /**
     * Queues the write of the slot's coefficients, and sets the slot's subset table record:
     * [1 LE 2][sample rate bitmap LE 2][preset id LE 2].
     */
    public void addPeqCoefCommands(int slot, PeqCoefSet coefSet, PeqRole role) {
        int rates = 0;
        for (Object key : sampleRates.keySet()) {
            rates |= 1 << ((SampleRate) key).ordinal();
        }
        int id = frameBase + 28 + slot;
        peqState.subset = new byte[]{1, 0, (byte) rates, (byte) (rates >> 8), (byte) id, (byte) (id >> 8)};
        ByteArrayOutputStream coefs = new ByteArrayOutputStream();
        for (SampleRate rate : SampleRate.values()) {
            Object subset = subsets.get(rate.name());
            if (subset == null) {
                continue;
            }
            byte[] record = ((PeqSubset) subset).toBytes();
            coefs.write(record, 0, record.length);
        }
        peqState.coefValue = coefs.toByteArray();
        queue(new PeqStageVariant(this, 6), role);
    }

    /** Queues the write back of the subset table with the slot's record in it. */
    public void addEnableCommand(int slot, PeqRole role) {
        queue(new PeqStageVariant(this, 10), role);
    }

    /**
     * Writes the subset table the replace left in the backup, then runs the target preset.
     */
    public void sendReplaceCommand(PeqRole role, byte toIndex) {
        updateMode = PeqGainMode.ReplacePEQSetting;
        peqState.reset();
        peqState.writePeqSubsets(peqState.readBackup());
        peqState.variantKey = peqState.audioPathId;
        peqState.variantValue = peqState.readBackup();
        queue(new PeqStageVariant(this, 9), role);
        peqState.stageQueue.offer(new PeqStageSendCmd(this, toIndex));
        runQueue();
    }

    /** Queues the write of a slot's UI ext data (its key set by setPeqNvOffset). */
    public void writeUiExtData(int slot, PeqSettingsFrame frame, PeqRole role) {
        peqState.uiExtValue = frame.toBytes();
        queue(new PeqStageVariant(this, 8), role);
    }

    private void queue(PeqStage stage, PeqRole role) {
        stage.isRelay = role == PeqRole.CLIENT;
        peqState.stageQueue.offer(stage);
    }

    private static byte[] key(int id) {
        return new byte[]{(byte) id, (byte) (id >> 8)};
    }
}
