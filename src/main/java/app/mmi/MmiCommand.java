package app.mmi;

import java.util.Timer;

import app.callback.MmiManager;
import app.lorvevel.mmi.ListenerManager;
import app.lorvevel.mmi.TimeoutTask;
import app.protocol3.ProtocolCallbacks;

/**
 * An MMI stage run by the MmiManager: body() is the request payload, sent under commandId (inside
 * a relay frame to the partner when relay is set); an answer with status 0 marks it done and
 * report() hands what it carries to the listeners. The MmiManager names the stage's id, answer
 * type, relayed id and type and name as below (moduleId and the like for the 1568 and 158x
 * stages); start() takes them over.
 */
public abstract class MmiCommand extends mmi.stage.MmiCommand {
    public final MmiManager manager;
    public String stageName;
    public int moduleInfo;
    public int moduleId;
    public byte rspType;
    public byte responseType;
    public int originModuleId;
    public int relayModuleId;
    public byte originRspType;
    public byte relayResponseType;
    public boolean relayEnabled;

    public MmiCommand(MmiManager manager) {
        super(null);
        this.manager = manager;
        if (manager != null) {
            logger = manager.logger;
            listenerManager = (ListenerManager) manager.listenerHub;
            host = manager.connection;
        }
    }

    protected final Iterable<Object> listeners() {
        return listenerManager.listeners.values();
    }

    public void execute() {
        start();
    }

    /**
     * Starts the stage and the manager's response timer.
     */
    @Override
    public void start() {
        if (stageName != null) {
            name = stageName;
        }
        if (moduleInfo != 0 || moduleId != 0) {
            commandId = moduleInfo != 0 ? moduleInfo : moduleId;
        }
        if (rspType != 0 || responseType != 0) {
            packetType = rspType != 0 ? rspType : responseType;
        }
        if (originModuleId != 0 || relayModuleId != 0) {
            relayCommandId = originModuleId != 0 ? originModuleId : relayModuleId;
        }
        if (originRspType != 0 || relayResponseType != 0) {
            relayPacketType = originRspType != 0 ? originRspType : relayResponseType;
        }
        relay |= relayEnabled;
        if (manager.partnerEntry != null) {
            relayDstId = manager.partnerEntry.high;
        }
        armTimer();
        super.start();
    }

    @Override
    public boolean doRetry() {
        boolean retrying = super.doRetry();
        if (retrying) {
            armTimer();
        }
        return retrying;
    }

    private void armTimer() {
        manager.stopRspTimer();
        manager.rspTimer = new Timer();
        manager.rspTimerTask = new TimeoutTask(manager, manager.mode == 2 ? 9 : manager.mode == 0 ? 2 : 3);
        // The 158x requests set their wait in timeout.
        manager.rspTimer.schedule(manager.rspTimerTask, manager.mode == 1 ? manager.timeout : manager.rspTimeoutMs);
    }

    protected final void each(java.util.function.Consumer<ProtocolCallbacks> call) {
        for (Object listener : listeners()) {
            if (listener != null) {
                call.accept((ProtocolCallbacks) listener);
            }
        }
    }
}
