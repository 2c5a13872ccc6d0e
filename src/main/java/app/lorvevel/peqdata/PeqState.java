package app.lorvevel.peqdata;

import com.lorvevel.liblogger.LorvevelLogger;

import java.util.LinkedList;
import java.util.concurrent.ConcurrentLinkedQueue;

import app.bytes.BytePair;
import peq.stage.PeqStage;

/**
 * State of the PEQ manager shared by its stages: the queue of stages to run, the presets the
 * device holds, the NV keys and values of the preset being read or written, the subset table and
 * its backup, and the partner found by the destination query.
 */
public class PeqState {
    public static final Object instanceLock = new Object();
    public static PeqState instance;

    public final LorvevelLogger logger = LorvevelLogger.getInstance();
    public ConcurrentLinkedQueue<PeqStage> stageQueue = new ConcurrentLinkedQueue<>();
    /** The stage whose answer the manager waits for. */
    public PeqStage currentStage;
    public LinkedList<PeqStageInfo> stageInfos = new LinkedList<>();
    /** 1-based index of the preset the device runs. */
    public int currentIndex;
    /** NV key of the A2DP audio path's subset table, and the audio path table itself. */
    public byte[] audioPathId;
    public byte[] audioPathTable;
    /** The subset record of the preset being written. */
    public byte[] subset;
    public byte[] coefValue;
    public byte[] uiDataKey;
    public byte[] uiDataValue;
    public byte[] uiExtKey;
    public byte[] uiExtValue;
    public byte[] variantKey;
    public byte[] variantValue;
    /** NV key of the UI ext data of the user slot set by setPeqNvOffset. */
    public byte[] peqNvKeyId;
    public PeqSettingsFrame uiExtData;
    public byte[] header = new byte[2];
    public byte[] backupData;
    public BytePair partner;
    private byte[] peqSubsets;

    public static PeqState instance() {
        synchronized (instanceLock) {
            if (instance == null) {
                instance = new PeqState();
            }
            return instance;
        }
    }

    /**
     * Drops the stages still queued.
     */
    public void reset() {
        stageQueue.clear();
    }

    /**
     * The 1-based position of the preset with this category id, or -1.
     */
    public int findIndex(int categoryId) {
        for (int i = 0; i < stageInfos.size(); i++) {
            if (stageInfos.get(i).categoryId == categoryId) {
                return i + 1;
            }
        }
        return -1;
    }

    /**
     * The preset at this 0-based position, or null.
     */
    public PeqStageInfo getStageInfo(int position) {
        if (position < 0 || position >= stageInfos.size()) {
            return null;
        }
        return stageInfos.get(position);
    }

    /**
     * Points the UI ext key at user slot 0-3.
     */
    public void setPeqNvOffset(int offset) {
        int key = app.lorvevel.peq.LorvevelPeqSettings.frameBase + 28 + offset;
        peqNvKeyId = new byte[]{(byte) key, (byte) (key >> 8)};
        uiExtKey = peqNvKeyId;
    }

    public void setPartner(BytePair partner) {
        this.partner = partner;
    }

    public byte[] readPeqSubsets() {
        return peqSubsets;
    }

    public void writePeqSubsets(byte[] subsets) {
        peqSubsets = subsets;
    }

    public byte[] readBackup() {
        return backupData;
    }

    public void writeBackup(byte[] backup) {
        backupData = backup;
    }
}
