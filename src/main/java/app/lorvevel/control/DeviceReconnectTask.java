/*
 * Builds and queues LE Audio broadcast commands on a partner session, and routes their replies
 * back to the flow that is running. The int mode chosen at construction selects which command
 * execute builds and which dispatch kind onResult uses. execute only assembles a BisCommand,
 * attaches a callback that carries the FlowRequest, and hands it to partnerSession.enqueueStage.
 * onResult briefly takes the SdkManager lock, passes the running flow to a ResultDispatchTask on a
 * new thread, then calls runNextFlow.
 */
package app.lorvevel.control;

import android.content.Context;

import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.message.LorvevelLeAudioBroadcastSource;
import com.lorvevel.sdk.api.message.LorvevelLeAudioSubGroup;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;
import com.google.gson.Gson;

import app.bis.BisCommand;
import dispatch.LeAudioEvent;
import app.callback2.WriteCommand;
import util.ByteUtils;
import logging.LogUtil;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Each instance is fixed to one mode, and the same object can serve as a command builder through
 * execute or as a result listener through onResult.
 */
public final class DeviceReconnectTask implements BisAction, BisResultListener {
    public final Ab1568DeviceControl session;
    /**
     * Both switches read this value, but differently: in execute, 0, 2, 3, 5, 6 and 7 each pick a
     * named command and every other value sets the broadcast code; in onResult, 1 picks the
     * changed-result path and every other value picks the read-result path.
     */
    public final int mode;

    public DeviceReconnectTask(Ab1568DeviceControl session, int mode) {
        this.mode = mode;
        this.session = session;
    }

    @Override
    public void execute(FlowRequest request) {
        // Each branch logs only around the enqueue, so the command has neither been sent nor
        // answered when execute returns; the request is finished later by the callback attached
        // here.
        switch (mode) {
            case 0 -> {
                var control = session;
                control.logger7.d(control.tag, "doResetLeAudioBis-begin");
                Context context = control.connectionInfo.connectionManager.context;
                var command = new BisCommand(control.partnerSession, context, "LEAUDIO_BIS_RESET");
                // Reset, get-state and stop send no payload and differ only in the command name
                // and in the integer passed to PeqResponseCallback: 2, 1 and 0.
                command.callback = new PeqResponseCallback(control, request, 2);
                control.partnerSession.enqueueStage(command);
                control.logger7.d(control.tag, "doResetLeAudioBis-end");
            }
            case 2 -> {
                var control = session;
                control.logger7.d(control.tag, "doSelectLeAudioBroadcastSource-begin");
                // The cast throws ClassCastException if the parameter holds another type, and
                // getAddr() must return at least six bytes because indexes 0 to 5 are read.
                var source = (LorvevelLeAudioBroadcastSource) request.params.get("KEY_BIS_BROADCAST_SOURCE");
                Context context = control.connectionInfo.connectionManager.context;
                var command = new BisCommand(control.partnerSession, context, "LEAUDIO_SELECT_BROADCAST_SOURCE");
                // address bytes are sent in reverse order
                command.addByte(source.getAddr()[5], "source_bd_addr_0");
                command.addByte(source.getAddr()[4], "source_bd_addr_1");
                command.addByte(source.getAddr()[3], "source_bd_addr_2");
                command.addByte(source.getAddr()[2], "source_bd_addr_3");
                command.addByte(source.getAddr()[1], "source_bd_addr_4");
                command.addByte(source.getAddr()[0], "source_bd_addr_5");
                // The payload order is fixed: six address bytes, then address type, then
                // advertising SID; an address {0x11, ..., 0x66} goes out with 0x66 first and 0x11
                // sixth.
                command.addByte(source.getAddrType(), "source_addr_type");
                command.addByte(source.getAdvertisingSid(), "source_adv_sid");
                command.callback = new LeAudioEvent(control, request, source, 3);
                control.partnerSession.enqueueStage(command);
                control.logger7.d(control.tag, "doSelectLeAudioBroadcastSource-end");
            }
            case 3 -> {
                var control = session;
                control.logger7.d(control.tag, "doGetLeAudioBisState-begin");
                Context context = control.connectionInfo.connectionManager.context;
                var command = new BisCommand(control.partnerSession, context, "LEAUDIO_GET_BIS_STATE");
                command.callback = new PeqResponseCallback(control, request, 1);
                control.partnerSession.enqueueStage(command);
                control.logger7.d(control.tag, "doGetLeAudioBisState-end");
            }
            case 5 -> {
                var control = session;
                control.logger7.d(control.tag, "doScanLeAudioBroadcastSource-begin");
                // Unboxing throws NullPointerException if the key is absent, and this local
                // shadows the mode field, so from here on mode means the scan mode.
                int mode = (Integer) request.params.get("KEY_BIS_SCAN_MODE");
                Context context = control.connectionInfo.connectionManager.context;
                var command = new BisCommand(control.partnerSession, context, "LEAUDIO_SCAN_BROADCAST_SOURCE");
                // The cast keeps only the low eight bits: scan mode 1 is sent as 0x01, and 257
                // would also go out as 0x01, while WriteCommand still receives the full int.
                command.addByte((byte) mode, "scan_mode");
                command.callback = new WriteCommand(control, request, mode);
                control.partnerSession.enqueueStage(command);
                control.logger7.d(control.tag, "doScanLeAudioBroadcastSource-end");
            }
            case 6 -> {
                var control = session;
                control.logger7.d(control.tag, "doStopLeAudioBis-begin");
                Context context = control.connectionInfo.connectionManager.context;
                var command = new BisCommand(control.partnerSession, context, "LEAUDIO_STOP_BIS");
                command.callback = new PeqResponseCallback(control, request, 0);
                control.partnerSession.enqueueStage(command);
                control.logger7.d(control.tag, "doStopLeAudioBis-end");
            }
            case 7 -> {
                var control = session;
                control.logger7.d(control.tag, "doPlayLeAudioBisSubGroup-begin");
                LorvevelLeAudioSubGroup group = (LorvevelLeAudioSubGroup) request.params.get("KEY_BIS_PLAY_SBUGROUP");
                Context context = control.connectionInfo.connectionManager.context;
                var command = new BisCommand(control.partnerSession, context, "LEAUDIO_PLAY_BIS");
                // Only the subgroup index is sent; the whole group object travels with the
                // callback.
                command.addByte(group.index, "sub_group_idx");
                command.callback = new LeAudioEvent(control, request, group, 2);
                control.partnerSession.enqueueStage(command);
                control.logger7.d(control.tag, "doPlayLeAudioBisSubGroup-end");
            }
            // Reached for 1, 4 and any other value not listed above.
            default -> {
                var control = session;
                control.logger7.d(control.tag, "doSetLeAudioBroadcastCode-begin");
                var broadcastCode = (byte[]) request.params.get("KEY_BROADCAST_CODE");
                Context context = control.connectionInfo.connectionManager.context;
                var command = new BisCommand(control.partnerSession, context, "LEAUDIO_SET_BROADCAST_CODE");
                // Unlike the other commands, this payload goes into extras under "data" as text
                // from ByteUtils.bytesToHex rather than through addByte.
                command.extras.put("data", ByteUtils.bytesToHex(broadcastCode));
                command.callback = new LeAudioEvent(control, request, broadcastCode, 1);
                control.partnerSession.enqueueStage(command);
                control.logger7.d(control.tag, "doSetLeAudioBroadcastCode-end");
            }
        }
    }

    @Override
    public void onResult(LorvevelStatusCode statusCode, LorvevelBaseMsg msg) {
        switch (mode) {
            case 1 -> {
                var control = session;
                SdkManager manager = control.context;
                LorvevelLogger logger = control.logger7;
                String tag = control.tag;
                // The message is serialized with Gson only for this debug line.
                logger.d(tag, LogUtil.beginLog(logger, tag, "function = performChangedResult", "result = ").append(new Gson().toJson(msg)).toString());
                ReentrantLock lock = manager.lock;
                try {
                    // The untimed tryLock is tried first, and only if it fails is there a wait of
                    // up to 3000 ms; an interrupt during the wait lands in the catch below, and on
                    // timeout this result is not dispatched.
                    if (lock.tryLock() || lock.tryLock(3000L, TimeUnit.MILLISECONDS)) {
                        FlowRequest cur = manager.runningFlow;
                        if (cur != null) {
                            // The dispatch runs on a fresh thread, so the lock covers only the
                            // read of runningFlow; kind 2 here, versus 1 on the read path, is the
                            // only difference between the branches apart from the log text.
                            new Thread(new ResultDispatchTask(control, statusCode, msg, cur, 2)).start();
                        }
                    }
                } catch (Exception ex) {
                    logger.e(ex);
                } finally {
                    // The guard is needed because the lock may not have been taken after a timeout
                    // or interrupt, and unlocking an unheld ReentrantLock throws
                    // IllegalMonitorStateException.
                    if (lock.isHeldByCurrentThread()) {
                        manager.lock.unlock();
                    }
                }
                // This runs outside the lock whatever happened above, so the next flow starts even
                // when this result was not dispatched.
                manager.runNextFlow();
            }
            // This mirrors the mode-1 branch for every other mode, logging performReadResult and
            // dispatching with kind 1; keep the locking in both branches the same.
            default -> {
                var control = session;
                SdkManager manager = control.context;
                LorvevelLogger logger = control.logger7;
                String tag = control.tag;
                logger.d(tag, LogUtil.beginLog(logger, tag, "function = performReadResult", "result = ").append(new Gson().toJson(msg)).toString());
                ReentrantLock lock = manager.lock;
                try {
                    if (lock.tryLock() || lock.tryLock(3000L, TimeUnit.MILLISECONDS)) {
                        FlowRequest cur = manager.runningFlow;
                        if (cur != null) {
                            new Thread(new ResultDispatchTask(control, statusCode, msg, cur, 1)).start();
                        }
                    }
                } catch (Exception ex) {
                    logger.e(ex);
                } finally {
                    if (lock.isHeldByCurrentThread()) {
                        manager.lock.unlock();
                    }
                }
                manager.runNextFlow();
            }
        }
    }
}
