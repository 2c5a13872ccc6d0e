/*
 * Adapts one host state listener to many unrelated managers: each instance pairs a target object
 * with an integer kind, and each of the four host callbacks switches on that kind, casts the
 * target and runs that manager's own reaction. On connect, most kinds set the H4 transport and
 * forward handleConnected. On disconnect, they stop timers, drop queued stages, then either reopen
 * the host to resume work or report an error. On error, they clear busy flags and notify
 * listeners, and on initialize they clear or resume stage queues. Some branches read or write
 * static flags (CommandPacket.active, Packet.inProgress, BaseTask.isCommitting,
 * lorvevel.fota.FotaManager.isFlowActive), so their effects reach past the one target.
 */
package app.lorvevel.mmi;

import android.bluetooth.BluetoothAdapter;

import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;
import com.lorvevel.sdk.api.utils.ChipType;
import com.lorvevel.sdk.api.utils.ConnectionProtocol;
import com.lorvevel.sdk.api.utils.DeviceType;

import anc.EnvironmentDetectionManager;
import app.lorvevel.control.Ab1568FotaControl;
import app.lorvevel.control.DeviceInfoListener;
import app.lorvevel.control.FlowRequest;
import app.lorvevel.control.FlowType;
import app.lorvevel.control.FotaEventHandler;
import app.lorvevel.control.FotaFailureHandler2;
import app.lorvevel.control.RelayFotaControl;
import app.lorvevel.control.SdkManager;
import app.lorvevel.peq.LorvevelPeqSettings;
import app.callback.MmiManager;
import app.audio.LorvevelConnector;
import app.host.AbstractHost;
import app.host.HostStateListener;
import race.CommandPacket;
import fota.FotaError;
import fota.FotaManager;
import fota.FotaRelayManager;
import fota.RelayTask;
import model.BatteryOpcode;
import model.BatteryStatus;
import model.DualAction;
import model.SingleAction;
import app.connection.ConnectionManager;
import model.CommandType;
import model.ErrorCode;
import packet.Packet;
import task.BaseTask;
import protocol.TransportType;
import util.LogBuilderUtil;
import util.LogUtil;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Routes host state callbacks to one of several managers chosen by kind: 0 MmiCommandExecutor, 1
 * FotaManager, 2 FotaRelayManager, 3, 4 and 9 MmiManager, 5 PeqManager, 6 app.fota.FotaManager, 7
 * LorvevelConnector, 8 lorvevel.fota.FotaManager. Target must match kind, or the casts below throw
 * ClassCastException.
 */
public final class HostEventDispatcher implements HostStateListener {

    /**
     * Chooses the branch in every callback and is fixed at construction; a value outside 0 to 9
     * reaches the default branch, which casts the target to EnvironmentDetectionManager on
     * disconnect and initialize but does nothing on connect, error or waiting-connectable.
     */
    public final int kind;
    /**
     * Held as Object and cast again on each callback, so a target that does not match the kind
     * only fails when a callback fires, not when the dispatcher is built.
     */
    public final Object target;

    /**
     * Nothing is checked here; the target may be any object, and note the argument order is target
     * first, then kind.
     */
    public HostEventDispatcher(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Kinds 3, 4, 5 and any unlisted kind ignore this event; kinds 3, 4, 5 and 9 set H4 in
     * onHostInitialized instead. Kinds 0, 1, 2, 6 and 8 set the transport before calling
     * handleConnected, and kind 7 resets the SDK manager and flow queue before forwarding the
     * connect to the registered host.
     */
    @Override
    public final void onHostConnected() {
        switch (kind) {
            case 0 -> {
                final MmiCommandExecutor executor = (MmiCommandExecutor) target;
                executor.logger.d("LorvevelMmiMgr", "onHostConnected");
                final AbstractHost connection = executor.host;
                // The transport type is set before handleConnected, so the host's connected
                // handling already runs with H4.
                connection.setTransportType(TransportType.H4);
                connection.handleConnected();
            }
            case 1 -> {
                final FotaManager fotaManager = (FotaManager) target;
                fotaManager.mLogger.d("AirohaFotaMgr1568", "function = onHostConnected()");
                fotaManager.device.setTransportType(TransportType.H4);
                fotaManager.device.handleConnected();
            }
            case 2 -> {
                final FotaRelayManager fotaRelayManager = (FotaRelayManager) target;
                fotaRelayManager.logger.d("AirohaFotaMgr1568Relay", "function = onHostConnected()");
                fotaRelayManager.connection.setTransportType(TransportType.H4);
                fotaRelayManager.connection.handleConnected();
            }
            case 3 -> {
                return;
            }
            case 4 -> {
                return;
            }
            case 5 -> {
                return;
            }
            case 6 -> {
                final app.fota.FotaManager raceFotaManager = (app.fota.FotaManager) target;
                raceFotaManager.host.setTransportType(TransportType.H4);
                raceFotaManager.host.handleConnected();
            }
            case 7 -> {
                final LorvevelConnector connector = (LorvevelConnector) target;
                final SdkManager sdkManager = connector.sdkManager;
                final ReentrantLock mgrLock = sdkManager.lock;
                final LorvevelLogger mgrLogger = sdkManager.logger;
                mgrLogger.d("LorvevelSDK", "function = initMgr-begin");
                try {
                    // tryLock() first takes the lock at once if it is free, then the timed form
                    // waits up to 3000 ms; if both fail, the whole reset is skipped and only the
                    // begin and end lines are logged. An InterruptedException from the wait is
                    // caught and logged below.
                    if (mgrLock.tryLock() || mgrLock.tryLock(3000L, TimeUnit.MILLISECONDS)) {
                        // After destroyManager, every per-chip control field is dropped and the
                        // chip type returns to UNKNOWN with chipInitialized false, so nothing from
                        // the previous connection's chip detection is kept.
                        sdkManager.destroyManager();
                        sdkManager.commonControl = null;
                        sdkManager.ab155xControl = null;
                        sdkManager.ab155xFotaControl = null;
                        sdkManager.ab1562Control = null;
                        sdkManager.peqControl = null;
                        sdkManager.ab1568Control = null;
                        sdkManager.ab158xControl = null;
                        sdkManager.ab1562FotaControl = null;
                        sdkManager.ab1568FotaControl = null;
                        sdkManager.relayFotaControl = null;
                        sdkManager.chipType = ChipType.UNKNOWN;
                        sdkManager.chipInitialized = false;
                    }
                } catch (Exception exception) {
                    mgrLogger.e(exception);
                } finally {
                    // Unlocks only when this thread holds the lock, because both tryLock attempts
                    // may have failed or been interrupted, and unlocking a ReentrantLock the
                    // thread does not hold throws IllegalMonitorStateException.
                    if (mgrLock.isHeldByCurrentThread()) {
                        mgrLock.unlock();
                    }
                }
                mgrLogger.d("LorvevelSDK", "function = initMgr-end");
                // The same sdkManager.lock guards the flow queue in a second, separate critical
                // section, so the manager reset and the queue reset can each succeed or time out
                // on their own.
                final ReentrantLock flowLock = sdkManager.lock;
                final LorvevelLogger flowLogger = sdkManager.logger;
                flowLogger.d("LorvevelSDK", "function = initFlowQueue-begin");
                try {
                    if (flowLock.tryLock() || flowLock.tryLock(3000L, TimeUnit.MILLISECONDS)) {
                        // Any flow requests queued or running before this connect are discarded
                        // without being run.
                        sdkManager.flowQueue.clear();
                        sdkManager.runningFlow = null;
                    }
                } catch (Exception exception) {
                    flowLogger.e(exception);
                } finally {
                    if (flowLock.isHeldByCurrentThread()) {
                        flowLock.unlock();
                    }
                }
                flowLogger.d("LorvevelSDK", "function = initFlowQueue-end");
                final ConnectionManager connectionManager = connector.connectionManager;
                final String targetAddr = connector.device.getTargetAddr();
                final HashMap hosts = connectionManager.hosts;
                final LorvevelLogger linkerLogger = connectionManager.logger;
                // BluetoothAdapter.checkBluetoothAddress accepts only the 17-character
                // colon-separated form with uppercase hex digits, so a lowercase address is logged
                // as invalid here and no host is notified.
                if (!BluetoothAdapter.checkBluetoothAddress(targetAddr)) {
                    linkerLogger.e("LorvevelLinker", "error = not a valid Bluetooth address: " + targetAddr);
                } else if (!hosts.containsKey(targetAddr)) {
                    linkerLogger.e("LorvevelLinker", "error = not a connected device: " + targetAddr);
                } else {
                    ((AbstractHost) hosts.get(targetAddr)).handleConnected();
                }
            }
            // Same H4 and handleConnected pattern as kinds 0, 1, 2 and 6, applied through this
            // manager's transport field.
            case 8 -> {
                final lorvevel.fota.FotaManager lorvevel1562FotaManager = (lorvevel.fota.FotaManager) target;
                lorvevel1562FotaManager.logger.d("Airoha1562FotaMgr", "onHostConnected");
                lorvevel1562FotaManager.transport.setTransportType(TransportType.H4);
                lorvevel1562FotaManager.transport.handleConnected();
            }
            default -> {
                return;
            }
        }
    }

    /**
     * Every kind reacts to a disconnect. The usual order is: log, stop timers, clear stage state,
     * then reopen when the manager still has work to resume; otherwise clear its running flag and
     * report ABNORMALLY_DISCONNECTED. The reopen conditions here match the resume conditions in
     * onHostInitialized.
     */
    @Override
    public final void onHostDisconnected() {

        switch (kind) {
            case 0 -> {
                final MmiCommandExecutor executor = (MmiCommandExecutor) target;
                // Logs the host's opened flag before anything is reset, which is the value that
                // decides the reopen below.
                LogBuilderUtil.appendAndLog(new StringBuilder("onHostDisconnected reopen flag: "), executor.host.opened,
                        executor.logger, "LorvevelMmiMgr");
                try {
                    // Any exception from resetState or the clearing is logged and swallowed, so
                    // the reopen check below still runs.
                    executor.resetState();
                    // Clearing happens under the queue's monitor so currentStage and the queue
                    // are emptied as one step for other synchronized users.
                    synchronized (executor.queue) {
                        executor.queue.clear();
                        executor.currentStage = null;
                    }
                } catch (Exception exception) {
                    executor.logger.e(exception);
                }
                final AbstractHost connection = executor.host;
                // Only a host still marked opened is reopened; a host that was closed on purpose
                // stays closed.
                if (connection.opened) {
                    connection.reopen2();
                }
            }
            case 1 -> {
                final FotaManager fotaManager = (FotaManager) target;
                fotaManager.mLogger.d("AirohaFotaMgr1568", "function = onHostDisconnected()");
                // All ping, response and long-packet timers are cancelled first, so none of them
                // fires against a link that is gone.
                fotaManager.stopPingTimerTask2();
                fotaManager.cancelRespTimers();
                fotaManager.cancelLongPacketTimer();
                // stageQueue may be null; currentStage is reset only when a queue exists to clear.
                if (fotaManager.stageQueue != null) {
                    fotaManager.mLogger.d("AirohaFotaMgr1568", "state = clear mStagesQueue");
                    fotaManager.stageQueue.clear();
                    fotaManager.currentStage = null;
                }
                LogBuilderUtil.appendAndLog(new StringBuilder("variable = mIsDoingRoleSwitch: "), fotaManager.commitStarted,
                        fotaManager.mLogger, "AirohaFotaMgr1568");
                LogBuilderUtil.appendAndLog(new StringBuilder("variable = mIsDoingCommit: "), fotaManager.committing,
                        fotaManager.mLogger, "AirohaFotaMgr1568");
                // Decision order: committing notifies each listener of completion, then reopens if
                // flashAllowed or else clears busy; commitStarted, logged as the role-switch flag,
                // sends each handler a role-handover notice and always reopens; otherwise, if
                // busy, a running transfer ends with ABNORMALLY_DISCONNECTED. If none of these
                // flags is set, nothing more happens.
                if (fotaManager.committing) {
                    // Null listener entries are skipped here and in each listener loop below.
                    for (FotaEventHandler handler : fotaManager.listeners) {
                        if (handler != null) {
                            handler.onCompleted();
                        }
                    }
                    if (fotaManager.flashAllowed) {
                        fotaManager.device.reopen2();
                    } else {
                        fotaManager.busy = false;
                    }
                } else if (fotaManager.commitStarted) {
                    fotaManager.mLogger.d("AirohaFotaMgr1568", "function = notifyRHO");
                    for (FotaEventHandler handler : fotaManager.listeners) {
                        if (handler != null) {
                            // Handler kind 0 carries an Ab1568FotaControl and any other kind a
                            // RelayFotaControl; in both cases the notification only writes a log
                            // line.
                            switch (handler.kind) {
                                case 0 -> {
                                    final Ab1568FotaControl ab1568FotaControl = (Ab1568FotaControl) handler.control;
                                    ab1568FotaControl.logger.d("AB1568FotaControl", "function = onRhoNotification");
                                }
                                default -> {
                                    final RelayFotaControl relayFotaControl = (RelayFotaControl) handler.control;
                                    relayFotaControl.logger.d("AB1568RelayFotaControl", "function = onRhoNotification");
                                }
                            }
                        }
                    }
                    // In the role-switch branch the host is reopened whatever flashAllowed holds,
                    // unlike the commit branch above.
                    fotaManager.device.reopen2();
                } else if (fotaManager.busy) {
                    fotaManager.busy = false;
                    // CommandPacket.active is static, so clearing it affects every user of that
                    // class, not only this manager.
                    CommandPacket.active = false;
                    fotaManager.notifyError(FotaError.ABNORMALLY_DISCONNECTED);
                }
            }
            case 2 -> {
                final FotaRelayManager fotaRelayManager = (FotaRelayManager) target;
                fotaRelayManager.logger.d("AirohaFotaMgr1568Relay", "function = onHostDisconnected()");
                fotaRelayManager.stopPingTimerTask();
                fotaRelayManager.stopRespTimers();
                fotaRelayManager.cancelLongPacketTimer();
                if (fotaRelayManager.stageQueue != null) {
                    fotaRelayManager.logger.d("AirohaFotaMgr1568Relay", "state = clear mStagesQueue");
                    fotaRelayManager.stageQueue.clear();
                    fotaRelayManager.currentStage = null;
                }
                // The relay manager has no role-switch branch, so that flag is always logged as
                // false.
                fotaRelayManager.logger.d("AirohaFotaMgr1568Relay", "variable = mIsDoingRoleSwitch: false");
                LogBuilderUtil.appendAndLog(new StringBuilder("variable = mIsDoingCommit: "), fotaRelayManager.isDoingCommit,
                        fotaRelayManager.logger, "AirohaFotaMgr1568Relay");
                // Mirrors the direct manager: a commit reports completion, then reopens only when
                // isInterrupted is set; otherwise it just stops running. A non-committing run that
                // was active ends with ABNORMALLY_DISCONNECTED.
                if (fotaRelayManager.isDoingCommit) {
                    // listeners is cast to a List of handlers without a type check; an element of
                    // another type would throw ClassCastException in this loop.
                    for (FotaEventHandler handler : (List<FotaEventHandler>) fotaRelayManager.listeners) {
                        if (handler != null) {
                            handler.onCompleted();
                        }
                    }
                    if (fotaRelayManager.isInterrupted) {
                        fotaRelayManager.connection.reopen2();
                    } else {
                        fotaRelayManager.isRunning = false;
                    }
                } else if (fotaRelayManager.isRunning) {
                    fotaRelayManager.isRunning = false;
                    CommandPacket.active = false;
                    fotaRelayManager.notifyError(FotaError.ABNORMALLY_DISCONNECTED);
                }
            }
            // Kinds 3, 4 and 9 behave the same and differ only in log tag: stop the response
            // timer, then reopen if the host is still opened.
            case 3 -> {
                final MmiManager mmiManager = (MmiManager) target;
                final AbstractHost connection = mmiManager.connection;
                mmiManager.logger.d("AirohaMmiMgr1568", "onHostDisconnected reopen flag: " + connection.opened);
                // The response timer is stopped before any reopen, so a reply that was awaited on
                // the old link does not time out later.
                mmiManager.stopRspTimer();
                if (connection.opened) {
                    connection.reopen2();
                }
            }
            case 4 -> {
                final MmiManager mmiManager = (MmiManager) target;
                final AbstractHost connection = mmiManager.connection;
                mmiManager.logger.d("AirohaMmiMgr158x", "onHostDisconnected reopen flag: " + connection.opened);
                mmiManager.stopRspTimer();
                if (connection.opened) {
                    connection.reopen2();
                }
            }
            case 5 -> {
                // The PEQ manager has no timers or queue to reset here, only the conditional
                // reopen.
                final LorvevelPeqSettings peqManager = (LorvevelPeqSettings) target;
                final AbstractHost connection = peqManager.host;
                LogBuilderUtil.appendAndLog(new StringBuilder("onHostDisconnected reopen flag: "), connection.opened,
                        peqManager.logger, "LorvevelPeqMgr");
                if (connection.opened) {
                    connection.reopen2();
                }
            }
            case 6 -> {
                final app.fota.FotaManager raceFotaManager = (app.fota.FotaManager) target;
                raceFotaManager.logger.d("LorvevelRaceFotaMgr", "onHostDisconnected");
                // Timers, transfer state and session state are reset in this order, then the
                // static Packet.inProgress flag is cleared for every user of Packet.
                raceFotaManager.cancelTimers();
                raceFotaManager.resetTransfer();
                raceFotaManager.resetSession();
                Packet.inProgress = false;
                if (raceFotaManager.stageQueue != null) {
                    raceFotaManager.logger.d("LorvevelRaceFotaMgr", "clear mStagesQueue");
                    raceFotaManager.stageQueue.clear();
                    raceFotaManager.currentStage = null;
                }
                // A pending commit or role change reopens the host; kind 6 in onHostInitialized
                // then restarts the transfer. Otherwise the session ends: fotaActive is cleared
                // and listeners get ABNORMALLY_DISCONNECTED with CommandType.None.
                if (raceFotaManager.commitPending || raceFotaManager.rolePending) {
                    raceFotaManager.host.reopen2();
                } else {
                    raceFotaManager.fotaActive = false;
                    raceFotaManager.listenerManager.notifyError(CommandType.None, ErrorCode.ABNORMALLY_DISCONNECTED);
                }
            }
            case 7 -> {
                final LorvevelConnector connector = (LorvevelConnector) target;
                // Status 1022 is reported to the connector's listeners before the SDK manager is
                // destroyed.
                connector.notifyConnectionStatus(1022);
                connector.sdkManager.destroyManager();
                final ConnectionManager connectionManager = connector.connectionManager;
                // The listener named "LorvevelConnector" is removed only when a connection exists
                // for the target address.
                if (connectionManager.getConnection(connector.device.getTargetAddr()) != null) {
                    connectionManager.getConnection(connector.device.getTargetAddr()).removeStateListener("LorvevelConnector");
                }
            }
            // cleanForStop2 runs first, then the static BaseTask.isCommitting picks the path: a
            // commit tells each failure handler it completed and then reopens or finishes, while a
            // non-committing flow that is still active ends with an error.
            case 8 -> {
                final lorvevel.fota.FotaManager lorvevel1562FotaManager = (lorvevel.fota.FotaManager) target;
                final LorvevelLogger logger = lorvevel1562FotaManager.logger;
                logger.d("Airoha1562FotaMgr", "onHostDisconnected");
                lorvevel1562FotaManager.cleanForStop2();
                if (BaseTask.isCommitting) {
                    final ListenerManager lorvevelFotaExListenerMgr = lorvevel1562FotaManager.fotaListener;
                    lorvevelFotaExListenerMgr.logger.d("LorvevelFotaExListenerMgr", "notifyCompleted");
                    // The listener map's values are cast to handlers without a check; each
                    // non-null handler only logs onCompleted through its controller.
                    for (FotaFailureHandler2 failureHandler2 : (Collection<FotaFailureHandler2>) lorvevelFotaExListenerMgr.listeners.values()) {
                        if (failureHandler2 != null) {
                            failureHandler2.controller.logger.d("AB1562FotaControl", "function = onCompleted");
                        }
                    }
                    // isResumeFota is read once. When false, both actions fall back to UNKNOWN and
                    // the static isFlowActive is cleared, so the flow ends. When true, the actions
                    // are kept and the transport is reopened so onHostInitialized can query and
                    // continue.
                    final boolean isResumeFota = lorvevel1562FotaManager.isResumeFota;
                    if (!isResumeFota) {
                        lorvevel1562FotaManager.singleAction = SingleAction.UNKNOWN;
                        lorvevel1562FotaManager.dualAction = DualAction.UNKNOWN;
                    }
                    if (isResumeFota) {
                        lorvevel1562FotaManager.transport.reopen2();
                    } else {
                        lorvevel.fota.FotaManager.isFlowActive = false;
                    }
                } else if (lorvevel.fota.FotaManager.isFlowActive) {
                    lorvevel.fota.FotaManager.isFlowActive = false;
                    logger.d("Airoha1562FotaMgr", "notifyAppListenerUnexptedDisconencted");
                    lorvevel1562FotaManager.dispatcher.notifyFotaErrorPair(BatteryOpcode.None, BatteryStatus.ABNORMALLY_DISCONNECTED);
                }
            }
            case 9 -> {
                final MmiManager mmiManager = (MmiManager) target;
                final AbstractHost connection = mmiManager.connection;
                mmiManager.logger.d("LorvevelMmiMgr", "onHostDisconnected reopen flag: " + connection.opened);
                mmiManager.stopRspTimer();
                if (connection.opened) {
                    connection.reopen2();
                }
            }
            // Any kind not listed above is treated as the ANC environment manager: detection stops
            // first, then the host is reopened if it is still opened.
            default -> {
                final EnvironmentDetectionManager environmentDetectionManager = (EnvironmentDetectionManager) target;
                final AbstractHost connection = environmentDetectionManager.host;
                environmentDetectionManager.logger.d("LorvevelAncMgr", "onHostDisconnected reopen flag: " + connection.opened);
                environmentDetectionManager.stopDetection();
                if (connection.opened) {
                    connection.reopen2();
                }
            }
        }
    }

    /**
     * Kinds 0, 3, 4, 5 and unlisted kinds ignore errors. Kinds 1 and 2 clear their busy flag and
     * report the code as text; for example, code 5 becomes "Connection Error: 5".
     */
    @Override
    public final void onHostError(int i) {
        switch (kind) {
            case 0 -> {
                return;
            }
            case 1 -> {
                ((FotaManager) target).mLogger.d("AirohaFotaMgr1568", "function = onHostError(" + i + ")");
                ((FotaManager) target).busy = false;
                ((FotaManager) target).notifyFotaError("Connection Error: " + i);
            }
            case 2 -> {
                ((FotaRelayManager) target).logger.d("AirohaFotaMgr1568Relay", "function = onHostError(" + i + ")");
                ((FotaRelayManager) target).isRunning = false;
                ((FotaRelayManager) target).notifyFotaError("Connection Error: " + i);
            }
            case 3 -> {
                return;
            }
            case 4 -> {
                return;
            }
            case 5 -> {
                return;
            }
            case 6 -> {

                // Logs the code, clears fotaActive and reports CONNECTION_ERROR with
                // CommandType.None, so the session ends without a reopen.
                LogUtil.logWithValue("onHostError: ", i, ((app.fota.FotaManager) target).logger, "LorvevelRaceFotaMgr");
                ((app.fota.FotaManager) target).fotaActive = false;
                ((app.fota.FotaManager) target).listenerManager.notifyError(CommandType.None, ErrorCode.CONNECTION_ERROR);
            }
            case 7 -> {
                final LorvevelConnector connector = (LorvevelConnector) target;
                final SdkManager sdkManager = connector.sdkManager;
                final LorvevelLogger lorvevelLogger = connector.logger;
                lorvevelLogger.e("LorvevelConnector", "function = onHostError: " + i);
                // Status 1031 is reported unless all three hold: LEA is the preferred protocol,
                // the device type is EARBUDS and the code is 3031. When all hold and the status is
                // not 1001, the value onHostWaitingConnectable reports, a device-role query is
                // queued instead. For example, LEA earbuds with code 3031 while the status is 1001
                // only log.
                if (connector.device.getPreferredProtocol() != ConnectionProtocol.PROTOCOL_LEA || sdkManager.deviceType != DeviceType.EARBUDS || i != 3031) {
                    connector.notifyConnectionStatus(1031);
                } else if (connector.currentStatus != 1001) {
                    lorvevelLogger.d("LorvevelConnector", "state = check device role");
                    // getCommonControl is called only for its side effect on the SDK manager; the
                    // flow is then queued on SdkManager.instance, not through
                    // connector.sdkManager.
                    sdkManager.getCommonControl();
                    final DeviceInfoListener deviceInfoListener = connector.deviceRoleListener;
                    final FlowRequest flowRequest = new FlowRequest(FlowType.GET_DEVICE_ROLE, LorvevelMessageID.DEVICE_ROLE, deviceInfoListener);
                    SdkManager.instance.addFlow(flowRequest);
                } else {
                    lorvevelLogger.d("LorvevelConnector", "variable = mCurrentStatus is WAITING_CONNECTABLE");
                }
            }
            case 8 -> {

                LogUtil.logWithValue("onHostError: ", i, ((lorvevel.fota.FotaManager) target).logger, "Airoha1562FotaMgr");
                // The static isFlowActive is cleared before CONNECTION_ERROR is sent, as in the
                // unexpected-disconnect branch.
                lorvevel.fota.FotaManager.isFlowActive = false;
                ((lorvevel.fota.FotaManager) target).dispatcher.notifyFotaErrorPair(BatteryOpcode.None, BatteryStatus.CONNECTION_ERROR);
            }
            default -> {
                return;
            }
        }
    }

    /**
     * Runs once the host is ready. Queue-driven managers set H4 and clear their stage queue, and
     * FOTA managers either run a pending reinit or resume the work that the disconnect branch
     * reopened for.
     */
    @Override
    public final void onHostInitialized() {
        switch (kind) {
            case 0 -> {
                final MmiCommandExecutor executor = (MmiCommandExecutor) target;
                try {
                    // Unlike the disconnect path, resetState is not called here; only the
                    // transport, queue and current stage are touched, and any exception is logged
                    // and swallowed.
                    executor.host.setTransportType(TransportType.H4);
                    executor.queue.clear();
                    executor.currentStage = null;
                } catch (Exception exception) {
                    executor.logger.e(exception);
                }
            }
            case 1 -> {
                final FotaManager fotaManager = (FotaManager) target;
                fotaManager.mLogger.d("AirohaFotaMgr1568", "function = onHostInitialized()");
                // A pending reinit takes priority. After reinit it clears the reinit, role-switch
                // and busy flags, so nothing is resumed on this connect.
                if (fotaManager.pendingReinit) {
                    fotaManager.reinit();
                    fotaManager.pendingReinit = false;
                    fotaManager.commitStarted = false;
                    fotaManager.busy = false;
                } else {
                    // && binds tighter than ||, so this reads (flashAllowed && committing) ||
                    // commitStarted || busy. For example, committing true with flashAllowed false
                    // and the other two false resumes nothing, matching the disconnect branch that
                    // did not reopen in that case.
                    if (fotaManager.flashAllowed && fotaManager.committing || fotaManager.commitStarted || fotaManager.busy) {
                        if (fotaManager.commitStarted) {
                            // A role switch is completed before the transfer resumes, and the
                            // role-switch flag is cleared below whether or not a resume happened.
                            fotaManager.onRoleSwitched();
                        }
                        FotaManager.resumeAfterReconnect(fotaManager);
                    }
                    fotaManager.commitStarted = false;
                }
            }
            case 2 -> {
                final FotaRelayManager fotaRelayManager = (FotaRelayManager) target;
                fotaRelayManager.logger.d("AirohaFotaMgr1568Relay", "function = onHostInitialized()");
                if (fotaRelayManager.pendingReinit) {
                    fotaRelayManager.reinit();
                    fotaRelayManager.pendingReinit = false;
                    fotaRelayManager.isRunning = false;
                } else if (fotaRelayManager.isInterrupted && fotaRelayManager.isDoingCommit || fotaRelayManager.isRunning) {
                    new Thread(new RelayTask(fotaRelayManager, 0)).start();
                }
            }
            case 3 -> {
                final MmiManager mmiManager = (MmiManager) target;
                final ReentrantLock lock = mmiManager.stageLock;
                mmiManager.connection.setTransportType(TransportType.H4);
                try {
                    // Same try-then-wait pattern as kind 7, with a 5000 ms limit; if the lock is
                    // not obtained, the queue keeps its stages.
                    if (lock.tryLock() || lock.tryLock(5000L, TimeUnit.MILLISECONDS)) {
                        mmiManager.stageQueue.clear();
                        mmiManager.currentStage = null;
                    }
                } catch (Exception exception) {
                    mmiManager.logger.e(exception);
                } finally {
                    if (lock.isHeldByCurrentThread()) {
                        lock.unlock();
                    }
                }
            }
            case 4 -> {
                final MmiManager mmiManager = (MmiManager) target;
                final ReentrantLock lock = mmiManager.stageLock;
                mmiManager.connection.setTransportType(TransportType.H4);
                try {
                    if (lock.tryLock() || lock.tryLock(5000L, TimeUnit.MILLISECONDS)) {
                        mmiManager.stageQueue.clear();
                        mmiManager.currentStage = null;
                    }
                } catch (Exception exception) {
                    mmiManager.logger.e(exception);
                } finally {
                    if (lock.isHeldByCurrentThread()) {
                        lock.unlock();
                    }
                }
            }
            // The PEQ manager only needs the transport set on initialize.
            case 5 -> ((LorvevelPeqSettings) target).host.setTransportType(TransportType.H4);
            case 6 -> {
                final app.fota.FotaManager raceFotaManager = (app.fota.FotaManager) target;
                final ConcurrentLinkedQueue stageQueue = raceFotaManager.stageQueue;
                if (stageQueue != null) {
                    stageQueue.clear();
                }
                // A pending reinit clears the reinit, commit and resume-commit flags after reinit
                // and skips any resume.
                if (raceFotaManager.pendingReinit) {
                    raceFotaManager.reinit();
                    raceFotaManager.pendingReinit = false;
                    raceFotaManager.commitPending = false;
                    raceFotaManager.resumeCommit = false;
                } else {
                    final ConcurrentLinkedQueue remainingStages = raceFotaManager.stageQueue;
                    if (remainingStages != null && !remainingStages.isEmpty()) {
                        raceFotaManager.logger.d("LorvevelRaceFotaMgr", "mStagesQueue is not empty");
                        raceFotaManager.continueStages(2000);
                    } else if (raceFotaManager.commitPending || raceFotaManager.rolePending || raceFotaManager.fotaActive) {
                        if (raceFotaManager.commitPending) {
                            raceFotaManager.resumeCommit = true;
                        }
                        raceFotaManager.restartTransfer();
                        raceFotaManager.commitPending = false;
                    }
                }
            }
            case 7 -> {
                final LorvevelConnector connector = (LorvevelConnector) target;
                connector.logger.d("LorvevelConnector", "function = onHostInitialized");
                // getCommonControl is called before queuing the chip-name flow, whose result goes
                // to chipNameListener through SdkManager.instance.
                connector.sdkManager.getCommonControl();
                final DeviceInfoListener chipNameListener = connector.chipNameListener;
                final FlowRequest flowRequest = new FlowRequest(FlowType.GET_CHIP_NAME, LorvevelMessageID.GET_CHIP_SETTING, chipNameListener);
                SdkManager.instance.addFlow(flowRequest);
            }
            case 8 -> {
                final lorvevel.fota.FotaManager lorvevel1562FotaManager = (lorvevel.fota.FotaManager) target;
                final LorvevelLogger logger = lorvevel1562FotaManager.logger;
                logger.d("Airoha1562FotaMgr", "onHostInitialized");
                final ConcurrentLinkedQueue stageQueue = lorvevel1562FotaManager.cmdQueue;
                // Leftover commands continue after a 2000 ms argument; otherwise an ongoing commit
                // or active flow re-queries the FOTA state, with dual or single chosen by
                // isDualFota.
                if (stageQueue != null && !stageQueue.isEmpty()) {
                    logger.d("Airoha1562FotaMgr", "mStagesQueue is not empty");
                    lorvevel1562FotaManager.continueStages(2000);
                } else if (BaseTask.isCommitting || lorvevel.fota.FotaManager.isFlowActive) {
                    logger.d("Airoha1562FotaMgr", "queryAfterConnected()");
                    if (lorvevel1562FotaManager.isDualFota) {
                        lorvevel1562FotaManager.queryDualFotaInfo2();
                    } else {
                        lorvevel1562FotaManager.querySingleFotaInfo2();
                    }
                }
            }
            // Same as kinds 3 and 4: set H4, then clear the stage queue under stageLock with a
            // 5000 ms limit.
            case 9 -> {
                final MmiManager mmiManager = (MmiManager) target;
                final ReentrantLock lock = mmiManager.stageLock;
                mmiManager.connection.setTransportType(TransportType.H4);
                try {
                    if (lock.tryLock() || lock.tryLock(5000L, TimeUnit.MILLISECONDS)) {
                        mmiManager.stageQueue.clear();
                        mmiManager.currentStage = null;
                    }
                } catch (Exception exception) {
                    mmiManager.logger.e(exception);
                } finally {
                    if (lock.isHeldByCurrentThread()) {
                        lock.unlock();
                    }
                }
            }
            // Unlisted kinds again mean the ANC environment manager, which clears its stage queue
            // under its own stageLock, like the MMI kinds.
            default -> {
                final EnvironmentDetectionManager environmentDetectionManager = (EnvironmentDetectionManager) target;
                final ReentrantLock lock = environmentDetectionManager.stageLock;
                environmentDetectionManager.host.setTransportType(TransportType.H4);
                try {
                    if (lock.tryLock() || lock.tryLock(5000L, TimeUnit.MILLISECONDS)) {
                        environmentDetectionManager.stageQueue.clear();
                        environmentDetectionManager.currentStage = null;
                    }
                } catch (Exception exception) {
                    environmentDetectionManager.logger.e(exception);
                } finally {
                    if (lock.isHeldByCurrentThread()) {
                        lock.unlock();
                    }
                }
            }
        }
    }

    /**
     * Only kind 7 reacts, reporting status 1001; kind 7's onHostError compares currentStatus with
     * this value before queuing a role query.
     */
    @Override
    public final void onHostWaitingConnectable() {
        switch (kind) {
            case 7 -> ((LorvevelConnector) target).notifyConnectionStatus(1001);
            default -> {
                return;
            }
        }
    }
}
