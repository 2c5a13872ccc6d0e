package fota;

import app.host.AbstractHost;

import audio.anc.AncMode;

import fota.stage.FotaStage;
import fota.stage.PacketSource;
import fota.stage.SkipType;

/**
 * What the two AB1568 update managers (single link and relay) keep alike for the stages they run:
 * the start addresses of the images, the transmit scheduler, the rule for background transfer, and
 * how an answer moves the running stage on.
 */
public abstract class StageSession implements DeviceSession {
    public static int writeSize = 256;
    public int agentStartAddress;
    public int partnerStartAddress;

    @Override
    public int getAgentStartAddress() {
        return this.agentStartAddress;
    }

    @Override
    public int getPartnerStartAddress() {
        return this.partnerStartAddress;
    }

    @Override
    public void setStartAddresses(int agentAddress, int partnerAddress) {
        this.agentStartAddress = agentAddress;
        this.partnerStartAddress = partnerAddress;
    }

    @Override
    public AbstractHost getScheduler() {
        return getTransport().getScheduler();
    }

    /**
     * Background transfer is allowed unless the agent's settings ask for active mode.
     */
    @Override
    public boolean isBackgroundSupported() {
        return getAgentStage().mode != AncMode.Active;
    }

    /** The stage that runs now, or null. */
    abstract PacketSource runningStage();

    abstract void stopResponseTimers();

    /** Drops from the queue the stages that the running stage's result makes needless. */
    abstract void skipStages(SkipType skip);

    /** The running stage is not done: its next command goes out, or its commands are retried. */
    abstract void continueStage(int raceType);

    public abstract void notifyError(FotaError error);

    /**
     * An answer from the device, as the host's data listener hands it on: the current stage takes
     * it. Once the stage is done, the stages its result makes needless are dropped and the next
     * one starts; the update's next action then follows from the last stage's query.
     */
    public boolean handleRaceResponse(int raceId, int raceType, byte[] frame) {
        PacketSource source = runningStage();
        if (source == null) {
            return false;
        }
        FotaStage stage = (FotaStage) source;
        if (!stage.handleResponse(raceId, raceType, frame)) {
            return false;
        }
        if (stage.isErrorOccurred()) {
            stopResponseTimers();
            notifyError(stage.state);
            return true;
        }
        if (!stage.isCompleted()) {
            continueStage(raceType);
            return true;
        }
        stopResponseTimers();
        // The done stage gives up its transmit slot, so the next stage's packet goes out at once.
        getTransport().cancelTx("LorvevelFOTA");
        SkipType skip = stage.getSkipType();
        if (skip != SkipType.None) {
            skipStages(skip);
        }
        nextStage();
        return true;
    }
}
