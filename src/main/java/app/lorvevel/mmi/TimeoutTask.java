/*
 * Timer task that runs one of eleven timeout reactions, chosen by kind, against a target whose
 * type must match that kind. Most branches follow one pattern for a request pipeline. They reset
 * the response timeout to 2000 ms, take the stage lock at once or within 5 s, clear the pending
 * response timer and offer the current stage a retry. If the stage declines, they clear the
 * pending queue, drop the stage, cancel transmission, and tell listeners either that the run
 * stopped or that a response timed out. The other kinds post work to the main thread, notify a tx
 * scheduler's listeners and advance it, signal a state machine, or call a device control's LE
 * Audio group method.
 */
package app.lorvevel.mmi;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.lifecycle.g0_2;

import com.lorvevel.liblogger.LorvevelLogger;

import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import anc.EarCanalListener;
import anc.EnvironmentDetectionManager;
import ancstage.AncStage;
import anctrigger.AncUserTriggerStateMachine;
import anctrigger.StateStack;
import app.lorvevel.control.Ab1568DeviceControl;
import app.lorvevel.control.DeviceControlImpl;
import app.audio.AudioDeviceSearchPresenter;
import app.callback.MmiManager;
import app.callback.ResponseCallback;
import app.host.AbstractHost;
import app.host.GeneralHost;
import app.host.HostDataListener;
import app.host.TxPacket;
import app.host.TxScheduler;
import app.keymap.BaseRequest;
import app.protocol3.ProtocolCallbacks;
import app.runner.DispatchRunnable;
import app.bis.BisCommand;
import mmi.stage.MmiCommand;
import mmistage.MmiStage;
import app.lorvevel.peq.LorvevelPeqSettings;
import app.lorvevel.peqdata.PeqState;
import peq.stage.PeqStage;

public final class TimeoutTask extends TimerTask {
   /**
    * 0 executor, 1 state machine, 2, 3 and 9 MmiManager variants, 4 presenter, 5 PEQ settings, 6
    * tx scheduler, 7 and 8 device controls, and any other value the environment detection manager.
    */
   public final int kind;
   public final Object target;

   /**
    * kind is not checked here. A target of the wrong type fails with ClassCastException only when
    * the timer fires.
    */
   public TimeoutTask(Object target, int kind) {
      this.kind = kind;
      this.target = target;
   }

   /**
    * Kind 3. Any stage in the shared manager's currentStage must be a BaseRequest, or the cast
    * throws into the catch below.
    */
   private final void handle158xTimeout() {
      MmiManager manager = (MmiManager) this.target;
      manager.logger.d("AirohaMmiMgr158x", "RspTimeoutTask()");
      // The timeout is reset before locking, so the reset happens even when the lock is never
      // obtained.
      manager.rspTimeoutMs = 2000;

      boolean locked = false;
      try {
         // tryLock() takes a free lock at once, even if other threads are waiting; otherwise this
         // thread waits up to 5000 ms. If both attempts fail, the timeout is dropped with no
         // further action, and an interrupt during the wait goes to the catch. The locked flag
         // keeps finally from releasing a lock that was never taken.
         locked = manager.stageLock.tryLock() || manager.stageLock.tryLock(5000L, TimeUnit.MILLISECONDS);
         if (locked) {
            manager.rspTimer = null;
            BaseRequest request = (BaseRequest) manager.currentStage;
            if (request != null) {
               String stageName = request.name;
               manager.logger.d("AirohaMmiMgr158x", stageName + ": RspTimeoutTask");
               // If doRetry() returns true, the stage stays in place; only false tears the request
               // down.
               if (!((BaseRequest) manager.currentStage).doRetry()) {
                  // The queue is cleared under the manager's own monitor as well as the stage
                  // lock.
                  synchronized (manager) {
                     ConcurrentLinkedQueue queue = manager.stageQueue;
                     if (queue != null) {
                        queue.clear();
                     }
                  }

                  manager.currentStage = null;
                  manager.connection.cancelTx("AirohaMMI158x");
                  // busy decides the report: a busy manager gets onStopped2 with the stage name,
                  // otherwise the hub gets onResponseTimeout2.
                  if (manager.busy) {
                     manager.logger.d("AirohaMmiMgr158x", "doRetry() return false, stop");
                     manager.logger.d("AirohaMmiMgr158x", "gLorvevelMmiListenerMgr.onStopped()");
                     ((ListenerManager) manager.listenerHub).onStopped2(stageName);
                  } else {
                     manager.logger.d("AirohaMmiMgr158x", "gLorvevelMmiListenerMgr.onResponseTimeout()");
                     ((ListenerManager) manager.listenerHub).onResponseTimeout2();
                  }
               }
            } else {
               // With no current stage, state is cleared and transmission cancelled, but no
               // listener is told.
               manager.currentStage = null;
               manager.connection.cancelTx("AirohaMMI158x");
            }
         }
      } catch (Exception e) {
         manager.logger.e(e);
      } finally {
         if (locked) {
            manager.stageLock.unlock();
         }
      }
   }

   /**
    * Kind 6. The packet is read before it is cleared, so listeners receive the packet that timed
    * out.
    */
   private final void handleTxTimeout() {
      ((TxScheduler) this.target).logger.d("LorvevelTxScheduler", "state = TimeoutTask()");
      TxScheduler scheduler = (TxScheduler) this.target;
      g0_2 timeoutHandler = scheduler.timeoutHandler;
      TxPacket packet = scheduler.currentPacket;
      ((AbstractHost) timeoutHandler.b).logger.d("AbstractHost", "function = onScheduleTimeout");
      ListenerManager listenerMgr = ((AbstractHost) timeoutHandler.b).dataListeners;
      listenerMgr.logger.d("HostDataListenerMgr", "function = onHostScheduleTimeout()");
      // Listeners are called while the listener manager's monitor is held, so they run one after
      // another on the timer thread.
      synchronized (listenerMgr) {
         for (Map.Entry entry : (Set<Map.Entry>) listenerMgr.listeners.entrySet()) {
            ((HostDataListener) entry.getValue()).onHostScheduleTimeout(packet);
         }
      }

      TxScheduler current;
      // currentPacket is cleared under the scheduler's lock, but dispatchNext runs after that lock
      // is released.
      synchronized (((TxScheduler) this.target).lock) {
         current = (TxScheduler) this.target;
         current.currentPacket = null;
      }

      current.dispatchNext();
   }

   /**
    * Kind 9. This follows the kind-3 sequence but also takes the stage's stopOnTimeout flag into
    * account.
    */
   private final void handleMmiTimeout() {
      MmiManager manager = (MmiManager) this.target;
      manager.logger.d("LorvevelMmiMgr", "RspTimeoutTask()");
      manager.rspTimeoutMs = 2000;

      boolean locked = false;
      try {
         locked = manager.stageLock.tryLock() || manager.stageLock.tryLock(5000L, TimeUnit.MILLISECONDS);
         if (locked) {
            manager.rspTimer = null;
            MmiCommand command = (MmiCommand) manager.currentStage;
            if (command != null) {
               String stageName = command.name;
               manager.logger.d("LorvevelMmiMgr", stageName + ": RspTimeoutTask");
               if (!((MmiCommand) manager.currentStage).doRetry()) {
                  synchronized (manager) {
                     ConcurrentLinkedQueue queue = manager.stageQueue;
                     if (queue != null) {
                        queue.clear();
                     }
                  }

                  // The stage's flags are read before currentStage is set to null.
                  MmiCommand current = (MmiCommand) manager.currentStage;
                  boolean stopOnTimeout = current.stopOnTimeout;
                  boolean isRelay = current.relay;
                  manager.currentStage = null;
                  manager.connection.cancelTx("LorvevelMMI");
                  // Per-listener onResponseTimeout happens only when the stage lacks stopOnTimeout
                  // and the manager is idle. For example, stopOnTimeout=false with busy=true, or
                  // stopOnTimeout=true with busy=false, both lead to onStopped2 instead.
                  if (!stopOnTimeout && !manager.busy) {
                     manager.logger.d("LorvevelMmiMgr", "gLorvevelMmiListenerMgr.onResponseTimeout()");
                     for (ProtocolCallbacks callbacks : (Collection<ProtocolCallbacks>) ((ListenerManager) manager.listenerHub).listeners.values()) {
                        if (callbacks != null) {
                           callbacks.onResponseTimeout();
                        }
                     }
                  } else {
                     manager.logger.d("LorvevelMmiMgr", "doRetry() return false, stop");
                     manager.logger.d("LorvevelMmiMgr", "gLorvevelMmiListenerMgr.onStopped()");
                     ((ListenerManager) manager.listenerHub).onStopped2(stageName);
                  }
               }
            } else {
               manager.currentStage = null;
               manager.connection.cancelTx("LorvevelMMI");
            }
         }
      } catch (Exception e) {
         manager.logger.e(e);
      } finally {
         if (locked) {
            manager.stageLock.unlock();
         }
      }
   }

   @Override
   public final void run() {
      switch (this.kind) {
         // Unlike the locked variants, this runs under the queue's monitor. Listeners get
         // onResponseTimeout2 and transmission is cancelled before the retry decision, whatever
         // that decision is.
         case 0: {
            ((MmiCommandExecutor) this.target).logger.d("LorvevelMmiMgr", "RspTimeoutTask()");
            MmiCommandExecutor executor = (MmiCommandExecutor) this.target;
            executor.timeoutMs = 2000;
            ConcurrentLinkedQueue queue = executor.queue;
            synchronized (queue) {
               executor.listenerManager.onResponseTimeout2();
               executor.host.cancelTx("LorvevelMMI");
               executor.rspTimer = null;
               MmiStage stage = executor.currentStage;
               if (stage != null) {
                  String stageName = stage.name;
                  executor.logger.d("LorvevelMmiMgr", stageName + ": RspTimeoutTask");
                  // If doRetry() is false but neither stopOnTimeout nor busy is set, the stage and
                  // queue are left unchanged.
                  if (executor.currentStage.doRetry()) {
                     executor.logger.d("LorvevelMmiMgr", "doRetry() return true");
                  } else if (executor.currentStage.stopOnTimeout || executor.busy) {
                     executor.logger.d("LorvevelMmiMgr", "doRetry() return false, stop");
                     // This takes the executor's monitor while the queue's monitor is held, so the
                     // locks are taken in the order queue first, then executor.
                     synchronized (executor) {
                        ConcurrentLinkedQueue pending = executor.queue;
                        if (pending != null) {
                           pending.clear();
                        }
                     }

                     executor.currentStage = null;
                     executor.listenerManager.onStopped2(stageName);
                  }
               }
            }
            break;
         }
         case 1: {
            AncUserTriggerStateMachine machine = (AncUserTriggerStateMachine) this.target;
            LorvevelLogger logger = machine.logger;
            StateStack stack = machine.stateStack;
            // The log names the state on top of the stack, or prints null when there is no stack.
            logger.d("AncUserTriggerStateMachine", (stack == null ? null : stack.entries[stack.topIndex].state.getName()) + ": ERROR_TIMEOUT");

            try {
               // The timer reference is cleared and timedOut is set before message 32 is
               // delivered. Exceptions during delivery are only logged.
               machine.timeoutTimer = null;
               machine.timedOut = true;
               Message message = new Message();
               message.what = 32;
               machine.deliverMessage(message);
            } catch (Exception e) {
               logger.e(e);
            }
            break;
         }
         // Same sequence as kind 3, except that when the retry is declined and the manager is
         // idle, each non-null listener gets onResponseTimeout directly.
         case 2: {
            MmiManager manager = (MmiManager) this.target;
            manager.logger.d("AirohaMmiMgr1568", "RspTimeoutTask()");
            manager.rspTimeoutMs = 2000;

            boolean locked = false;
            try {
               locked = manager.stageLock.tryLock() || manager.stageLock.tryLock(5000L, TimeUnit.MILLISECONDS);
               if (locked) {
                  manager.rspTimer = null;
                  BisCommand command = (BisCommand) manager.currentStage;
                  if (command != null) {
                     String stageName = command.name;
                     manager.logger.d("AirohaMmiMgr1568", stageName + ": RspTimeoutTask");
                     if (!((BisCommand) manager.currentStage).doRetry()) {
                        synchronized (manager) {
                           ConcurrentLinkedQueue queue = manager.stageQueue;
                           if (queue != null) {
                              queue.clear();
                           }
                        }

                        manager.currentStage = null;
                        manager.connection.cancelTx("AirohaMMI1568");
                        if (manager.busy) {
                           manager.logger.d("AirohaMmiMgr1568", "doRetry() return false, stop");
                           manager.logger.d("AirohaMmiMgr1568", "gLorvevelMmiListenerMgr.onStopped()");
                           ((ListenerManager) manager.listenerHub).onStopped2(stageName);
                        } else {
                           manager.logger.d("AirohaMmiMgr1568", "gLorvevelMmiListenerMgr.onResponseTimeout()");
                           for (ResponseCallback callback : (Collection<ResponseCallback>) ((ListenerManager) manager.listenerHub).listeners.values()) {
                              if (callback != null) {
                                 callback.onResponseTimeout();
                              }
                           }
                        }
                     }
                  } else {
                     manager.currentStage = null;
                     manager.connection.cancelTx("AirohaMMI1568");
                  }
               }
            } catch (Exception e) {
               manager.logger.e(e);
            } finally {
               if (locked) {
                  manager.stageLock.unlock();
               }
            }
            break;
         }
         case 3:
            handle158xTimeout();
            break;
         // A TimerTask runs on the Timer's background thread, so the presenter's work,
         // DispatchRunnable with code 9, is posted to the main looper.
         case 4: {
            Handler handler = new Handler(Looper.getMainLooper());
            AudioDeviceSearchPresenter presenter = (AudioDeviceSearchPresenter) this.target;
            handler.post(new DispatchRunnable(presenter, 9));
            break;
         }
         // This PEQ variant neither resets a timeout value nor clears a queue.
         case 5: {
            LorvevelPeqSettings peqManager = (LorvevelPeqSettings) this.target;
            LorvevelLogger logger = peqManager.logger;
            AbstractHost host = peqManager.host;
            LorvevelLogger stageLogger = peqManager.logger;
            PeqState peqState = peqManager.peqState;
            ReentrantLock lock = peqManager.lock;
            logger.d("LorvevelPeqMgr", "RspTimeoutTask()");

            try {
               // Without a locked flag, finally relies on isHeldByCurrentThread(), so a failed
               // lock wait skips the unlock.
               if (lock.tryLock() || lock.tryLock(5000L, TimeUnit.MILLISECONDS)) {
                  peqManager.rspTimer = null;
                  PeqStage stage = peqState.currentStage;
                  if (stage != null) {
                     // When the retry is declined, the pending request, the stage and the PEQ
                     // state are all reset, transmission is cancelled, and the listener manager
                     // gets notifyTextEvent with the stage name. The stage name is logged only on
                     // this path.
                     if (!stage.doRetry()) {
                        String stageName = peqState.currentStage.stageName;
                        stageLogger.d("LorvevelPeqMgr", stageName + ": RspTimeoutTask");
                        peqManager.pendingRequest = null;
                        peqState.currentStage = null;
                        peqState.reset();
                        host.cancelTx("LorvevelPEQ");
                        peqManager.listenerManager.notifyTextEvent(stageName);
                     }
                  } else {
                     // With no stage, only transmission is cancelled.
                     host.cancelTx("LorvevelPEQ");
                  }
               }
            } catch (Exception e) {
               stageLogger.e(e);
            } finally {
               if (lock.isHeldByCurrentThread()) {
                  lock.unlock();
               }
            }
            break;
         }
         case 6:
            handleTxTimeout();
            break;
         // Kinds 7 and 8 just forward to the target, with no lock or logging here.
         case 7:
            ((Ab1568DeviceControl) this.target).flushLeAudioGroup();
            break;
         case 8:
            ((DeviceControlImpl) this.target).sendLeAudioGroupResult();
            break;
         case 9:
            handleMmiTimeout();
            break;
         // Every kind not listed above, including negative values and values over 9, lands here.
         // It follows the kind-3 sequence, except that an idle manager's listeners each get
         // onResponseTimeout.
         default: {
            EnvironmentDetectionManager manager = (EnvironmentDetectionManager) this.target;
            manager.logger.d("LorvevelAncMgr", "RspTimeoutTask()");
            manager.rspTimeoutMs = 2000;

            boolean locked = false;
            try {
               locked = manager.stageLock.tryLock() || manager.stageLock.tryLock(5000L, TimeUnit.MILLISECONDS);
               if (locked) {
                  manager.rspTimer = null;
                  AncStage stage = manager.currentStage;
                  if (stage != null) {
                     String stageName = stage.name;
                     manager.logger.d("LorvevelAncMgr", stageName + ": RspTimeoutTask");
                     if (!manager.currentStage.doRetry()) {
                        synchronized (manager) {
                           ConcurrentLinkedQueue queue = manager.stageQueue;
                           if (queue != null) {
                              queue.clear();
                           }
                        }

                        manager.currentStage = null;
                        manager.host.cancelTx("LorvevelANC");
                        // A busy manager reports onStopped2 with the stage name instead of a
                        // response timeout.
                        if (manager.busy) {
                           manager.logger.d("LorvevelAncMgr", "doRetry() return false, stop");
                           manager.logger.d("LorvevelAncMgr", "gLorvevelAncListenerMgr.onStopped()");
                           manager.listenerMgr.onStopped2(stageName);
                        } else {
                           manager.logger.d("LorvevelAncMgr", "gLorvevelAncListenerMgr.onResponseTimeout()");
                           for (EarCanalListener listener : (Collection<EarCanalListener>) manager.listenerMgr.listeners.values()) {
                              if (listener != null) {
                                 listener.onResponseTimeout();
                              }
                           }
                        }
                     }
                  } else {
                     // With no current stage, only the stage is cleared and transmission
                     // cancelled.
                     manager.currentStage = null;
                     manager.host.cancelTx("LorvevelANC");
                  }
               }
            } catch (Exception e) {
               manager.logger.e(e);
            } finally {
               if (locked) {
                  manager.stageLock.unlock();
               }
            }
            break;
         }
      }
   }
}
