/*
 * A single Runnable that stores an integer kind and a target object at construction, and run()
 * switches on that kind to one action on the target. The actions include draining device command
 * queues, delivering a posted LiveData value, a self-reposting music progress tick, scrollbar
 * fades, pending list item animations, one frame of fling scrolling, FOTA retry and reset steps,
 * and the start of a single-partition FOTA update in the default branch. Several branches
 * reschedule this same instance, so one object can drive a repeating loop. toString() delegates
 * only for the wrapping kind 28.
 */
package app.lorvevel.mmi;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.datastore.preferences.protobuf.l_2;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.sdk.api.utils.FotaStatus;
import com.google.android.gms.common.api.internal.d0_2;
import com.google.android.gms.common.api.internal.m0_2;
import com.google.firebase.storage.t_2;
import com.google.gson.Gson;
import com.jieli.audio.media_player.Music;
import com.jieli.audio.media_player.PlayerController;
import com.jieli.audio.media_player.TaskHandlerThread;
import com.jieli.audio.media_player.PlayModeUtil;

import model.SingleAction;
import lorvevel.fota.FotaManager;
import mmistage.MmiStage;
import auth.SignOutHandler;
import autoscroll.FlingRunnable;
import autoscroll.FlingScroller;
import app.bis.BisCommand;
import connector.ClassicConnector;
import dispatch.DispatchedCommandQueue;
import event.DeviceEventHandler;
import fota.commands.ByteCommandTask;
import fota.commands.FotaCommandTask;
import fota.commands.WriteDataTask;
import fota.commands.SetStateTask;
import fota.commands.SendLengthTask;
import fota.Ab1562FotaControl;
import fota.FotaRelayManager;
import fota.TaskThread;
import fota.stage.FotaStage;
import nvr.NvrEntry;
import pending.PendingTask;
import recycler.BaseItemAnimator;
import recycler.ListItemAnimator;
import recycler.ScrollbarFader;
import role.DeviceRole;
import role.DeviceRole2;
import sender.CommandSender;
import app.bluetooth.browse.BluetoothSessionManager;
import status.StatusMessage;
import task.BaseTask;
import unnamed.LogHelper;
import app.lorvevel.control.DeviceControlImpl;
import app.lorvevel.control.FotaFailureHandler2;
import app.lorvevel.control.LorvevelFotaController;
import app.lorvevel.control.SdkManager;
import util.ByteUtils;
import widget.OverflowPresenter;
import widget.PopupListView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Objects;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public final class SwitchRunnable implements Runnable {

    /**
     * Selects the branch that run() and toString() take; values 0 to 28 have their own case, and
     * any other value falls to the FOTA start in the default branch.
     */
    public final int kind;
    /**
     * The object the chosen branch acts on; each branch casts it to the type that branch expects,
     * so a kind paired with an object of another type throws ClassCastException only when run.
     */
    public final Object target;

    /**
     * Stores the pair without any checks; a null target is not caught here and fails when a branch
     * dereferences it.
     */
    public SwitchRunnable(Object object, int type) {
        kind = type;
        target = object;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                ((MmiCommandExecutor) target).listenerManager.onStopped2("MmiStageSetClassicDeviceName");
                return;
            // Delivers a value posted from another thread: the pending value is read and reset to
            // NOT_SET under mDataLock so that a later post schedules a fresh delivery, and
            // setValue then runs outside the lock.
            case 1: {
                Object pending;
                synchronized (((LiveData) target).mDataLock) {
                    pending = ((LiveData) target).mPendingData;
                    ((LiveData) target).mPendingData = LiveData.NOT_SET;
                }
                ((LiveData) target).setValue(pending);
                return;
            }
            // The queue size is logged on every run, but the next command is handled only when the
            // queue is not empty, so an empty queue leaves nothing but the log line.
            case 2: {
                MmiStage holder = (MmiStage) target;
                LorvevelLogger logger = holder.logger;
                String tag = holder.tag;
                ConcurrentLinkedQueue queue = holder.queue;
                logger.d(tag, " pollCmdQueue mCmdPacketQueue.size() = " + queue.size());
                if (queue.size() != 0) {
                    holder.handleNextCommand();
                }
                return;
            }
            case 3: {
                Object payload = ((CommandSender) target).payload;
                return;
            }
            case 4:
                ((d0_2) target).a();
                return;
            case 5: {
                d0_2 apiClient = ((SignOutHandler) target).client;
                String name = apiClient.b.getClass().getName();
                apiClient.b.disconnect(name.concat(" disconnecting because it was signed out."));
                return;
            }
            case 6: {
                StatusMessage message = new StatusMessage(4, null, null);
                ((m0_2) target).i.f(message);
                return;
            }
            // One progress tick for the current track; with no current music nothing is saved and
            // the tick is not rescheduled.
            case 7: {
                PlayerController player = (PlayerController) target;
                Music music = player.currentMusic;
                if (music != null) {
                    music.setPosition(player.getPlaybackPosition());
                    Music current = player.currentMusic;
                    player.postCallback(new t_2(current, 3));
                    // Only when getLocal() returns 0 is the track serialized with Gson and stored
                    // under last_history_music_info in the jl_audio preferences; apply() writes
                    // without blocking this thread.
                    if (player.currentMusic.getLocal() == 0) {
                        Context context = player.context;
                        Music lastMusic = player.currentMusic;
                        Gson gson = PlayModeUtil.gson;
                        SharedPreferences.Editor editor = context.getSharedPreferences("jl_audio", 0).edit();
                        editor.putString("last_history_music_info", gson.toJson(lastMusic));
                        editor.apply();
                    }
                    // While playback continues, the same runnable reposts itself on the shared
                    // handler thread every 1000 ms, so the loop ends once playback stops or
                    // currentMusic becomes null.
                    if (player.isPlaying()) {
                        TaskHandlerThread handlerThread = TaskHandlerThread.sharedInstance;
                        handlerThread.ensureStarted();
                        handlerThread.handler.postDelayed(this, 1000);
                    }
                }
                return;
            }
            // Unlike the other queue pollers, this one does not handle the command inline; it
            // resubmits the client to its owner's dispatcher when the queue holds packets.
            case 8: {
                DispatchedCommandQueue client = (DispatchedCommandQueue) target;
                LorvevelLogger logger = client.logger;
                String tag = client.tag;
                ConcurrentLinkedQueue queue = client.cmdPacketQueue;
                logger.d(tag, " pollCmdQueue mCmdPacketQueue.size() = " + queue.size());
                if (queue.size() != 0) {
                    client.owner.dispatcher.submit(client);
                }
                return;
            }
            case 9: {
                fota.FotaManager transport = (fota.FotaManager) target;
                try {
                    // The 100 ms pause comes before the reset; an interrupt is logged and the
                    // reset still goes ahead.
                    Thread.sleep(100L);
                } catch (Exception e) {
                    transport.mLogger.e(e);
                }
                Collection pendingPackets = transport.stageQueue;
                // The current stage is cleared only when the stage queue exists, but reinit runs
                // either way.
                if (pendingPackets != null) {
                    pendingPackets.clear();
                    transport.currentStage = null;
                }
                transport.reinit();
                return;
            }
            case 10:
                // Each long-packet timer case casts the owner to its own manager type. A mismatched
                // owner throws ClassCastException.
                fota.FotaManager.retryAction((fota.FotaManager) ((TaskThread) target).owner);
                return;
            case 11:
                // Same retry as the previous case, but the owner is cast to the relay manager
                // type.
                FotaRelayManager.retryAction((FotaRelayManager) ((TaskThread) target).owner);
                return;
            case 12:
                // Here the owner is the control object, and the retry runs on the manager it holds
                // rather than on the owner itself.
                fota.FotaManager.retryAction(((Ab1562FotaControl) ((TaskThread) target).owner).manager);
                return;
            case 13: {
                BisCommand command = (BisCommand) target;
                LorvevelLogger logger = command.logger;
                String tag = command.tag;
                ConcurrentLinkedQueue queue = command.queue;
                logger.d(tag, " pollCmdQueue mCmdPacketQueue.size() = " + queue.size());
                if (queue.size() != 0) {
                    command.handleNextCommand();
                }
                return;
            }
            // Fades the scrollbar out: state 1 cancels the running animation first, state 2 fades
            // from wherever it is, and any other state returns without touching the animator.
            case 14: {
                ScrollbarFader fader = (ScrollbarFader) target;
                ValueAnimator animator = fader.fadeAnimator;
                int state = fader.animationState;
                if (state != 1) {
                    if (state != 2) {
                        return;
                    }
                } else {
                    animator.cancel();
                }
                // State 3 marks the fade as running, so a repeated run while it lasts falls into
                // the early return above.
                fader.animationState = 3;
                // Starting from the current animated value keeps the motion continuous; a bar
                // animated to 0.6 moves from 0.6 to 0 over the 500 ms set next instead of jumping.
                animator.setFloatValues((Float) animator.getAnimatedValue(), 0.0F);
                animator.setDuration(500);
                animator.start();
                return;
            }
            case 15: {
                // Runs the item animations queued since the last layout pass.
                BaseItemAnimator animator = ((RecyclerView) target).mItemAnimator;
                if (animator != null) {
                    ListItemAnimator itemAnimator = (ListItemAnimator) animator;
                    ArrayList pendingRemovals = itemAnimator.pendingRemovals;
                    ArrayList additionsList = itemAnimator.additionsList;
                    ArrayList changesList = itemAnimator.changesList;
                    ArrayList movesList = itemAnimator.movesList;
                    boolean noRemovals = pendingRemovals.isEmpty();
                    ArrayList pendingMoves = itemAnimator.pendingMoves;
                    boolean noMoves = pendingMoves.isEmpty();
                    ArrayList pendingChanges = itemAnimator.pendingChanges;
                    boolean noChanges = pendingChanges.isEmpty();
                    ArrayList pendingAdditions = itemAnimator.pendingAdditions;
                    boolean noAdditions = pendingAdditions.isEmpty();
                    // Work happens only when at least one of the four pending lists has entries;
                    // each non-empty group is copied into a batch that is added to its tracking
                    // list, the pending list is cleared, and the batch is removed again once
                    // handled.
                    if (!noRemovals || !noMoves || !noAdditions || !noChanges) {
                        Iterator iterator = pendingRemovals.iterator();
                        if (iterator.hasNext()) {
                            throw LogHelper.castError(iterator);
                        }
                        pendingRemovals.clear();
                        if (!noMoves) {
                            ArrayList moves = new ArrayList<>();
                            moves.addAll(pendingMoves);
                            movesList.add(moves);
                            pendingMoves.clear();
                            if (!noRemovals) {
                                LogHelper.checkCast(moves.get(0));
                                throw null;
                            }
                            Iterator moveIterator = moves.iterator();
                            if (moveIterator.hasNext()) {
                                LogHelper.checkCast(moveIterator.next());
                                throw null;
                            }
                            moves.clear();
                            movesList.remove(moves);
                        }
                        if (!noChanges) {
                            ArrayList changes = new ArrayList<>();
                            changes.addAll(pendingChanges);
                            changesList.add(changes);
                            pendingChanges.clear();
                            if (!noRemovals) {
                                LogHelper.checkCast(changes.get(0));
                                throw null;
                            }
                            if (changes.size() > 0) {
                                LogHelper.checkCast(changes.get(0));
                                throw null;
                            }
                            changes.clear();
                            changesList.remove(changes);
                        }
                        if (!noAdditions) {
                            ArrayList additions = new ArrayList<>();
                            additions.addAll(pendingAdditions);
                            additionsList.add(additions);
                            pendingAdditions.clear();
                            if (!noRemovals || !noMoves || !noChanges) {
                                Math.max(!noMoves ? itemAnimator.moveDuration : 0L, !noChanges ? itemAnimator.changeDuration : 0L);
                                additions.get(0).getClass();
                                throw new ClassCastException();
                            }
                            Iterator additionIterator = additions.iterator();
                            if (additionIterator.hasNext()) {
                                throw LogHelper.castError(additionIterator);
                            }
                            additions.clear();
                            additionsList.remove(additions);
                        }
                    }
                }
                return;
            }
            case 16: {
                ((StaggeredGridLayoutManager) target).checkForGaps();
                return;
            }
            case 17: {
                FotaStage task = (FotaStage) target;
                fota.DeviceSession provider = task.device;
                boolean locked = false;
                try {
                    // A non-blocking tryLock is tried first; only if the ping lock is busy does
                    // the run wait up to 5000 ms, and on timeout it returns without scheduling
                    // anything.
                    if (!provider.getPingLock().tryLock()) {
                        ReentrantLock lock = provider.getPingLock();
                        if (!lock.tryLock(5000, TimeUnit.MILLISECONDS)) {
                            return;
                        }
                    }
                    // locked records that this run owns the lock, so finally unlocks only a lock
                    // it acquired; unlocking an unheld ReentrantLock throws
                    // IllegalMonitorStateException.
                    locked = true;
                    // Once prePollSize answers are awaited, the run sends nothing more.
                    if (task.waitingRespCount < FotaStage.prePollSize) {
                        task.device.getScheduler().addTask(task);
                    }
                } catch (Exception e) {
                    // Interrupts and scheduling failures are logged here, and the finally block
                    // still releases the lock.
                    task.logger.e(e);
                } finally {
                    if (locked) {
                        provider.getPingLock().unlock();
                    }
                }
                return;
            }
            case 18: {
                // One frame of fling scrolling for a popup list; each frame reposts this runnable
                // until the scroller says to stop.
                FlingRunnable helper = (FlingRunnable) target;
                PopupListView list = helper.target;
                FlingScroller scroller = helper.scroller;
                if (helper.animating) {
                    // After a reset the scroller restarts from the current animation time, with no
                    // stop time and a stop value of 0.5.
                    if (helper.needsReset) {
                        helper.needsReset = false;
                        long startTime = scroller.startTime = AnimationUtils.currentAnimationTimeMillis();
                        scroller.stopTime = -1L;
                        scroller.deltaTime = startTime;
                        scroller.stopValue = 0.5F;
                    }
                    // The loop ends when the ramp-down after stopTime has elapsed or
                    // shouldAnimate() returns false; no frame is posted then.
                    if (scroller.stopTime > 0L && AnimationUtils.currentAnimationTimeMillis() > scroller.stopTime + scroller.rampDownDuration || !helper.shouldAnimate()) {
                        helper.animating = false;
                    } else {
                        if (helper.needsCancel) {
                            helper.needsCancel = false;
                            long uptimeMillis = SystemClock.uptimeMillis();
                            // Action 3 is MotionEvent.ACTION_CANCEL, sent once so the list drops
                            // any touch gesture in progress before it is scrolled by code.
                            MotionEvent event = MotionEvent.obtain(uptimeMillis, uptimeMillis, 3, 0.0F, 0.0F, 0);
                            list.onTouchEvent(event);
                            event.recycle();
                        }
                        // deltaTime is set when scrolling starts, so a zero here means no start
                        // has happened and no delta can be computed.
                        if (scroller.deltaTime == 0L) {
                            throw new RuntimeException("Cannot compute scroll delta before calling start()");
                        }
                        long now = AnimationUtils.currentAnimationTimeMillis();
                        float value = scroller.valueAt(now);
                        long elapsed = now - scroller.deltaTime;
                        scroller.deltaTime = now;
                        // The factor 4v(1−v) peaks at 1 when v is 0.5; for example, 16 ms elapsed,
                        // v 0.5 and targetVelocity 0.5 give 16 × 1 × 0.5 = 8 pixels, and the int
                        // cast truncates, so 7.9 becomes 7.
                        int delta = (int) (elapsed * (value * 4.0F + -4.0F * value * value) * scroller.targetVelocity);
                        helper.listTarget.scrollListBy(delta);
                        Field field = DeviceEventHandler.cachedField;
                        // Posting on the next animation frame continues the loop, one scroll step
                        // per frame.
                        list.postOnAnimation(this);
                    }
                }
                return;
            }
            case 19: {
                MmiStage relay = (MmiStage) target;
                LorvevelLogger logger = relay.logger;
                String tag = relay.tag;
                ConcurrentLinkedQueue queue = relay.queue;
                logger.d(tag, " pollCmdQueue mCmdPacketQueue.size() = " + queue.size());
                if (queue.size() != 0) {
                    relay.handleNextCommand();
                }
                return;
            }
            // Same retry pattern, with the owner cast to the app-level manager, whose own
            // retryAction is called.
            case 20:
                ((app.fota.FotaManager) ((TaskThread) target).owner).retryAction();
                return;
            case 21: {
                PopupListView list = (PopupListView) target;
                // The stored hover callback reference is cleared before the drawable state is
                // refreshed, marking this posted callback as consumed.
                list.hoverRunnable = null;
                list.drawableStateChanged();
                return;
            }
            case 22: {
                SearchView.SearchAutoComplete autoComplete = (SearchView.SearchAutoComplete) target;
                // The keyboard is shown only for a pending request, and the flag is cleared
                // afterwards so a repeated run does not show it again.
                if (autoComplete.mHasPendingShowSoftInputRequest) {
                    ((InputMethodManager) autoComplete.getContext().getSystemService("input_method")).showSoftInput(autoComplete, 0);
                    autoComplete.mHasPendingShowSoftInputRequest = false;
                }
                return;
            }
            case 23: {
                ActionMenuView menuView = ((Toolbar) target).mMenuView;
                // The menu view or its presenter may still be null, in which case the overflow
                // menu is simply not shown.
                if (menuView != null) {
                    OverflowPresenter presenter = menuView.mPresenter;
                    if (presenter != null) {
                        presenter.showOverflowMenu();
                    }
                }
                return;
            }
            case 24:
                ((PendingTask) target).execute();
                return;
            case 25: {
                Iterator iterator = ((BluetoothSessionManager) target).listeners.iterator();
                if (iterator.hasNext()) {
                    throw LogHelper.castError(iterator);
                }
                return;
            }
            case 26: {
                FotaFailureHandler2 rebootTask = (FotaFailureHandler2) target;
                try {
                    // An exception at any step, including an interrupt during the sleep, is logged
                    // and skips applyNewFirmware.
                    LorvevelFotaController controller = rebootTask.controller;
                    SdkManager state = controller.state;
                    // fotaBusy is cleared and STATUS_AUTO_REBOOT is reported before the 1 s wait.
                    state.fotaBusy = false;
                    LorvevelFotaController.notifyFotaStatus(controller, state.fotaStatus = FotaStatus.STATUS_AUTO_REBOOT);
                    Thread.sleep(1000L);
                    LorvevelFotaController current = rebootTask.controller;
                    // The controller is read again after the wait, and the firmware is applied
                    // with the battery-level threshold from the FOTA settings.
                    current.applyNewFirmware(current.fotaSettings.getBatteryLevelThrd());
                } catch (Exception e) {
                    rebootTask.controller.logger.e(e);
                }
                return;
            }
            case 27: {
                DeviceControlImpl player = (DeviceControlImpl) target;
                try {
                    // The player is paused, stopped and released in that order, then nulled so
                    // later runs skip it; an exception at any step is logged and leaves the field
                    // as it was.
                    if (player.mediaPlayer != null) {
                        player.logger.d(player.tag, "state = Music for sealing status is playing: " + player.mediaPlayer.isPlaying());
                        player.mediaPlayer.pause();
                        player.mediaPlayer.stop();
                        player.mediaPlayer.release();
                        player.mediaPlayer = null;
                        player.logger.d(player.tag, "state = stop music for sealing status");
                    }
                } catch (Exception e) {
                    player.logger.e(e);
                }
                return;
            }
            // Wraps another runnable, and toString() delegates to it for this kind as well.
            case 28:
                ((Runnable) target).run();
                return;
            default: {
                // Starts a single-side FOTA update by resetting shared progress state, filling the
                // command queue for the chosen action and kicking the first command.
                FotaManager fotaMgr = (FotaManager) target;
                LorvevelLogger logger = fotaMgr.logger;
                l_2 progressState = fotaMgr.progressState;

                String fullFilePath;
                // A non-null binFilePath or any action other than RestoreNewFileSystem sets both
                // singleAction and progressState.d to StartFota and uses binFilePath; for example,
                // binFilePath null with action RestoreNewFileSystem takes the else branch, clears
                // leftFilePath and uses fileSystemPath.
                if ((fullFilePath = fotaMgr.binFilePath) != null ||
                        SingleAction.RestoreNewFileSystem != fotaMgr.singleAction) {
                    progressState.d = fotaMgr.singleAction = SingleAction.StartFota;
                } else {
                    // single update of the file system partition
                    fotaMgr.leftFilePath = null;
                    fullFilePath = fotaMgr.fileSystemPath;
                }

                // A null path is logged and the run stops before any shared counter or queue is
                // changed.
                if (fullFilePath == null) {
                    logger.d("AirohaFotaMgrEx1562", "FOTA file path is null!");
                } else {
                    DeviceRole2 agent = DeviceRole2.AGENT;
                    // The role byte is taken from AGENT, and it is compared against the agent and
                    // partner ids below to pick which queue is built.
                    byte singleMetaRole = agent.getId();

                    logger.d("Airoha1562FotaMgr", "startSingleFota()");
                    // BaseTask's counters are static, so they are reset from progressState before
                    // any branch and hold for every task queued afterwards.
                    BaseTask.currentPartition = progressState.c;
                    BaseTask.partitionCount = progressState.a;
                    BaseTask.cancelled = false;
                    int partScheme = progressState.b;
                    fotaMgr.stateInfo.length = partScheme;
                    fotaMgr.isDualFota = false;
                    FotaManager.isQueryPending = false;
                    BaseTask.progress = 0;

                    if (progressState.d == SingleAction.StartFota) {
                        logger.d("Airoha1562FotaMgr", "startUpdateSingleFotaPartition()");
                        // If the input file cannot be set, the run returns before resetCmdQueue,
                        // so the existing queue is left as it was.
                        if (!fotaMgr.setInputFile2(singleMetaRole, fullFilePath))
                            return;

                        // The queue is cleared and then filled, and runNextCommand starts it only
                        // after every task is offered, so the offer order is the execution order.
                        fotaMgr.resetCmdQueue();
                        if (singleMetaRole == agent.getId()) {
                            fotaMgr.targetRole = agent;
                            fotaMgr.queueCompareCommands();
                            fotaMgr.queueAgentBinCompare(false);

                            // Each role's sequence ends with a one-byte 0xFF command, using 3 on
                            // the agent path and 7 on the partner path.
                            byte[] agentDisconData = {(byte) 0xFF};
                            fotaMgr.cmdQueue.offer(new ByteCommandTask(fotaMgr, agentDisconData, 3));
                        }

                        DeviceRole2 partner = DeviceRole2.PARTNER;
                        if (singleMetaRole == partner.getId()) {
                            fotaMgr.targetRole = partner;
                            fotaMgr.queueQueryCommands();
                            fotaMgr.queuePartnerBinCompare();

                            byte[] partnerDisconData = {(byte) 0xFF};
                            fotaMgr.cmdQueue.offer(new ByteCommandTask(fotaMgr, partnerDisconData, 7));
                        }
                        fotaMgr.runNextCommand();
                    } else if (progressState.d == SingleAction.RestoreNewFileSystem) {
                        logger.d("Airoha1562FotaMgr", "startUpdateSingleFileSystemPartition()");

                        // The input file is set with role byte 2 here instead of the agent role
                        // byte used for the StartFota path.
                        if (!fotaMgr.setInputFile2(2, fullFilePath))
                            return;

                        fotaMgr.resetCmdQueue();
                        if (singleMetaRole == agent.getId()) {
                            fotaMgr.targetRole = agent;
                            fotaMgr.queueCompareCommands();
                            fotaMgr.queueFileSystemCompare();
                            // After the file-system compare, SetStateTask 546 is queued with 0 on
                            // the agent path and 1 on the partner path.
                            fotaMgr.cmdQueue.offer(new SetStateTask(fotaMgr, 546, 0));

                            byte[] agentDisconData = {(byte) 0xFF};
                            fotaMgr.cmdQueue.offer(new ByteCommandTask(fotaMgr, agentDisconData, 3));
                        }

                        DeviceRole2 partner = DeviceRole2.PARTNER;
                        if (singleMetaRole == partner.getId()) {
                            fotaMgr.targetRole = partner;
                            fotaMgr.queueQueryCommands();
                            fotaMgr.queueFileSystemRelayCompare();
                            fotaMgr.cmdQueue.offer(new SetStateTask(fotaMgr, 546, 1));

                            byte[] partnerDisconData = {(byte) 0xFF};
                            fotaMgr.cmdQueue.offer(new ByteCommandTask(fotaMgr, partnerDisconData, 7));
                        }
                        fotaMgr.runNextCommand();
                    } else if (progressState.d == SingleAction.UpdateNvr) {
                        logger.d("Airoha1562FotaMgr", "startUpdateSingleNvr");
                        // NVR updates use fixed counters, one partition at index 0 with length 20,
                        // overriding the values copied from progressState above.
                        BaseTask.currentPartition = 0;
                        BaseTask.partitionCount = 1;
                        BaseTask.progress = 0;
                        BaseTask.cancelled = false;
                        fotaMgr.stateInfo.length = 20;
                        fotaMgr.isDualFota = false;

                        // An empty path is rejected with an error log before the queue is reset.
                        if (fullFilePath.isEmpty()) {
                            logger.e("Airoha1562FotaMgr", "nvrBinFilePath is invalid");
                            return;
                        }

                        fotaMgr.resetCmdQueue();
                        // The file is parsed into entries; if the entry list is null the queue
                        // stays empty, but runNextCommand is still called.
                        ClassicConnector connector = new ClassicConnector(
                                fullFilePath);
                        connector.parse();
                        ArrayList<NvrEntry> nvrEntryArrayList = connector.entries;
                        if (nvrEntryArrayList != null) {
                            // Unless the update is agent-only, FotaCommandTask 5 opens the
                            // sequence, and FotaCommandTask 4 closes it after all entries.
                            if (!fotaMgr.isAgentOnly) {
                                fotaMgr.cmdQueue.offer(new FotaCommandTask(fotaMgr, 5));
                            }
                            for (NvrEntry entry : nvrEntryArrayList) {
                                if (singleMetaRole == DeviceRole.AGENT.getId()) {
                                    // Each entry queues its length and then the write; for
                                    // example, data 0A0B gives 2 bytes and size 2, and address 1A
                                    // parsed base 16 gives 26, with the final 0 or 1 selecting
                                    // agent or partner.
                                    byte[] byteArray = ByteUtils.hexToBytes(entry.data);
                                    short size = (short) byteArray.length;
                                    fotaMgr.cmdQueue.offer(new SendLengthTask(fotaMgr, size, 0));
                                    fotaMgr.cmdQueue
                                            .offer(new WriteDataTask(fotaMgr, Integer.valueOf(entry.address, 16), ByteUtils.hexToBytes(entry.data), 0));
                                }
                                if (singleMetaRole == DeviceRole.PARTNER.getId()) {
                                    byte[] byteArray = ByteUtils.hexToBytes(entry.data);
                                    short size = (short) byteArray.length;
                                    fotaMgr.cmdQueue.offer(new SendLengthTask(fotaMgr, size, 1));
                                    fotaMgr.cmdQueue
                                            .offer(new WriteDataTask(fotaMgr, Integer.valueOf(entry.address, 16), ByteUtils.hexToBytes(entry.data), 1));
                                }
                            }
                            fotaMgr.cmdQueue.offer(new FotaCommandTask(fotaMgr, 4));
                        }
                        fotaMgr.runNextCommand();
                    }
                }
                return;
            }
        }
    }

    @Override
    public String toString() {
        // Only the wrapping kind 28 reports the wrapped runnable's text; every other kind uses
        // Object's default.
        switch (kind) {
            case 28:
                return ((Runnable) target).toString();
            default:
                return super.toString();
        }
    }

    /**
     * The middle int is ignored; only kind and target are stored.
     */
    public SwitchRunnable(Object object, int ignored, int type) {
        kind = type;
        target = object;
    }

    /**
     * Fixes kind 6, and requireNonNull makes a null callback fail with NullPointerException at
     * construction rather than when run.
     */
    public SwitchRunnable(m0_2 apiCallback) {
        kind = 6;
        Objects.requireNonNull(apiCallback);
        target = apiCallback;
    }

    /**
     * Fixes kind 5, with the same null check at construction as the constructor above.
     */
    public SwitchRunnable(SignOutHandler handler) {
        kind = 5;
        Objects.requireNonNull(handler);
        target = handler;
    }
}
