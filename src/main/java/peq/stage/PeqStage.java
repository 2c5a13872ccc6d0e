package peq.stage;

import com.lorvevel.liblogger.LorvevelLogger;

import app.lorvevel.mmi.ListenerManager;
import app.lorvevel.peq.LorvevelPeqSettings;
import app.lorvevel.peqdata.PeqState;
import packet.Packet;

/**
 * One step of a PEQ action: the command it sends and how it takes the answer with the same id.
 * The manager runs the stages of PeqState.stageQueue one at a time; a stage ends when onReceive
 * sets done or failed.
 */
public abstract class PeqStage {
    public final LorvevelPeqSettings settings;
    public final LorvevelLogger logger;
    public final PeqState state;
    public final ListenerManager listenerManager;
    public String tag = getClass().getSimpleName();
    public String stageName = tag;
    public int commandId;
    public boolean done;
    public boolean failed;
    public boolean ackRequired;
    public boolean isRelay;
    public int retries;

    public PeqStage(LorvevelPeqSettings settings) {
        this.settings = settings;
        this.logger = settings.logger;
        this.state = settings.peqState;
        this.listenerManager = settings.listenerManager;
    }

    public abstract Packet buildCommand();

    /**
     * After a response timeout: sends the command again, at most twice; false once both are spent.
     */
    public boolean doRetry() {
        if (retries >= 2) {
            return false;
        }
        retries++;
        settings.startRspTimer();
        settings.host.sendData(buildCommand().getData());
        return true;
    }

    public abstract void onReceive(int commandId, byte[] data, byte status, int tag);

    /**
     * An NV read of the given key (2 bytes, little-endian), asking for up to 1000 bytes.
     */
    public final Packet buildPacket(byte[] nvKey) {
        return new Packet(new byte[]{nvKey[0], nvKey[1], (byte) 0xE8, 0x03}, Packet.TYPE_CMD, commandId);
    }

    /**
     * An NV write of value to the given key.
     */
    public final Packet createPacket(byte[] nvKey, byte[] value) {
        byte[] payload = new byte[2 + value.length];
        payload[0] = nvKey[0];
        payload[1] = nvKey[1];
        System.arraycopy(value, 0, payload, 2, value.length);
        return new Packet(payload, Packet.TYPE_CMD, commandId);
    }
}
