/*
 * Holds the process-wide SDK state and hands out per-chip controls, creating each lazily from the
 * connector and rebuilding it when the connected device's target address changes. Requests queue
 * as FlowRequest objects. addFlow queues one and, when none is running, runNextFlow polls it and
 * execFlow dispatches it by type ordinal to the PEQ, common or chip device control. A fair
 * ReentrantLock guards the dispatch, and a flow whose dispatch returns false or throws is dropped
 * so the next starts. The FOTA controls write fotaBusy and fotaStatus back here through their
 * state reference.
 */
package app.lorvevel.control;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import app.audio.LorvevelConnector;
import app.bluetooth.control.BaseControl;
import app.fota.state.FotaStateMachine;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.sdk.api.control.LorvevelDeviceControl;
import com.lorvevel.sdk.api.device.LorvevelDevice;
import com.lorvevel.sdk.api.message.LorvevelFeatureCapabilities;
import com.lorvevel.sdk.api.ota.LorvevelFOTAControl;
import com.lorvevel.sdk.api.utils.ChipType;
import com.lorvevel.sdk.api.utils.DeviceType;
import com.lorvevel.sdk.api.utils.FotaStatus;
import action.LeaFotaAction;
import app.lorvevel.peq.LorvevelPeqSettings;

import java.util.HashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The SDK manager.
 */
public final class SdkManager extends v0_2 {
    /**
     * The singleton instance.
     */
    public static final SdkManager instance;

    /**
     * The Lorvevel connector.
     */
    public LorvevelConnector connector;

    /**
     * The Lorvevel logger.
     */
    public LorvevelLogger logger = LorvevelLogger.getInstance();

    /**
     * The Flow queue.
     */
    public ConcurrentLinkedQueue flowQueue;

    /**
     * The Flow handler.
     */
    public Handler handler;

    /**
     * The lock.
     */
    public ReentrantLock lock = new ReentrantLock(true);

    /**
     * The running flow.
     */
    public FlowRequest runningFlow;

    /**
     * The Common control.
     */
    public LorvevelCommonControl commonControl;

    /**
     * The PEQ control.
     */
    public LorvevelPeqControl peqControl;

    /**
     * The Ab 155x control.
     */
    public AB155xDeviceControl ab155xControl;

    /**
     * The Ab 1562 control.
     */
    public Ab1562DeviceControl ab1562Control;

    /**
     * The Ab 158x control.
     */
    public DeviceControlImpl ab158xControl;

    /**
     * The Ab 1568 control.
     */
    public Ab1568DeviceControl ab1568Control;

    /**
     * The Ab 155x fota control.
     */
    public FotaController ab155xFotaControl;

    /**
     * The Ab 1562 fota control.
     */
    public LorvevelFotaController ab1562FotaControl;

    /**
     * The Ab 1568 fota control.
     */
    public Ab1568FotaControl ab1568FotaControl;

    /**
     * The Relay fota control.
     */
    public RelayFotaControl relayFotaControl;

    /**
     * The Chip type.
     */
    public ChipType chipType = ChipType.UNKNOWN;

    /**
     * The Device type.
     */
    public DeviceType deviceType = DeviceType.UNKNOWN;

    /**
     * The Chip name.
     */
    public String chipName = "";

    /**
     * The Fota status.
     */
    public FotaStatus fotaStatus = FotaStatus.STATUS_UNKNOWN;

    /**
     * The Fota busy.
     */
    public boolean fotaBusy = false;

    /**
     * The Dual device, partner existing.
     */
    public boolean partnerExisting = false;

    /**
     * The Chip initialized.
     */
    public boolean chipInitialized = false;

    /**
     * The Device role index.
     */
    public int deviceRoleIndex = -1;

    /**
     * The Feature capabilities.
     */
    public LorvevelFeatureCapabilities featureCapabilities = new LorvevelFeatureCapabilities(new byte[0]);

    /**
     * Instantiates a new SDK manager.
     */
    SdkManager() {
        v0_2.z = this;
        // The handler built below posts its work to this "LorvevelSDK" background thread, not to
        // the caller's thread.
        HandlerThread handlerThread = new HandlerThread("LorvevelSDK");

        // A ConcurrentLinkedQueue allows addFlow to enqueue before it holds the lock.
        flowQueue = new ConcurrentLinkedQueue();

        // start must precede getLooper: HandlerThread.getLooper returns null for a thread that is
        // not alive, and otherwise blocks until the looper is ready.
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    /**
     * Adds a flow to the queue and runs it if no flow is running.
     *
     * @param flow the flow
     */
    public final void addFlow(FlowRequest flow) {
        logger.d("LorvevelSDK", "function = addFlow-begin");

        logger.d("LorvevelSDK", "state = addFlow: " + flow.type);
        // The flow is queued before the lock is tried, so it stays queued even if the lock is not
        // won; it then starts only when a later runNextFlow polls it.
        flowQueue.add(flow);
        try {
            // tryLock() takes a free lock at once even though the lock is fair, and only if that
            // fails does the timed tryLock wait up to 3000 ms; if both fail the body is skipped.
            if (lock.tryLock() || lock.tryLock(3000, TimeUnit.MILLISECONDS)) {
                // runningFlow is null only while no flow is in progress, so a busy manager just
                // leaves the new flow waiting in the queue.
                if (runningFlow == null) {
                    runNextFlow();
                } else {
                    logger.d("LorvevelSDK", "state = mRunningFlow: " + runningFlow.type);
                }
            }
        } catch (Exception e) {
            logger.e(e);
        } finally {
            // The isHeldByCurrentThread check keeps unlock from throwing
            // IllegalMonitorStateException when neither tryLock succeeded or an exception came
            // before locking.
            if (lock.isHeldByCurrentThread()) {
                lock.unlock();
            }
        }
        logger.d("LorvevelSDK", "function = addFlow-end");
    }

    public final void destroyManager() {
        logger.d("LorvevelSDK", "function = destroyMgr-begin");
        try {
            // Each built control's managers are released under the same lock that dispatches
            // flows, so no flow starts midway. An exception from one release skips the rest and is
            // logged. The control fields keep their references.
            if (lock.tryLock() || lock.tryLock(3000, TimeUnit.MILLISECONDS)) {
                if (null != ab155xControl) {
                    ab155xControl.mmiController.destroy();
                }

                if (null != ab1562Control) {
                    ab1562Control.mmiManager.release();
                    ab1562Control.environmentDetector.release();
                }

                if (null != ab1568Control) {
                    ab1568Control.partnerSession.destroy();
                    ab1568Control.agentSession.destroy();
                    ab1568Control.ancUserTriggerSession.release();
                }

                if (null != ab158xControl) {
                    ab158xControl.ancController.release();
                    ab158xControl.ancCommander.destroy();
                    ab158xControl.gestureFlowQueue.destroy();
                }

                if (null != peqControl) {
                    peqControl.peqMgr.release();
                }

                if (null != commonControl) {
                    commonControl.commonMgr.destroy();
                }
            }
        } catch (Exception e) {
            logger.e(e);
        } finally {
            if (lock.isHeldByCurrentThread()) {
                lock.unlock();
            }
        }
        logger.d("LorvevelSDK", "function = destroyMgr-end");
    }

    /**
     * Run next flow.
     */
    public final void runNextFlow() {
        logger.d("LorvevelSDK", "function = runNextFlow-begin");
        try {
            // The lock is reentrant, so calls from addFlow, or nested calls from execFlow and the
            // catch below while this thread already holds it, succeed at once through tryLock().
            if (lock.tryLock() || lock.tryLock(3000, TimeUnit.MILLISECONDS)) {
                if (flowQueue.isEmpty()) {
                    // An empty queue marks the manager idle, which lets the next addFlow start its
                    // flow right away.
                    runningFlow = null;
                    logger.d("LorvevelSDK", "state = mFlowQueue-isEmpty");
                    return;
                }

                runningFlow = (FlowRequest) flowQueue.poll();
                if (runningFlow != null) {
                    // After execFlow returns true, runningFlow stays set, so the flow counts as
                    // running until runNextFlow is called again.
                    execFlow(runningFlow);
                } else {
                    logger.d("LorvevelSDK", "state = mRunningFlow is null");
                    return;
                }
            }
        } catch (Exception e) {
            logger.e(e);
            // Any exception from dispatch, including the one thrown for unhandled types, drops the
            // current flow and recurses to the next; finally has not run yet, so the lock is still
            // held and reentrancy lets the nested call take it again.
            runningFlow = null;
            runNextFlow();
        } finally {
            if (lock.isHeldByCurrentThread()) {
                lock.unlock();
            }
        }
        logger.d("LorvevelSDK", "function = runNextFlow-end");
    }

    /**
     * Exec flow.
     *
     * @param flow the flow
     */
    public final void execFlow(FlowRequest flow) {
        logger.d("LorvevelSDK", "function = execFlow-begin");

        boolean ret;
        // Dispatch uses the ordinal of flow.type, so the cases follow that enum's declaration
        // order: ordinals 0 to 4 go to peqControl, 30 to 32 and 41 to commonControl, and inserting
        // or reordering constants changes the target.
        switch (flow.type.ordinal()) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                // peqControl and commonControl are read as fields, not through their getters, so
                // they must exist before such a flow runs; a null field throws and runNextFlow
                // moves on.
                ret = peqControl.execFlow(flow);
                break;
            case 30:
            case 31:
            case 32:
            case 41:
                ret = commonControl.execFlow(flow);
                break;
            // These ordinals end in a thrown NullPointerException, which runNextFlow catches and
            // logs before starting the next flow.
            case 83: case 84: case 85: case 86: case 87: case 88: case 89: case 90:
            case 91: case 92: case 93: case 94: case 95: case 96: case 97: case 98:
            case 99: case 100: case 101: case 102: case 103: case 104: case 105: case 106:
            case 107: case 108: case 109: case 110: case 111: case 112: case 113: case 114:
            case 115: case 116: case 117: case 118: case 119: case 120: case 121: case 122:
            case 123: case 124: case 125:
            case 142: case 143:
            case 145: case 146: case 147: case 148: case 149: case 150: case 151: case 152:
            case 153: case 154: case 155: case 156: case 157: case 158: case 159: case 160:
            case 161: case 162: case 163: case 164: case 165: case 166: case 167: case 168:
            case 169: case 170: case 171:
            case 176: case 177:
                // No control handles these flow types
                throw new NullPointerException();
            default:
                // Every other ordinal goes to the chip's device control, which must extend
                // BaseControl; a null result (no connector or chip not initialized) makes the call
                // throw and runNextFlow moves on.
                ret = ((BaseControl) getDeviceControl()).execFlow(flow);
                break;
        }

        // A false return drops the flow and starts the next at once, nested inside the running
        // runNextFlow, so a run of failing flows adds one stack frame pair per flow.
        if (!ret) {
            logger.d("LorvevelSDK", "state = ret is false");
            runningFlow = null;
            runNextFlow();
        }
        logger.d("LorvevelSDK", "function = execFlow-end");
    }

    /**
     * Gets common control.
     *
     * @return the common control
     */
    public final LorvevelCommonControl getCommonControl() {
        if (connector == null) {
            logger.d("LorvevelSDK", "error = mLorvevelConnector is null");
            return null;
        }

        // This getter does not check chipInitialized, so a common control can exist before the
        // chip type is known.
        if (commonControl == null) {
            logger.d("LorvevelSDK", "state = create LorvevelCommonControl");
            commonControl = new LorvevelCommonControl(this, connector);
        } else if (isAnotherDevice(commonControl.device)) {
            commonControl.commonMgr.destroy();
            logger.d("LorvevelSDK", "state = create another LorvevelCommonControl");
            commonControl = new LorvevelCommonControl(this, connector);
        }
        // The chip name is pushed on every call, so a chipType change after creation reaches the
        // existing control too.
        commonControl.commonMgr.setChipType(chipType.getName());
        return commonControl;
    }

    /**
     * Gets PEQ control.
     *
     * @return the PEQ control
     */
    public final LorvevelPeqControl getPeqControl() {
        if (connector == null) {
            logger.d("LorvevelSDK", "error = mLorvevelConnector is null");
            return null;
        }
        if (!chipInitialized) {
            logger.d("LorvevelSDK", "error = chip not initialized");
            return null;
        }

        if (peqControl == null) {
            logger.d("LorvevelSDK", "state = create LorvevelPEQControl");
            peqControl = new LorvevelPeqControl(this, connector);
        } else if (isAnotherDevice(peqControl.lorvevelDevice)) {
            peqControl.peqMgr.release();
            logger.d("LorvevelSDK", "state = create another LorvevelPEQControl");
            peqControl = new LorvevelPeqControl(this, connector);
        }

        LorvevelPeqSettings peqMgr = peqControl.peqMgr;
        // chipName is refreshed from chipType on every call, and the case-insensitive match picks
        // which static ID set all PEQ settings use; e.g. AB1568_DUAL_V3 takes the first set, plain
        // AB1568 the second.
        peqMgr.chipName = chipType.getName();
        if (peqMgr.chipName.equalsIgnoreCase("AB158x")
                || peqMgr.chipName.equalsIgnoreCase("AB157x")
                || peqMgr.chipName.equalsIgnoreCase("AB1568_V3")
                || peqMgr.chipName.equalsIgnoreCase("AB1565_DUAL_V3")
                || peqMgr.chipName.equalsIgnoreCase("AB1568_DUAL_V3")
                || peqMgr.chipName.equalsIgnoreCase("AB158x_DUAL")
                || peqMgr.chipName.equalsIgnoreCase("AB157x_DUAL")
                || peqMgr.chipName.equalsIgnoreCase("AB159x")) {
            // These IDs are static, so every LorvevelPeqSettings instance shares them and each call
            // rewrites them for the current chip.
            LorvevelPeqSettings.replaceFromId = 58369;
            LorvevelPeqSettings.replaceToId = 58370;
            LorvevelPeqSettings.resetCategoryId = 58384;
        } else {
            LorvevelPeqSettings.replaceFromId = 62003;
            LorvevelPeqSettings.replaceToId = 62004;
            LorvevelPeqSettings.resetCategoryId = 62048;
        }

        return peqControl;
    }

    /**
     * Gets device control.
     * The SDK's read thread (once the chip is known) and the app both call it: one control for both.
     *
     * @return the device control
     */
    public final synchronized LorvevelDeviceControl getDeviceControl() {
        // A null connector or uninitialized chip yields null, which callers such as execFlow must
        // handle.
        if (connector == null) {
            logger.d("LorvevelSDK", "error = mLorvevelConnector is null");
            return null;
        }
        if (!chipInitialized) {
            logger.d("LorvevelSDK", "error = chip not initialized");
            return null;
        }

        // Chip types share controls in groups: AB1562 and AB1562E one, AB1568 with AB1565_DUAL and
        // AB1568_DUAL another, and AB1568_V3, AB158x, AB157x, AB159x and their listed dual
        // variants the DeviceControlImpl; any other type gives null.
        switch (chipType) {
            case AB155x:
                if (ab155xControl == null) {
                    logger.d("LorvevelSDK", "state = create AB155xDeviceControl");
                    ab155xControl = new AB155xDeviceControl(this, connector);
                } else if (isAnotherDevice(ab155xControl.agentDevice)) {
                    ab155xControl.mmiController.destroy();
                    logger.d("LorvevelSDK", "state = create another AB155xDeviceControl");
                    ab155xControl = new AB155xDeviceControl(this, connector);
                }
                return ab155xControl;
            case AB1562:
            case AB1562E:
                if (ab1562Control == null) {
                    logger.d("LorvevelSDK", "state = create AB1562DeviceControl");
                    ab1562Control = new Ab1562DeviceControl(this, connector);
                } else if (isAnotherDevice(ab1562Control.agentDevice)) {
                    ab1562Control.mmiManager.release();
                    logger.d("LorvevelSDK", "state = create another AB1562DeviceControl");
                    ab1562Control = new Ab1562DeviceControl(this, connector);
                }
                return ab1562Control;
            case AB1568:
            case AB1565_DUAL:
            case AB1568_DUAL:
                if (ab1568Control == null) {
                    logger.d("LorvevelSDK", "state = create AB1568DeviceControl");
                    ab1568Control = new Ab1568DeviceControl(this, connector);
                } else if (isAnotherDevice(ab1568Control.agentDevice)) {
                    ab1568Control.agentSession.destroy();
                    logger.d("LorvevelSDK", "state = create another AB1568DeviceControl");
                    ab1568Control = new Ab1568DeviceControl(this, connector);
                }
                return ab1568Control;
            case AB1568_V3:
            case AB158x:
            case AB157x:
            case AB159x:
            case AB1565_DUAL_V3:
            case AB1568_DUAL_V3:
            case AB158x_DUAL:
            case AB157x_DUAL:
                if (ab158xControl == null) {
                    logger.d("LorvevelSDK", "state = create AB158xDeviceControl");
                    ab158xControl = new DeviceControlImpl(this, connector);
                } else if (isAnotherDevice(ab158xControl.agentDevice)) {
                    ab158xControl.ancCommander.destroy();
                    logger.d("LorvevelSDK", "state = create another AB158xDeviceControl");
                    ab158xControl = new DeviceControlImpl(this, connector);
                }
                return ab158xControl;
            default:
                return null;
        }
    }

    /**
     * Is another device boolean.
     *
     * @param device the device
     * @return the boolean
     */
    public final boolean isAnotherDevice(LorvevelDevice device) {
        // equals is called on the stored device's address, so both devices must be non-null; two
        // different objects with the same target address count as the same device.
        LorvevelDevice afterDevice = connector.device;
        return !device.getTargetAddr().equals(afterDevice.getTargetAddr());
    }

    /**
     * Gets fota control
     *
     * @return the fota control
     */
    public final LorvevelFOTAControl getFotaControl() {
        if (connector == null) {
            logger.d("LorvevelSDK", "error = mLorvevelConnector is null");
            return null;
        }
        if (!chipInitialized) {
            logger.d("LorvevelSDK", "error = chip not initialized");
            return null;
        }
        // FOTA groups differ from getDeviceControl: AB1568_V3 uses the two-argument
        // Ab1568FotaControl like AB1568, AB158x, AB157x and AB159x use the three-argument form
        // with 0, and each dual type uses a RelayFotaControl.
        switch (chipType) {
            case AB155x:
                if (ab155xFotaControl == null) {
                    logger.d("LorvevelSDK", "state = create AB155xFotaControl");
                    ab155xFotaControl = new FotaController(this, connector);
                } else if (isAnotherDevice(ab155xFotaControl.device)) {
                    ab155xFotaControl.destroy();
                    logger.d("LorvevelSDK", "state = create another AB155xFotaControl");
                    ab155xFotaControl = new FotaController(this, connector);
                }
                return ab155xFotaControl;
            case AB1562:
            case AB1562E:
                if (null == ab1562FotaControl) {
                    logger.d("LorvevelSDK", "state = create AB1562FotaControl");
                    ab1562FotaControl = new LorvevelFotaController(this, connector);
                } else if (isAnotherDevice(ab1562FotaControl.device)) {
                    ab1562FotaControl.destroy();
                    logger.d("LorvevelSDK", "state = create another AB1562FotaControl");
                    ab1562FotaControl = new LorvevelFotaController(this, connector);
                }
                return ab1562FotaControl;
            case AB1568:
            case AB1568_V3:
                if (null == ab1568FotaControl) {
                    logger.d("LorvevelSDK", "state = create AB1568FotaControl");
                    ab1568FotaControl = new Ab1568FotaControl(this, connector);
                } else if (isAnotherDevice(ab1568FotaControl.device)) {
                    ab1568FotaControl.destroy();
                    logger.d("LorvevelSDK", "state = create another AB1568FotaControl");
                    ab1568FotaControl = new Ab1568FotaControl(this, connector);
                }
                return ab1568FotaControl;
            case AB158x:
            case AB157x:
            case AB159x:
                if (null == ab1568FotaControl) {
                    logger.d("LorvevelSDK", "state = create AB1568FotaControl");
                    // Both constructor forms share the ab1568FotaControl field, so whichever was
                    // built first is kept while the device address stays the same.
                    ab1568FotaControl = new Ab1568FotaControl(this, connector, 0);
                } else if (isAnotherDevice(ab1568FotaControl.device)) {
                    ab1568FotaControl.destroy();
                    logger.d("LorvevelSDK", "state = create another AB1568FotaControl");
                    ab1568FotaControl = new Ab1568FotaControl(this, connector, 0);
                }
                return ab1568FotaControl;
            case AB1565_DUAL:
            case AB1568_DUAL:
            case AB1565_DUAL_V3:
            case AB1568_DUAL_V3:
                if (null == relayFotaControl) {
                    logger.d("LorvevelSDK", "state = create AB1568RelayFotaControl");
                    // Every field is filled in before init() and prepare(), which run last and so
                    // see the logger, lock, handlers, state and connector already set.
                    RelayFotaControl control = new RelayFotaControl();
                    control.logger = LorvevelLogger.getInstance();
                    control.lock = new ReentrantLock();
                    control.started = false;
                    control.progress = 0;
                    control.ready = true;
                    control.syncLock = new Object();
                    control.pageCount = 1;
                    // Kind 1 makes FotaEventHandler treat this control as a RelayFotaControl, and
                    // state = this is the SdkManager whose fotaBusy and fotaStatus those callbacks
                    // write.
                    control.eventHandler = new FotaEventHandler(control, 1);
                    control.stateCallback = new FotaStateCallback(control, 1);
                    control.state = this;
                    control.connector = connector;
                    control.init();
                    control.prepare();
                    relayFotaControl = control;
                } else if (isAnotherDevice(relayFotaControl.device)) {
                    // On a device change the old relay control is destroyed and the field cleared,
                    // then the method calls itself to build a fresh one through the creation
                    // branch.
                    relayFotaControl.destroy();
                    relayFotaControl = null;
                    return getFotaControl();
                }
                return relayFotaControl;
            case AB158x_DUAL:
            case AB157x_DUAL:
                if (null == relayFotaControl) {
                    logger.d("LorvevelSDK", "state = create AB1568RelayFotaControl:2 pages");
                    RelayFotaControl control = new RelayFotaControl();
                    control.logger = LorvevelLogger.getInstance();
                    control.lock = new ReentrantLock();
                    control.started = false;
                    control.progress = 0;
                    control.ready = true;
                    control.syncLock = new Object();
                    control.eventHandler = new FotaEventHandler(control, 1);
                    control.stateCallback = new FotaStateCallback(control, 1);
                    control.state = this;
                    control.connector = connector;
                    // pageCount is 2 for these two chip types, against 1 for the other dual types.
                    control.pageCount = 2;
                    control.init();
                    control.prepare();
                    relayFotaControl = control;
                } else if (isAnotherDevice(relayFotaControl.device)) {
                    relayFotaControl.destroy();
                    relayFotaControl = null;
                    return getFotaControl();
                }
                return relayFotaControl;
            default:
                return null;
        }
    }

    /**
     * Sets device role index.
     *
     * @param deviceRoleIndex the device role index
     */
    public final void setDeviceRoleIndex(int deviceRoleIndex) {
        // The index is stored and logged even when no FOTA control exists yet.
        this.deviceRoleIndex = deviceRoleIndex;
        logger.d("LorvevelSDK", "gDeviceRoleIndex = " + this.deviceRoleIndex);
        if (ab1568FotaControl == null) {
            return;
        }
        FotaStateMachine stateMachine = this.ab1568FotaControl.stateMachine;
        if (stateMachine != null) {
            // Only role index 64 passes the connected role check
            stateMachine.checkConnectedRolePass = this.deviceRoleIndex == 64;
            stateMachine.logger.d("LorvevelLeaFotaStateMachine", "mCheckConnectedRolePass = " + stateMachine.checkConnectedRolePass);
            LeaFotaAction action = LeaFotaAction.CheckConnectedRolePass;
            stateMachine.logger.d("LorvevelLeaFotaStateMachine", "onStateUpdate action: " + action);
            // The update reaches the state machine as a message with what 16 carrying the
            // CheckConnectedRolePass action, handled on its handler's thread after the flag above
            // is set; with no handler the flag changes but no message goes out.
            Message message = new Message();
            message.what = 16;
            message.obj = action;
            Handler stateHandler = stateMachine.handler;
            if (stateHandler != null) {
                stateHandler.sendMessage(message);
            }
        }
    }

    /**
     * Sets partner existing.
     *
     * @param partnerExisting the partner existing
     */
    public final void setPartnerExisting(boolean partnerExisting) {
        this.partnerExisting = partnerExisting;
        logger.d("LorvevelSDK", "gIsPartnerExisting = " + this.partnerExisting);
        if (ab1568FotaControl == null) {
            return;
        }

        // Only the Ab1568FotaControl's state machine is told; otherwise the value is just kept in
        // partnerExisting.
        if (this.ab1568FotaControl.stateMachine != null) {
            this.ab1568FotaControl.stateMachine.setPartnerExisting(this.partnerExisting);
        }
    }

    static {
        // Created when the class loads, so the "LorvevelSDK" handler thread starts on first use of
        // SdkManager.
        instance = new SdkManager();
        new HashMap<>();
    }

    /* As the connection handler reads it: the device control, and the session (the connector). */
    @Override
    public LorvevelDeviceControl e() {
        return getDeviceControl();
    }

    @Override
    public v0_2.Session getG() {
        return connector;
    }
}
