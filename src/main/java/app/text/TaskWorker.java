/*
 * A general-purpose Runnable whose kind code, set at construction, decides what run() does with
 * two untyped slots, arg and target. Its actions include fanning events out to snapshots of
 * listener lists, resending or failing a timed-out data packet, building and starting
 * firmware-update stage queues, role-switch handling, token refresh and auth callbacks, draining a
 * serial executor's queue, running a bounded batch for a coroutine dispatcher, replaying audio and
 * checking an A2DP connection. The objects placed in arg and target must match the kind, because
 * run() casts them without checks and a mismatch throws ClassCastException. For kinds 22 and 24,
 * arg is also overwritten while running to hold the current task, and toString reports it.
 */
package app.text;

import android.bluetooth.BluetoothDevice;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.view.View;

import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;

import util.AudioLogger;
import app.bluetooth.control.DataProcessor;
import app.bluetooth.control.ListenerNotification;
import bridge.PluginCallbacks;
import app.callback2.BtCallbackAdapter;
import app.callback2.BtEventDispatcher;
import com.lorvevel.liblogger.LorvevelLogger;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.storage.m0_2;
import command.BaseCommand;
import packet.Ab155xDeviceControl;
import command.CommandSender;
import concurrent.SequentialExecutor;
import concurrent.WorkerRunningState;
import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import app.lorvevel.control.DeviceControlImpl;
import app.lorvevel.control.FotaEventHandler;
import kotlinx.coroutines.CancellableContinuation;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineExceptionHandlerKt;
import role.DeviceRole2;
import statemachine.DisconnectState;
import dispatch.AudioEvent;
import dispatch.AudioEventDispatcher;
import dispatch.GattCallbackDispatcher;
import dispatch.GattEvent;
import dispatch.LeAudioCommand;
import dispatch.LeAudioDispatcher;
import dispatch.ProfileAction;
import dispatch.ProfileDispatcher;
import dispatch.ProfileEvent;
import dispatch.ProfileEventDispatcher;
import dispatchers.BoundedDispatcher;
import model.DualAction;
import events.StorageTaskEventSink;
import events.TaskEventSink;
import app.executor.FirebaseAppInstance;
import firebasecore.VerificationException;
import formatting.CommandTable;
import fota.FotaError;
import fota.FotaManager;
import fota.FotaRelayManager;
import fota.RelayTask;
import card.command.FotaStateCommand;
import config.ProgressConfig;
import model.CommandType;
import model.ErrorCode;
import fota.stage.FotaStage;
import fotastage.FotaStep;
import fota.stage.SkipType;
import fota.stage.StartStage;
import state.FotaState;
import task.BaseTask;
import fotawrite.PartitionStep;
import relaystage.IntegrityStage;
import fota.stage2.WriteState;
import app.bluetooth.gatt.GattClient;
import app.bluetooth.dispatch.Invocation;
import io.flutter.plugins.firebase.auth.a_2;
import io.flutter.plugins.firebase.auth.s0_2;
import app.bluetooth.callback.AudioCallback;
import app.bluetooth.callback.ConnectCallback;
import app.bluetooth.callback.GattCallback;
import app.bluetooth.callback.LeAudioCallback;
import app.bluetooth.callback.ProfileCallback;
import menu.OverflowMenuPopup;
import menu.OverflowMenuPresenter;
import menu.MenuModel;
import menubuilder.PopupHelper;
import menuhost.Ab1568RelayFotaControl;
import common.MessageFactory;
import app.lorvevel.mmi.ListenerManager;
import packet.DataPacket;
import phoneauth.AuthUser;
import phoneauth.VerificationCallbacks;
import android.widget.TextView;
import spp.SppClient;
import tokenrefresh.TaskFailureHandler;
import tokenrefresh.TokenRefresher;
import twsstage.CommitStep;
import app.fota.tws.CompareStep;
import twsstage.EraseStep;
import app.fota.tws.GetEraseStatusStep;
import unnamed.LogHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.logging.Level;

/**
 * kind is fixed once the object is built, while arg and target are public and mutable, so callers
 * may fill them after construction. The no-argument kind 18 constructor depends on that.
 */
public final class TaskWorker implements Runnable {
   /**
    * Selects the branch of run() and of toString(). Any value not matched by a case, including
    * negative numbers, runs the SPP/A2DP check in the default branch.
    */
   public final int kind;
   /**
    * Per-kind payload. It is not final, because drainQueue and the batch loop of kind 22 replace
    * it with the task they are currently running.
    */
   public Object arg;
   /**
    * The object the action works on: a manager, dispatcher, executor, auth instance or client,
    * depending on kind.
    */
   public Object target;

   /**
    * Kind 17: run() passes the auth instance in target to this listener. requireNonNull makes
    * construction throw NullPointerException on a null auth, so run() never sees a null target
    * from this path.
    */
   public TaskWorker(FirebaseAuth auth, s0_2 listener) {
      this.kind = 17;
      this.arg = listener;
      Objects.requireNonNull(auth);
      this.target = auth;
   }

   /**
    * Kind 19 has the same shape as kind 17 but takes the other listener type. run() passes target
    * to its one-letter method.
    */
   public TaskWorker(FirebaseAuth auth, a_2 listener) {
      this.kind = 19;
      this.arg = listener;
      Objects.requireNonNull(auth);
      this.target = auth;
   }

   /**
    * Kind 6 is a packet timeout task. sendTime is stamped when the task is constructed, not when
    * it fires, so it records the moment the timeout was scheduled.
    */
   public TaskWorker(DataProcessor dataProcessor, DataPacket dataPacket) {
      this.kind = 6;
      this.target = dataProcessor;
      this.arg = dataPacket;
      dataPacket.sendTime = System.currentTimeMillis();
   }

   /**
    * Kind 21 stores the app name, which run() later uses to look up the FirebaseAuth instance for
    * that app. The static call on the app name runs before the name is stored.
    */
   public TaskWorker(TokenRefresher refresher, String appName) {
      this.kind = 21;
      this.target = refresher;
      com.google.android.gms.common.internal.e0_2.d(appName);
      this.arg = appName;
   }

   /**
    * Kind 24 is the worker of a SequentialExecutor. arg stays null until drainQueue polls the
    * first task, and toString depends on that.
    */
   public TaskWorker(SequentialExecutor executor) {
      this.kind = 24;
      this.target = executor;
   }

   /**
    * Kind 18 with both slots null. The caller must set arg to VerificationCallbacks and target to
    * a VerificationException before run(), or the call on arg throws NullPointerException.
    */
   public TaskWorker() {
      this.kind = 18;
   }

   /**
    * Generic constructor for kinds that have no typed constructor. Note the argument order here:
    * kind, arg, target.
    */
   public TaskWorker(int kind, Object arg, Object target) {
      this.kind = kind;
      this.arg = arg;
      this.target = target;
   }

   /**
    * The boolean is ignored. This constructor takes target before arg, the opposite order of the
    * three-argument constructor, so the two are easy to swap by mistake.
    */
   public TaskWorker(Object target, Object args, int kind, boolean unused) {
      this.kind = kind;
      this.target = target;
      this.arg = args;
   }

   // Runs queued tasks of the executor until its queue is empty.
   public void drainQueue() {
      // Collects whether any task left the thread interrupted. The flag is cleared before each
      // task and restored once at the end.
      boolean interrupted = false;

      try {
         // The RUNNING check and the run-count bump happen only on the first pass, under the same
         // lock as the first poll.
         boolean firstTime = true;

         while (true) {
            synchronized (((SequentialExecutor) this.target).queue) {
               if (firstTime) {
                  // Another worker is already draining, so this one returns without touching the
                  // queue and leaves the pending tasks to that worker.
                  if (((SequentialExecutor) this.target).workerRunningState == WorkerRunningState.RUNNING) {
                     return;
                  }

                  // Counted once per drain session, not once per task.
                  ++((SequentialExecutor) this.target).workerRunCount;
                  ((SequentialExecutor) this.target).workerRunningState = WorkerRunningState.RUNNING;
                  firstTime = false;
               }

               // The poll, the empty check and the switch to IDLE all happen inside one
               // synchronized block. A task added under the same lock therefore cannot land
               // between seeing an empty queue and marking the worker idle.
               this.arg = ((SequentialExecutor) this.target).queue.poll();
               Object task = this.arg;
               if (task == null) {
                  ((SequentialExecutor) this.target).workerRunningState = WorkerRunningState.IDLE;
                  return;
               }
            }

            // Thread.interrupted() clears the flag, so an interrupt raised by one task does not
            // reach the next. OR-ing the result keeps it for restoring in the finally block.
            boolean threadInterrupted = Thread.interrupted();
            interrupted = interrupted | threadInterrupted;

            // Tasks run outside the lock, so other threads can enqueue while a task runs.
            try {
               ((Runnable) this.arg).run();
            } catch (RuntimeException e) {
               // A RuntimeException is logged at SEVERE and the loop goes on with the next task.
               // An Error escapes to run(), where kind 24 resets the state.
               SequentialExecutor.log.log(Level.SEVERE, "Exception while executing runnable " + (Runnable) this.arg, e);
            } finally {
               // Clearing arg after each task makes toString fall back to reporting the executor
               // state between tasks.
               this.arg = null;
            }
         }
      } finally {
         // Restores the interrupt status that the per-task Thread.interrupted() calls consumed, so
         // the caller of the worker still sees it.
         if (interrupted) {
            Thread.currentThread().interrupt();
         }
      }
   }

   /**
    * Casts arg and target according to kind and performs one action. Several branches return early
    * and skip the trailing break; the default branch covers all unmatched kinds.
    */
   @Override
   public final void run() {
      // Shared loop index. Cases 5, 7 to 11 and 14 use it to walk a list snapshot, and case 22
      // uses it to count tasks in a batch; every branch starts it at zero.
      int i = 0;
      switch (this.kind) {
      // Sets the typeface on the TextView held in the sender's target, and does nothing when that
      // view is null.
      case 0: {
         CommandSender sender = (CommandSender) this.arg;
         Typeface typeface = (Typeface) this.target;
         TextView handle = (TextView) sender.target;
         if (handle != null) {
            handle.setTypeface(typeface);
         }
         break;
      }
      // Hands target to the ValueConsumer in arg.
      case 1:
         ((ValueConsumer) this.arg).accept(this.target);
         break;
      // Resolves the task's two fields through CommandTable's nameOf and labelOf. ensureValid() is
      // called on the Firebase app before its name is read and sent to the sink along with both
      // strings.
      case 2: {
         TaskEventSink sink = (StorageTaskEventSink) this.arg;
         m0_2 task = (m0_2) this.target;
         String name = CommandTable.nameOf(task.q);
         String partnerName = CommandTable.labelOf(task.r);
         FirebaseAppInstance firebaseApp = task.l.b.a;
         firebaseApp.ensureValid();
         sink.send(firebaseApp.name, name, partnerName);
         break;
      }
      // The three state checks below are separate ifs, not else-ifs. A StartFota state that falls
      // past the first block matches neither of the others, so it does nothing more.
      case 3: {
         FotaManager fotaManager = (FotaManager) this.target;
         List adapters = fotaManager.listeners;
         LorvevelLogger lorvevelLogger = fotaManager.mLogger;
         FotaState startFota = FotaState.StartFota;
         FotaState fotaState = (FotaState) this.arg;
         if (startFota == fotaState) {
            String agentFilePath = fotaManager.filePath;
            // A null filePath skips the whole stage build and only logs a message. With the state
            // being StartFota, nothing else runs.
            if (agentFilePath != null) {
               ProgressConfig progressConfig = fotaManager.agentStage;
               int writeSize = FotaManager.writeSize;
               lorvevelLogger.d("AirohaFotaMgr1568", "function = startDualFotaExt(...); Ver:5.7.0.7");
               lorvevelLogger.d("AirohaFotaMgr1568", "variable = agentFilePath: ".concat(agentFilePath));
               lorvevelLogger.d("AirohaFotaMgr1568", "variable = partnerFilePath: null");
               fotaManager.agentStage = progressConfig;
               fotaManager.busy = false;
               // The packet size, interval, retry limit and write size go into static FotaStage
               // fields, so they are shared by every stage instance, including stages created
               // earlier.
               FotaStage.prePollSize = progressConfig.packetSize;
               FotaStage.delayMs = progressConfig.interval;
               FotaStage.retryLimit = progressConfig.retryLimit;
               FotaStage.writeSize = writeSize;

               // If the agent file cannot be opened, the error is logged and reported, and the
               // method returns before any stage queue is touched.
               try {
                  fotaManager.agentInputStream = new FileInputStream(new File(agentFilePath));
               } catch (Exception e) {
                  lorvevelLogger.e(e);
                  fotaManager.notifyFotaError(e.getMessage());
                  return;
               }

               // A second, independent stream over agentFilePath is opened for the partner side.
               // On failure the agent stream opened above stays assigned.
               try {
                  fotaManager.partnerInputStream = new FileInputStream(new File(agentFilePath));
               } catch (FileNotFoundException e) {
                  e.printStackTrace();
                  fotaManager.notifyFotaError(e.getMessage());
                  return;
               }

               fotaManager.mLogger.d("AirohaFotaMgr1568", "function = startTwsResumableEraseFotaV2StorageExt()");
               // The stage queue is renewed before any offer, so stages left over from an earlier
               // run are not mixed into this one.
               fotaManager.renewStageQueue2();
               // FotaStep 7, then StartStage, then FotaStep 0 are queued ahead of the skip-linked
               // stages built below.
               fotaManager.stageQueue.offer(new FotaStep(fotaManager, 7));
               fotaManager.stageQueue.offer(new StartStage(fotaManager, true));
               fotaManager.stageQueue.offer(new FotaStep(fotaManager, 0));
               // All later stages are created before any skip link is registered, because
               // addSkipStage refers to stages that are queued further on.
               FotaStage compareStep = new CompareStep(fotaManager);
               FotaStage eraseStatusStep = new GetEraseStatusStep(fotaManager);
               FotaStep step3 = new FotaStep(fotaManager, 3);
               FotaStep step10 = new FotaStep(fotaManager, 10);
               PartitionStep partition768a = new PartitionStep(fotaManager, 768, 0);
               PartitionStep partition768b = new PartitionStep(fotaManager, 768, 1);
               EraseStep eraseStep = new EraseStep(fotaManager);
               PartitionStep partition769a = new PartitionStep(fotaManager, 769, 0);
               PartitionStep partition769b = new PartitionStep(fotaManager, 769, 1);
               PartitionStep partition784 = new PartitionStep(fotaManager, 784, 0);
               CommitStep commitStep = new CommitStep(fotaManager);
               FotaStage writeState0 = new IntegrityStage(fotaManager, (byte) 0);
               PartitionStep partition785a = new PartitionStep(fotaManager, 785, 0);
               FotaStage writeState1 = new IntegrityStage(fotaManager, (byte) 1);
               PartitionStep partition785b = new PartitionStep(fotaManager, 785, 1);
               FotaStep step9 = new FotaStep(fotaManager, 9);
               // Registers, under a skip type, which later stages belong with a given stage. Under
               // this type, integrity stage 0 is linked to integrity stage 1 and to the second 785
               // partition step, and integrity stage 1 only to that partition step.
               SkipType writeCheckSkip = SkipType.WritePartnerStateCheckIntegrity_stages;
               writeState0.addSkipStage(writeCheckSkip, writeState1);
               writeState0.addSkipStage(writeCheckSkip, partition785b);
               writeState1.addSkipStage(writeCheckSkip, partition785b);
               // Under Compare_stages, compareStep is linked to four later stages:
               // eraseStatusStep, step3 and the first 768 and 769 partition steps.
               SkipType compareSkip = SkipType.Compare_stages;
               compareStep.addSkipStage(compareSkip, eraseStatusStep);
               compareStep.addSkipStage(compareSkip, step3);
               compareStep.addSkipStage(compareSkip, partition768a);
               compareStep.addSkipStage(compareSkip, partition769a);
               // CompareErase_stages links compareStep to seven stages: eraseStatusStep, step10,
               // both 768 steps, eraseStep and both 769 steps.
               SkipType compareEraseSkip = SkipType.CompareErase_stages;
               compareStep.addSkipStage(compareEraseSkip, eraseStatusStep);
               compareStep.addSkipStage(compareEraseSkip, step10);
               compareStep.addSkipStage(compareEraseSkip, partition768a);
               compareStep.addSkipStage(compareEraseSkip, partition768b);
               compareStep.addSkipStage(compareEraseSkip, eraseStep);
               compareStep.addSkipStage(compareEraseSkip, partition769a);
               compareStep.addSkipStage(compareEraseSkip, partition769b);
               // eraseStatusStep gets four link sets. Erase_stages links six stages, from step10
               // through the second 769 step.
               SkipType eraseSkip = SkipType.Erase_stages;
               eraseStatusStep.addSkipStage(eraseSkip, step10);
               eraseStatusStep.addSkipStage(eraseSkip, partition768a);
               eraseStatusStep.addSkipStage(eraseSkip, partition768b);
               eraseStatusStep.addSkipStage(eraseSkip, eraseStep);
               eraseStatusStep.addSkipStage(eraseSkip, partition769a);
               eraseStatusStep.addSkipStage(eraseSkip, partition769b);
               // Client_Erase_stages links only step10 and the second step of the 768 and 769
               // pairs.
               SkipType clientEraseSkip = SkipType.Client_Erase_stages;
               eraseStatusStep.addSkipStage(clientEraseSkip, step10);
               eraseStatusStep.addSkipStage(clientEraseSkip, partition768b);
               eraseStatusStep.addSkipStage(clientEraseSkip, partition769b);
               // All_stages links eight stages: the six Erase_stages ones plus partition 784 and
               // commitStep.
               SkipType allSkip = SkipType.All_stages;
               eraseStatusStep.addSkipStage(allSkip, step10);
               eraseStatusStep.addSkipStage(allSkip, partition768a);
               eraseStatusStep.addSkipStage(allSkip, partition768b);
               eraseStatusStep.addSkipStage(allSkip, eraseStep);
               eraseStatusStep.addSkipStage(allSkip, partition769a);
               eraseStatusStep.addSkipStage(allSkip, partition769b);
               eraseStatusStep.addSkipStage(allSkip, partition784);
               eraseStatusStep.addSkipStage(allSkip, commitStep);
               // Sinlge_StateUpdate_stages links step3 and the first step of the 768 and 769
               // pairs.
               SkipType stateUpdateSkip = SkipType.Sinlge_StateUpdate_stages;
               eraseStatusStep.addSkipStage(stateUpdateSkip, step3);
               eraseStatusStep.addSkipStage(stateUpdateSkip, partition768a);
               eraseStatusStep.addSkipStage(stateUpdateSkip, partition769a);
               // Queue order after the three leading stages is: compare, erase status, step3,
               // step10, 768 (0, 1), erase, 769 (0, 1), 784, commit, integrity 0, 785 (0),
               // integrity 1, 785 (1), step9. That is 19 stages in all.
               fotaManager.stageQueue.offer(compareStep);
               fotaManager.stageQueue.offer(eraseStatusStep);
               fotaManager.stageQueue.offer(step3);
               fotaManager.stageQueue.offer(step10);
               fotaManager.stageQueue.offer(partition768a);
               fotaManager.stageQueue.offer(partition768b);
               fotaManager.stageQueue.offer(eraseStep);
               fotaManager.stageQueue.offer(partition769a);
               fotaManager.stageQueue.offer(partition769b);
               fotaManager.stageQueue.offer(partition784);
               fotaManager.stageQueue.offer(commitStep);
               fotaManager.stageQueue.offer(writeState0);
               fotaManager.stageQueue.offer(partition785a);
               fotaManager.stageQueue.offer(writeState1);
               fotaManager.stageQueue.offer(partition785b);
               fotaManager.stageQueue.offer(step9);
               // Polling starts only once the whole queue and all skip links are in place.
               fotaManager.startPollStageQueue();
               return;
            }
            DeviceRole2 defaultRole = FotaManager.role;
            lorvevelLogger.d("AirohaFotaMgr1568", "state = Both mFilePath and mBinayFile are null!");
         }

         // Every non-null listener gets 100 percent for the partner first. onTransferCompleted is sent in
         // a second pass, so all listeners see the progress before any sees completion.
         if (FotaState.TwsCommit == fotaState) {
            // The ping timer starts before the listeners are told the transfer is complete.
            fotaManager.startPingTimerTask2();

            for (FotaEventHandler adapter : (List<FotaEventHandler>) adapters) {
               if (adapter != null) {
                  adapter.onProgress(100, DeviceRole2.PARTNER);
               }
            }

            for (FotaEventHandler adapter : (List<FotaEventHandler>) adapters) {
               if (adapter != null) {
                  adapter.onTransferCompleted();
               }
            }
         }

         // Handles a role switch. It clears busy, marks the commit as started, copies the
         // partner's state into the agent's state, counts the switch and clears the stage queue.
         if (FotaState.RoleSwitch == fotaState) {
            lorvevelLogger.d("AirohaFotaMgr1568", "function = doRoleSwitch()");
            fotaManager.busy = false;
            fotaManager.commitStarted = true;
            // The agent state takes the partner's value because the two devices swap roles.
            fotaManager.agentFotaState = fotaManager.partnerFotaState;
            fotaManager.switchCount++;
            fotaManager.renewStageQueue2();
            // The limit is checked after incrementing. Starting from 0, switches 1 to 3 queue a
            // stage; the fourth makes switchCount 4, which reports the error and RHO_FAIL. The
            // queue was already renewed at that point, so it is left empty.
            if (fotaManager.switchCount > 3) {
               fotaManager.notifyFotaError("RHO more than 3 times");
               fotaManager.notifyErrorCode(FotaError.RHO_FAIL);
            } else {
               Queue stageQueue = fotaManager.stageQueue;
               // A single FotaStep 5 with raceType 93, a 15000 ms timeout and its own log tag is
               // the only stage queued for the switch.
               FotaStage roleSwitchStage = new FotaStep(fotaManager, 5);
               roleSwitchStage.raceType = 93;
               roleSwitchStage.timeoutMs = 15000;
               roleSwitchStage.logTag = "FotaStageRoleSwitch";
               stageQueue.offer(roleSwitchStage);
               fotaManager.startPollStageQueue();
            }
         }
         break;
      }
      // Mirrors case 3 for FotaRelayManager. Here the partner stream may come from a separate
      // relay file, isQueryPending is cleared instead of busy, and a role switch hands off to a
      // relay thread.
      case 4: {
         FotaRelayManager fotaRelayManager = (FotaRelayManager) this.target;
         List adapters = fotaRelayManager.listeners;
         LorvevelLogger lorvevelLogger = fotaRelayManager.logger;
         FotaState startFota = FotaState.StartFota;
         FotaState fotaState = (FotaState) this.arg;
         // With StartFota and a non-null filePath, the stage queue is built and polled, then the
         // method returns; otherwise the code falls through to the state checks below.
         if (startFota == fotaState) {
            String agentFilePath = fotaRelayManager.filePath;
            if (agentFilePath != null) {
               String partnerFilePath = fotaRelayManager.relayFilePath;
               ProgressConfig progressConfig = fotaRelayManager.singleFotaInfo;
               int writeSize = FotaRelayManager.writeSize;
               lorvevelLogger.d("AirohaFotaMgr1568Relay", "function = startDualFotaExt(...); Ver:5.7.0.7");
               lorvevelLogger.d("AirohaFotaMgr1568Relay", "variable = agentFilePath: ".concat(agentFilePath));
               // String.valueOf turns a null partner path into the text "null". concat(null) would
               // throw NullPointerException here.
               lorvevelLogger.d("AirohaFotaMgr1568Relay", "variable = partnerFilePath: ".concat(String.valueOf(partnerFilePath)));
               fotaRelayManager.singleFotaInfo = progressConfig;
               fotaRelayManager.isQueryPending = false;
               FotaStage.prePollSize = progressConfig.packetSize;
               FotaStage.delayMs = progressConfig.interval;
               FotaStage.retryLimit = progressConfig.retryLimit;
               FotaStage.writeSize = writeSize;

               try {
                  fotaRelayManager.agentInput = new FileInputStream(new File(agentFilePath));
               } catch (Exception e) {
                  lorvevelLogger.e(e);
                  fotaRelayManager.notifyFotaError(e.getMessage());
                  return;
               }

               // The partner stream reads relayFilePath when one is set and falls back to the
               // agent file otherwise. Either open failure reports an error and returns before the
               // queue is built.
               if (partnerFilePath != null) {
                  try {
                     fotaRelayManager.partnerInput = new FileInputStream(new File(partnerFilePath));
                  } catch (FileNotFoundException e) {
                     e.printStackTrace();
                     fotaRelayManager.notifyFotaError(e.getMessage());
                     return;
                  }
               } else {
                  try {
                     fotaRelayManager.partnerInput = new FileInputStream(new File(agentFilePath));
                  } catch (FileNotFoundException e) {
                     e.printStackTrace();
                     fotaRelayManager.notifyFotaError(e.getMessage());
                     return;
                  }
               }

               fotaRelayManager.logger.d("AirohaFotaMgr1568Relay", "function = startTwsResumableEraseFotaV2StorageExt()");
               // The queue is renewed and then refilled with the same 19-stage order and the same
               // skip links as case 3.
               fotaRelayManager.renewStageQueue();
               fotaRelayManager.stageQueue.offer(new FotaStep(fotaRelayManager, 7));
               fotaRelayManager.stageQueue.offer(new StartStage(fotaRelayManager, true));
               fotaRelayManager.stageQueue.offer(new FotaStep(fotaRelayManager, 0));
               FotaStage compareStep = new CompareStep(fotaRelayManager);
               FotaStage eraseStatusStep = new GetEraseStatusStep(fotaRelayManager);
               FotaStep step3 = new FotaStep(fotaRelayManager, 3);
               FotaStep step10 = new FotaStep(fotaRelayManager, 10);
               PartitionStep partition768a = new PartitionStep(fotaRelayManager, 768, 0);
               PartitionStep partition768b = new PartitionStep(fotaRelayManager, 768, 1);
               EraseStep eraseStep = new EraseStep(fotaRelayManager);
               PartitionStep partition769a = new PartitionStep(fotaRelayManager, 769, 0);
               PartitionStep partition769b = new PartitionStep(fotaRelayManager, 769, 1);
               PartitionStep partition784 = new PartitionStep(fotaRelayManager, 784, 0);
               CommitStep commitStep = new CommitStep(fotaRelayManager);
               FotaStage writeState0 = new IntegrityStage(fotaRelayManager, (byte) 0);
               PartitionStep partition785a = new PartitionStep(fotaRelayManager, 785, 0);
               FotaStage writeState1 = new IntegrityStage(fotaRelayManager, (byte) 1);
               PartitionStep partition785b = new PartitionStep(fotaRelayManager, 785, 1);
               FotaStep step9 = new FotaStep(fotaRelayManager, 9);
               SkipType writeCheckSkip = SkipType.WritePartnerStateCheckIntegrity_stages;
               writeState0.addSkipStage(writeCheckSkip, writeState1);
               writeState0.addSkipStage(writeCheckSkip, partition785b);
               writeState1.addSkipStage(writeCheckSkip, partition785b);
               SkipType compareSkip = SkipType.Compare_stages;
               compareStep.addSkipStage(compareSkip, eraseStatusStep);
               compareStep.addSkipStage(compareSkip, step3);
               compareStep.addSkipStage(compareSkip, partition768a);
               compareStep.addSkipStage(compareSkip, partition769a);
               SkipType compareEraseSkip = SkipType.CompareErase_stages;
               compareStep.addSkipStage(compareEraseSkip, eraseStatusStep);
               compareStep.addSkipStage(compareEraseSkip, step10);
               compareStep.addSkipStage(compareEraseSkip, partition768a);
               compareStep.addSkipStage(compareEraseSkip, partition768b);
               compareStep.addSkipStage(compareEraseSkip, eraseStep);
               compareStep.addSkipStage(compareEraseSkip, partition769a);
               compareStep.addSkipStage(compareEraseSkip, partition769b);
               SkipType eraseSkip = SkipType.Erase_stages;
               eraseStatusStep.addSkipStage(eraseSkip, step10);
               eraseStatusStep.addSkipStage(eraseSkip, partition768a);
               eraseStatusStep.addSkipStage(eraseSkip, partition768b);
               eraseStatusStep.addSkipStage(eraseSkip, eraseStep);
               eraseStatusStep.addSkipStage(eraseSkip, partition769a);
               eraseStatusStep.addSkipStage(eraseSkip, partition769b);
               SkipType clientEraseSkip = SkipType.Client_Erase_stages;
               eraseStatusStep.addSkipStage(clientEraseSkip, step10);
               eraseStatusStep.addSkipStage(clientEraseSkip, partition768b);
               eraseStatusStep.addSkipStage(clientEraseSkip, partition769b);
               SkipType allSkip = SkipType.All_stages;
               eraseStatusStep.addSkipStage(allSkip, step10);
               eraseStatusStep.addSkipStage(allSkip, partition768a);
               eraseStatusStep.addSkipStage(allSkip, partition768b);
               eraseStatusStep.addSkipStage(allSkip, eraseStep);
               eraseStatusStep.addSkipStage(allSkip, partition769a);
               eraseStatusStep.addSkipStage(allSkip, partition769b);
               eraseStatusStep.addSkipStage(allSkip, partition784);
               eraseStatusStep.addSkipStage(allSkip, commitStep);
               SkipType stateUpdateSkip = SkipType.Sinlge_StateUpdate_stages;
               eraseStatusStep.addSkipStage(stateUpdateSkip, step3);
               eraseStatusStep.addSkipStage(stateUpdateSkip, partition768a);
               eraseStatusStep.addSkipStage(stateUpdateSkip, partition769a);
               fotaRelayManager.stageQueue.offer(compareStep);
               fotaRelayManager.stageQueue.offer(eraseStatusStep);
               fotaRelayManager.stageQueue.offer(step3);
               fotaRelayManager.stageQueue.offer(step10);
               fotaRelayManager.stageQueue.offer(partition768a);
               fotaRelayManager.stageQueue.offer(partition768b);
               fotaRelayManager.stageQueue.offer(eraseStep);
               fotaRelayManager.stageQueue.offer(partition769a);
               fotaRelayManager.stageQueue.offer(partition769b);
               fotaRelayManager.stageQueue.offer(partition784);
               fotaRelayManager.stageQueue.offer(commitStep);
               fotaRelayManager.stageQueue.offer(writeState0);
               fotaRelayManager.stageQueue.offer(partition785a);
               fotaRelayManager.stageQueue.offer(writeState1);
               fotaRelayManager.stageQueue.offer(partition785b);
               fotaRelayManager.stageQueue.offer(step9);
               fotaRelayManager.startPollStageQueue();
               return;
            }
            DeviceRole2 defaultRole = FotaRelayManager.currentChannel;
            lorvevelLogger.d("AirohaFotaMgr1568Relay", "state = Both mFilePath and mBinayFile are null!");
         }

         // Same ordering as case 3: the ping timer starts, then every non-null listener gets 100
         // for the partner, and only after that pass is onTransferCompleted sent.
         if (FotaState.TwsCommit == fotaState) {
            fotaRelayManager.startPingTimerTask();
            for (FotaEventHandler adapter : (List<FotaEventHandler>) adapters) {
               if (adapter != null) {
                  adapter.onProgress(100, DeviceRole2.PARTNER);
               }
            }

            for (FotaEventHandler adapter : (List<FotaEventHandler>) adapters) {
               if (adapter != null) {
                  adapter.onTransferCompleted();
               }
            }
         }

         // Unlike case 3, the relay role switch is not counted and queues no stage. It stops the
         // ping timer, clears the queue and starts a relay task.
         if (FotaState.RoleSwitch == fotaState) {
            lorvevelLogger.d("AirohaFotaMgr1568Relay", "function = doRoleSwitch(): don't need RHO, continue to relay fota");
            fotaRelayManager.stopPingTimerTask();
            fotaRelayManager.renewStageQueue();
            // RelayTask runs on a new thread, so run() returns at once without waiting for the
            // relay to finish.
            Thread relayThread = new Thread(new RelayTask(fotaRelayManager, 1));
            relayThread.start();
         }
         break;
      }
      // Notifies the target of each item in arg.
      case 5: {
         ListenerNotification processor = (ListenerNotification) this.target;
         ArrayList providerManagers = (ArrayList) this.arg;
         // A null or empty list does nothing. The copy keeps the loop's size fixed if the list
         // changes during notifyListener.
         if (providerManagers != null && !providerManagers.isEmpty()) {
            ArrayList listCopy = new ArrayList(providerManagers);
            int size = listCopy.size();

            while (i < size) {
               Object item = listCopy.get(i);
               i++;
               processor.notifyListener(item);
            }
         }
         break;
      }
      // Fires when a sent packet got no reply in time. It either resends the packet or gives up
      // and fails it.
      case 6: {
         DataPacket dataPacket = (DataPacket) this.arg;
         Ab155xDeviceControl command = dataPacket.command;
         DataProcessor dataProcessor = (DataProcessor) this.target;
         AudioLogger.log(4, dataProcessor.tag, "send data timeout  --> opCode : " + command.opCode + ", sn : " + command.opCodeSn + ", resend Count : " + dataPacket.resendCount);
         int resendCount = dataPacket.resendCount;
         // Resends while the count is below 3. Counts 0, 1 and 2 each lead to a resend, so the
         // fourth timeout, at count 3, fails the packet; that is four sends at most.
         if (resendCount < 3) {
            dataPacket.resendCount = resendCount + 1;
            // The packet is removed from pendingPackets in both branches, before it is resent or
            // failed.
            dataProcessor.pendingPackets.remove(dataPacket);
            dataProcessor.send(dataPacket);
         } else {
            dataProcessor.pendingPackets.remove(dataPacket);
            // On the final timeout, searchState is told the request id and command first, then the
            // packet is failed with the message built from code 12295.
            dataProcessor.searchState.onTimeout(dataPacket.requestId, dataPacket.command);
            dataProcessor.fail(dataPacket, MessageFactory.fromCode(12295));
         }
         break;
      }
      // Cases 7 to 11 share one pattern: the dispatcher's list is copied, and the event or command
      // calls dispatchTo for each listener. The list is not null-checked here, so it must exist.
      case 7: {
         ProfileEventDispatcher dispatcher = (ProfileEventDispatcher) this.target;
         ProfileEvent event = (ProfileEvent) this.arg;
         ArrayList listeners = dispatcher.events;
         if (!listeners.isEmpty()) {
            ArrayList listCopy = new ArrayList(listeners);
            int size = listCopy.size();

            while (i < size) {
               Object item = listCopy.get(i);
               i++;
               event.dispatchTo((ProfileCallback) item);
            }
         }
         break;
      }
      // GATT variant of the fan-out. A list element that is not a GattCallback throws
      // ClassCastException, and the remaining listeners then get nothing.
      case 8: {
         GattCallbackDispatcher dispatcher = (GattCallbackDispatcher) this.target;
         GattEvent event = (GattEvent) this.arg;
         ArrayList listeners = dispatcher.events;
         if (!listeners.isEmpty()) {
            ArrayList listCopy = new ArrayList(listeners);
            int size = listCopy.size();

            while (i < size) {
               Object item = listCopy.get(i);
               i++;
               event.dispatchTo((GattCallback) item);
            }
         }
         break;
      }
      // Audio variant of the fan-out. Entries are cast to AudioCallback.
      case 9: {
         AudioEventDispatcher dispatcher = (AudioEventDispatcher) this.target;
         AudioEvent event = (AudioEvent) this.arg;
         ArrayList listeners = dispatcher.events;
         if (!listeners.isEmpty()) {
            ArrayList listCopy = new ArrayList(listeners);
            int size = listCopy.size();

            while (i < size) {
               Object item = listCopy.get(i);
               i++;
               event.dispatchTo((AudioCallback) item);
            }
         }
         break;
      }
      // Connection variant of the fan-out. The ProfileAction is applied to each ConnectCallback in
      // the snapshot.
      case 10: {
         ProfileDispatcher dispatcher = (ProfileDispatcher) this.target;
         ProfileAction action = (ProfileAction) this.arg;
         ArrayList listeners = dispatcher.events;
         if (!listeners.isEmpty()) {
            ArrayList listCopy = new ArrayList(listeners);
            int size = listCopy.size();

            while (i < size) {
               Object item = listCopy.get(i);
               i++;
               action.dispatchTo((ConnectCallback) item);
            }
         }
         break;
      }
      // LE Audio variant of the fan-out. This dispatcher keeps its list in commands, not events.
      case 11: {
         LeAudioDispatcher dispatcher = (LeAudioDispatcher) this.target;
         LeAudioCommand command = (LeAudioCommand) this.arg;
         ArrayList listeners = dispatcher.commands;
         if (!listeners.isEmpty()) {
            ArrayList listCopy = new ArrayList(listeners);
            int size = listCopy.size();

            while (i < size) {
               Object item = listCopy.get(i);
               i++;
               command.dispatchTo((LeAudioCallback) item);
            }
         }
         break;
      }
      // Resumes the continuation in target with Unit, undispatched, on the dispatcher in arg. Case
      // 15 does the same with the two slots swapped.
      case 12:
         ((CancellableContinuation) this.target).resumeUndispatched((CoroutineDispatcher) this.arg, Unit.INSTANCE);
         break;
      // Handles FOTA stage events for app.fota.FotaManager: start, TWS commit and role switch, as
      // an else-if chain.
      case 13: {
         app.fota.state.FotaStage startFota = app.fota.state.FotaStage.StartFota;
         app.fota.state.FotaStage subFotaState = (app.fota.state.FotaStage) this.arg;
         if (startFota == subFotaState) {
            LorvevelLogger lorvevelLogger = ((app.fota.FotaManager) this.target).logger;
            LogHelper.appendAndLog(new StringBuilder("mIsAgentRightSide = "), ((app.fota.FotaManager) this.target).isAgentRightSide, lorvevelLogger, "LorvevelFotaMgrEx");
            app.fota.FotaManager fotaManager = (app.fota.FotaManager) this.target;
            String binaryPath = fotaManager.rightBinFilePath;
            // Both the right and the left binary path must be set. If either is null, the code
            // drops to the error log below.
            if (binaryPath != null) {
               String binaryFile = fotaManager.leftBinFilePath;
               if (binaryFile != null) {
                  // The agent's side goes first. If the agent is the right side, startDualFota
                  // gets (right, left); otherwise it gets (left, right).
                  if (fotaManager.isAgentRightSide) {
                     fotaManager.startDualFota(binaryPath, binaryFile, fotaManager.fotaSettings);
                     return;
                  }
                  fotaManager.startDualFota(binaryFile, binaryPath, fotaManager.fotaSettings);
                  return;
               }
            }

            // Logged when either path is null; no FOTA is started.
            fotaManager.logger.d("LorvevelFotaMgrEx", "Error: both FilePath and BinayFile are null");
         } else if (app.fota.state.FotaStage.TwsCommit == subFotaState) {
            ((app.fota.FotaManager) this.target).exListenerManager.notifyFotaProgressChanged(100, DeviceRole2.PARTNER);
            ((app.fota.FotaManager) this.target).exListenerManager.notifyTransferCompleted();
         } else if (app.fota.state.FotaStage.RoleSwitch == subFotaState) {
            // Stops the current activity before switching: it clears the flags, cancels the timers
            // and empties the command queue, then counts the switch.
            app.fota.FotaManager fotaManager2 = (app.fota.FotaManager) this.target;

            fotaManager2.fotaActive = false;
            fotaManager2.isDoingCommit = false;
            fotaManager2.rolePending = true;
            fotaManager2.cancelTimers();
            fotaManager2.resetQueue();
            fotaManager2.roleSwitchCount++;
            // Same limit as case 3: the fourth switch sets the count to 4 and exceeds 3. It clears
            // rolePending and isActive, and reports RHO_FAIL with CommandType.None.
            if (fotaManager2.roleSwitchCount > 3) {
               fotaManager2.logger.e("LorvevelRaceFotaMgr", "RHO more than 3 times");
               fotaManager2.rolePending = false;
               fotaManager2.isActive = false;
               fotaManager2.listenerManager.notifyError(CommandType.None, ErrorCode.RHO_FAIL);
            } else {
               ConcurrentLinkedQueue queue3 = fotaManager2.commandQueue;
               // A FotaStateCommand 8 is tagged as RoleSwitch with id 3287, response type 0x5D and
               // a 15000 ms timeout. It is queued and executeNext() is called.
               BaseCommand fotaStateCommand = new FotaStateCommand(fotaManager2, 8, false);
               fotaStateCommand.tag = "29_RoleSwitch";
               fotaStateCommand.commandId = 3287;
               fotaStateCommand.respType = 0x5D;
               fotaStateCommand.commandType = CommandType.RoleSwitch;
               fotaStateCommand.timeout = 15000;
               queue3.offer(fotaStateCommand);
               fotaManager2.executeNext();
               // The local role is flipped after the command is queued. AGENT becomes PARTNER, and
               // any other value, including null, becomes AGENT.
               DeviceRole2 currentRole = fotaManager2.currentRole;
               DeviceRole2 agentRole = DeviceRole2.AGENT;

               if (currentRole == agentRole) {
                  fotaManager2.currentRole = DeviceRole2.PARTNER;
               } else {
                  fotaManager2.currentRole = agentRole;
               }
            }
         }
         break;
      }
      // Passes each adapter in a snapshot of arg to the dispatcher. A null or empty list does
      // nothing.
      case 14: {
         List listAdapters = (List) this.arg;
         BtEventDispatcher adapter = (BtEventDispatcher) this.target;
         if (listAdapters != null && !listAdapters.isEmpty()) {
            ArrayList listCopy = new ArrayList(listAdapters);
            int size = listCopy.size();

            while (i < size) {
               Object item = listCopy.get(i);
               i++;
               adapter.dispatch((BtCallbackAdapter) item);
            }
         }
         break;
      }
      // Same resume as case 12, but the continuation is in arg and the dispatcher in target.
      case 15:
         ((CancellableContinuation) this.arg).resumeUndispatched((CoroutineDispatcher) this.target, Unit.INSTANCE);
         break;
      // Opens an overflow popup that was posted earlier. It first refreshes the toolbar's provider
      // hosts, then shows the popup and records it on the presenter.
      case 16: {
         OverflowMenuPopup popup = (OverflowMenuPopup) this.arg;
         OverflowMenuPresenter presenter = (OverflowMenuPresenter) this.target;
         // Each link of this chain may be null, and any null skips the refresh without stopping
         // the show step below.
         MenuModel menu = presenter.menu;
         if (menu != null) {
            CommandSender menuCallback = menu.callback;
            if (menuCallback != null) {
               PluginCallbacks callback = ((ActionMenuView) menuCallback.target).y;
               if (callback != null) {
                  Toolbar toolbar = (Toolbar) callback.owner;
                  OverflowMenuPresenter toolbarPresenter = (OverflowMenuPresenter) toolbar.mMenuView.mPresenter;
                  PopupHelper overflowPopup;
                  // The refresh runs only when the toolbar's own overflow popup is absent or not
                  // showing.
                  if (toolbarPresenter == null || (overflowPopup = toolbarPresenter.overflowPopup) == null || !overflowPopup.isShowing()) {
                     for (Ab1568RelayFotaControl control : toolbar.L.providers) {
                        control.host.refresh();
                     }
                  }
               }
            }
         }

         // The popup is shown only while the menu view is attached to a window, meaning it has a
         // window token. A detached view skips showing and recording.
         View menuView = presenter.menuView;
         if (menuView != null && menuView.getWindowToken() != null) {
            if (!popup.isShowing()) {
               // A popup with no anchor view is neither shown nor recorded as the presenter's
               // overflow popup.
               if (popup.anchorView != null) {
                  popup.show(0, 0, false, false);
                  presenter.overflowPopup = popup;
               }
            } else {
               // A popup that is already showing is just recorded, without calling show again.
               presenter.overflowPopup = popup;
            }
         }

         // Cleared on every path, so a new open runnable can be posted later.
         presenter.postedOpenRunnable = null;
         break;
      }
      // Passes the auth instance in target to the listener's one-letter method.
      case 17:
         ((s0_2) this.arg).a((FirebaseAuth) this.target);
         break;
      // Delivers the VerificationException held in target to the callbacks held in arg.
      case 18:
         ((VerificationCallbacks) this.arg).onVerificationFailed((VerificationException) this.target);
         break;
      // Same as case 17, for the other listener type.
      case 19:
         ((a_2) this.arg).a((FirebaseAuth) this.target);
         break;
      // Calls the Invocation on each callback in arg.
      case 20: {
         List callbacks = (List) this.arg;
         Invocation invocation = (Invocation) this.target;
         // A null invocation or an empty list does nothing. The callback list itself must not be
         // null, and it is copied before iterating.
         if (invocation != null && !callbacks.isEmpty()) {
            for (Object callbackItem : new ArrayList(callbacks)) {
               invocation.invoke(callbackItem);
            }
         }
         break;
      }
      // Looks up the FirebaseAuth instance for the app name stored by the kind 21 constructor.
      case 21: {
         FirebaseAuth auth = FirebaseAuth.getInstance(FirebaseAppInstance.forName((String) this.arg));

         AuthUser firebaseUser = auth.f;
         // With no value in the user field, nothing is started or logged.
         if (firebaseUser != null) {
            Task refreshTask = auth.i(firebaseUser, true);
            TokenRefresher.logger.log("Token refreshing started");

            // The failure handler is built with this worker, so it can reach the app name held in
            // arg.
            TaskFailureHandler failureHandler = new TaskFailureHandler(this);
            refreshTask.addOnFailureListener(failureHandler);
         }
         break;
      }
      // Runs tasks for a BoundedDispatcher. A task that throws is passed to
      // handleCoroutineException with an empty context, and the loop goes on.
      case 22: {
         BoundedDispatcher owner = (BoundedDispatcher) this.target;
         CoroutineDispatcher dispatcher = owner.dispatcher;

         // Runs up to 16 tasks in a row, then yields back to the dispatcher if it asks for it.
         do {
            // The first pass runs the task the worker was dispatched with; later passes run the
            // tasks fetched into arg below.
            try {
               ((Runnable) this.arg).run();
            } catch (Throwable t) {
               CoroutineExceptionHandlerKt.handleCoroutineException(EmptyCoroutineContext.INSTANCE, t);
            }

            // A null next task means the owner's work is done and the batch ends. Otherwise the
            // next task is stored in arg before the loop condition is checked.
            Runnable next = owner.nextTask();
            if (next == null) {
               return;
            }
            this.arg = next;
         } while (++i < 16 || !dispatcher.isDispatchNeeded(owner));

         // Reached after at least 16 tasks when the dispatcher asks for a dispatch. arg already
         // holds the next task, so the re-dispatched worker runs it first. Trace: after the 16th
         // task ++i gives 16, so only isDispatchNeeded decides whether the batch continues.
         dispatcher.dispatch(owner, this);
         break;
      }
      // Plays the audio file whose path is in arg, replacing any existing player.
      case 23: {
         DeviceControlImpl deviceControlImpl = (DeviceControlImpl) this.target;
         try {
            // The old player is paused and stopped if it is playing, then released and cleared
            // before a new one is created.
            MediaPlayer player = deviceControlImpl.mediaPlayer;
            if (player != null) {
               if (player.isPlaying()) {
                  deviceControlImpl.mediaPlayer.pause();
                  deviceControlImpl.mediaPlayer.stop();
               }
               deviceControlImpl.mediaPlayer.release();
               deviceControlImpl.mediaPlayer = null;
            }
            // prepare() runs synchronously, so start() follows only after loading succeeds.
            deviceControlImpl.mediaPlayer = new MediaPlayer();
            deviceControlImpl.mediaPlayer.setDataSource((String) this.arg);
            deviceControlImpl.mediaPlayer.prepare();
            deviceControlImpl.mediaPlayer.start();
         } catch (Exception e) {
            // Any failure is logged, and the new player stays assigned in whatever state it
            // reached.
            deviceControlImpl.logger.e(e);
         }
         break;
      }
      // Runs drainQueue for the executor in target.
      case 24:
         try {
            this.drainQueue();
         } catch (Error e) {
            // An Error escaping a task resets the state to IDLE under the queue lock before it is
            // rethrown. Otherwise the state would stay RUNNING, and every later drainQueue would
            // return at once and leave queued tasks unrun.
            synchronized (((SequentialExecutor) this.target).queue) {
               ((SequentialExecutor) this.target).workerRunningState = WorkerRunningState.IDLE;
            }
            throw e;
         }
         break;
      // Starts a dual FOTA, or restores a new file system, for lorvevel.fota.FotaManager.
      case 25: {
         lorvevel.fota.FotaManager fotaManager = (lorvevel.fota.FotaManager) this.target;
         PooledCharBuffer fotaStateInfo = fotaManager.stateInfo;
         LorvevelLogger lorvevelLogger = fotaManager.logger;
         DualAction startFota = DualAction.StartFota;
         // Enters when arg is StartFota, or when the manager is already acting as
         // RestoreNewFileSystem whatever arg holds.
         if (startFota == (DualAction) this.arg || DualAction.RestoreNewFileSystem == fotaManager.dualAction) {
            lorvevelLogger.d("AirohaFotaMgrEx1562", "mIsAgentRightSide = " + fotaManager.isAudioChannelTwo);
            lorvevelLogger.d("AirohaFotaMgrEx1562", "mActingDualAction = " + fotaManager.dualAction);
            String agentFilePath = fotaManager.binFilePath;
            String binaryFile;
            // In the restore path, binFilePath is null, so fileSystemPath serves as both paths and
            // leftFilePath is cleared.
            if (agentFilePath == null && DualAction.RestoreNewFileSystem == fotaManager.dualAction) {
               fotaManager.leftFilePath = null;
               agentFilePath = fotaManager.fileSystemPath;
               binaryFile = agentFilePath;
            } else {
               // Outside the restore path, the action and the state buffer are set to StartFota,
               // and the left file is used as the second path.
               fotaManager.dualAction = startFota;
               fotaStateInfo.buffer = startFota;
               binaryFile = fotaManager.leftFilePath;
            }

            lorvevelLogger.d("AirohaFotaMgrEx1562", "filePath_R = " + agentFilePath);
            lorvevelLogger.d("AirohaFotaMgrEx1562", "filePath_L = " + binaryFile);
            // Because the else branch sets dualAction to StartFota, the restore-abort check below
            // can only match in the restore path, and only when fileSystemPath is null.
            if (agentFilePath == null || binaryFile == null) {
               lorvevelLogger.d("AirohaFotaMgrEx1562", "Error: FilePath is null");
               // Aborting a restore resets the action to UNKNOWN, clears the static restoreFlag
               // and tells the restore listener before breaking out of the switch.
               if (DualAction.RestoreNewFileSystem == fotaManager.dualAction && BaseTask.restoreFlag) {
                  fotaManager.dualAction = DualAction.UNKNOWN;
                  BaseTask.restoreFlag = false;
                  fotaManager.restoreListener.onRestoreAborted();
                  lorvevelLogger.d("AirohaFotaMgrEx1562", "mActingDualAction= " + fotaManager.dualAction);
               }
               break;
            }
            // The static restoreFlag is cleared before the start call.
            BaseTask.restoreFlag = false;
            // When isAudioChannelTwo is true, binFilePath goes first; otherwise leftFilePath goes
            // first, the same agent-first ordering as case 13.
            if (fotaManager.isAudioChannelTwo) {
               fotaManager.startDualFota2(agentFilePath, binaryFile, fotaStateInfo);
            } else {
               fotaManager.startDualFota2(binaryFile, agentFilePath, fotaStateInfo);
            }
         }
         break;
      }
      // Reports a disconnect of the device in arg to the listeners of the client's error reporter.
      case 26: {
         ListenerManager listenerManager = ((GattClient) this.target).errorReporter;
         String address = ((BluetoothDevice) this.arg).getAddress();
         // The map is iterated while holding the listener manager's monitor. The values are cast
         // to DisconnectState and each one gets the device address.
         synchronized (listenerManager) {
            for (Map.Entry entry : (Set<Map.Entry>) listenerManager.listeners.entrySet()) {
               ((DisconnectState) entry.getValue()).onDisconnected(address);
            }
         }
         break;
      }
      // Every kind not matched above ends here. arg is a device address and target an SppClient.
      default: {
         String profileTag = (String) this.arg;
         SppClient sppClient = (SppClient) this.target;
         try {
            // Looks up the device by the address in arg and asks the static A2DP proxy for its
            // connection state.
            BluetoothDevice device = sppClient.adapter.getRemoteDevice(profileTag);
            int connectionState = SppClient.a2dpProxy.getConnectionState(device);
            // State 2 is logged as CONNECTED and triggers onA2dpConnected(); any other state is
            // only logged with its number.
            if (connectionState == 2) {
               sppClient.logger.d("LorvevelSPP",
                     "state = A2DP profile of " + profileTag + ": CONNECTED");
               sppClient.onA2dpConnected();
            } else {
               sppClient.logger.d("LorvevelSPP",
                     "state = A2DP profile of " + profileTag + ": " + connectionState);
            }
            // Waits 100 ms before closing the proxy.
            Thread.sleep(100L);
            sppClient.logger.d("LorvevelSPP", "state = closeProfileProxy");
            // Closes the proxy for profile 2 and clears the static field, so later users must
            // obtain a new proxy.
            sppClient.adapter.closeProfileProxy(2, SppClient.a2dpProxy);
            SppClient.a2dpProxy = null;
         } catch (Exception exception) {
            sppClient.logger.e(exception);
         }
         break;
      }
      }
   }

   /**
    * Gives a descriptive string only for the executor worker; every other kind uses
    * Object.toString().
    */
   @Override
   public String toString() {
      // For kind 24, the result reflects arg as drainQueue maintains it: it shows the task while
      // one runs, and the executor's worker state otherwise.
      switch (this.kind) {
      case 24:
         Runnable running = (Runnable) this.arg;
         StringBuilder builder;
         // arg is non-null only while drainQueue is running a task, because it clears arg after
         // each one.
         if (running != null) {
            builder = new StringBuilder();
            builder.append("SequentialExecutorWorker{running=");
            builder.append(running);
            builder.append("}");
            return builder.toString();
         }

         // Between tasks, or before the first poll, it reports the executor's workerRunningState.
         builder = new StringBuilder();
         builder.append("SequentialExecutorWorker{state=");
         builder.append(((SequentialExecutor) this.target).workerRunningState);
         builder.append("}");
         return builder.toString();
      default:
         return super.toString();
      }
   }
}
