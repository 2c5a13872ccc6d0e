/*
 * Runs one of six background loops on a thread, chosen by kind and owner. Kinds 0 to 3 are
 * long-packet timers: they poll in small sleeps, request more packets when the current stage or
 * command has free slots, and otherwise schedule a retry on their manager. Kind 4 drains a shared
 * transmit buffer through a transport parser and delivers each parsed packet. Any other kind reads
 * from an SPP socket. The volatile stopped flag is the state shared with other threads, and
 * interrupt sets or clears it per kind.
 */
package fota;

import com.lorvevel.liblogger.LorvevelLogger;
import command.BaseCommand;
import role.DeviceRole2;
import app.host.GeneralHost;
import java.io.IOException;
import log.LogUtil;
import app.lorvevel.mmi.SwitchRunnable;
import spp.SppClient;
import fota.stage.FotaStage;
import fota.stage.PacketSource;

public final class TaskThread extends Thread {
    /**
     * Selects both the loop that run executes and what interrupt does; owner is cast to the type
     * that matches kind, so a kind paired with another owner class fails with ClassCastException.
     */
    public final int kind;
    /**
     * Cast by kind to FotaManager, FotaRelayManager, Ab1562FotaControl, app.fota.FotaManager,
     * GeneralHost or SppClient.
     */
    public final Object owner;
    // For the long packet timers this flag means "stop"; for the Rx parsing and SPP threads it means "keep running".
    public volatile boolean stopped;

    /**
     * Kinds 0, 1 and 2 only raise the flag and do not interrupt the thread, so a timer notices the
     * flag after its current 2 ms sleep. Kind 3 also interrupts, which makes its sleep throw and
     * ends its loop through the catch. Kind 4 clears the flag, which is what ends the parsing
     * loops. Other kinds only interrupt the thread.
     */
    @Override
    public void interrupt() {
        switch (kind) {
            case 0: {
                FotaManager partner = (FotaManager) owner;
                LorvevelLogger logx = partner.mLogger;
                DeviceRole2 roleX = FotaManager.role;
                logx.d("AirohaFotaMgr1568", "timer = LongPacketTimer: interrupt()");
                stopped = true;
                break;
            }

            case 1: {
                FotaRelayManager partner = (FotaRelayManager) owner;
                LorvevelLogger logx = partner.logger;
                DeviceRole2 roleX = FotaRelayManager.currentChannel;
                logx.d("AirohaFotaMgr1568Relay", "timer = LongPacketTimer: interrupt()");
                stopped = true;
                break;
            }

            case 2: {
                Ab1562FotaControl partner = (Ab1562FotaControl) owner;
                LorvevelLogger logx = partner.logger;
                DeviceRole2 roleX = FotaManager.role;
                logx.d("LorvevelLeaFotaMgr", "timer = LongPacketTimer: interrupt()");
                stopped = true;
                break;
            }

            case 3: {
                app.fota.FotaManager partner = (app.fota.FotaManager) owner;
                LorvevelLogger logx = partner.logger;
                logx.d("LorvevelRaceFotaMgr", "LongPacketTimer: interrupt");
                stopped = true;
                super.interrupt();
                break;
            }

            case 4: {
                GeneralHost partner = (GeneralHost) owner;
                LorvevelLogger logx = partner.logger;
                String logTag = partner.tag;
                logx.d(logTag, "state = RxParsingThread: interrupt");
                // False stops the parser here, because its loops run while the flag is true.
                stopped = false;
                break;
            }

            default:
                super.interrupt();
                break;
        }
    }

    /**
     * Starts with stopped false, the state the timer kinds expect; the parsing and SPP loops would
     * exit at once if built this way.
     */
    public TaskThread(Object owner, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.stopped = false;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: { // LongPacketTimer
                // Thread.run does nothing here, since neither constructor passes a Runnable to
                // Thread.
                super.run();
                FotaManager partner = (FotaManager) this.owner;
                LorvevelLogger logx = partner.mLogger;
                DeviceRole2 roleX = FotaManager.role;
                String logTag = "AirohaFotaMgr1568";
                logx.d(logTag, "timer = LongPacketTimer: run()");

                // mWaitingTime grows by 2 per pass, roughly tracking elapsed ms; mLastCmdCount
                // stays 0 unless the interval is reached, and then it takes FotaStage.delayMs.
                int mWaitingTime = 0;
                int mLastCmdCount = 0;

                // Each pass sleeps 2 ms. It then returns without a retry on a stop, a disconnect
                // or a null stage, or it breaks to the retry decision below once the interval
                // elapses or the stage has no positive timeout.
                while (true) {
                    // This check also runs before the first sleep, so a timer stopped before it
                    // starts skips the retry and only logs stopped.
                    if (stopped) {
                        break;
                    }
                    try {
                        // An interrupted sleep is only logged; the flag is then checked as usual.
                        Thread.sleep(2L);
                    } catch (Exception e) {
                        LorvevelLogger logx2 = partner.mLogger;
                        logx2.e(e);
                    }
                    if (stopped) {
                        LorvevelLogger logx3 = partner.mLogger;
                        DeviceRole2 roleX2 = FotaManager.role;
                        logx3.d(logTag, "timer = LongPacketTimer: return");
                        return;
                    } else if (!partner.device.isOpened()) {
                        LorvevelLogger logx4 = partner.mLogger;
                        DeviceRole2 roleX3 = FotaManager.role;
                        logx4.d(logTag, "timer = LongPacketTimer: disconnected");
                        return;
                    } else {
                        PacketSource stageSource = partner.currentStage;
                        if (stageSource == null) {
                            LorvevelLogger logx5 = partner.mLogger;
                            DeviceRole2 roleX4 = FotaManager.role;
                            logx5.d(logTag, "timer = LongPacketTimer: mCurrentStage is null ");
                            return;
                        }
                        // The stage is read again on each pass, so a stage swapped in meanwhile is
                        // the one measured.
                        FotaStage fotaStage = (FotaStage) stageSource;
                        int waitingRespCount = fotaStage.waitingRespCount;
                        int respTimeoutMs = fotaStage.timeoutMs;
                        // A non-positive timeout breaks with mLastCmdCount still 0, and 0 >=
                        // timeout then picks the delayed-retry path below.
                        if (respTimeoutMs <= 0) {
                            break;
                        }
                        int longPacketInterval = FotaStage.delayMs;
                        if (mWaitingTime >= longPacketInterval) {
                            // Free slots are packetSize minus the responses still awaited. For
                            // example, packetSize 5 with 3 awaited gives 2, so the stage is asked
                            // to poll more commands if its queue is non-empty.
                            int nextPktCmdCount = partner.packetSize - waitingRespCount;
                            if (!fotaStage.cmdQueue.isEmpty() && nextPktCmdCount > 0) {
                                LorvevelLogger logx6 = partner.mLogger;
                                DeviceRole2 roleX5 = FotaManager.role;
                                LogUtil.logCount("timer = LongPacketTimer next_pkt_cmd_count is ", nextPktCmdCount, logx6, logTag);
                                ((FotaStage) partner.currentStage).requestPoll();
                                LorvevelLogger logx7 = partner.mLogger;
                                logx7.d(logTag, "LongPacketTimer: return");
                            }
                            // The loop ends here whether or not a poll was requested. For example,
                            // with delayMs 20 this happens after about ten 2 ms passes, and
                            // mLastCmdCount becomes 20.
                            mLastCmdCount = longPacketInterval;
                            break;
                        }
                        mWaitingTime += 2;
                    }
                }

                // A stop raised during the last pass skips scheduling. Otherwise delayMs is
                // compared with the stage timeout: delayMs 20 against timeout 10 posts a
                // SwitchRunnable of kind 10 to the manager's handler after 1000 ms, while against
                // timeout 500 it restarts the response timer instead.
                if (!stopped) {
                    LorvevelLogger logx8;
                    DeviceRole2 roleX6;
                    int respTimeoutMs2 = ((FotaStage) partner.currentStage).timeoutMs;
                    if (mLastCmdCount >= respTimeoutMs2) {
                        logx8 = partner.mLogger;
                        roleX6 = FotaManager.role;
                        logx8.d(logTag, "timer = LongPacketTimer: delay 1000 ms to retryAction");
                        partner.handler.postDelayed(new SwitchRunnable(this, 10), 1000L);
                    } else {
                        logx8 = partner.mLogger;
                        roleX6 = FotaManager.role;
                        logx8.d(logTag, "timer = LongPacketTimer: startRspTimer to retry");
                        partner.startRespTimer2();
                    }
                }
                LorvevelLogger logx12 = partner.mLogger;
                DeviceRole2 roleX10 = FotaManager.role;
                logx12.d(logTag, "timer = LongPacketTimer: stopped");
                return;
            }
            // Same timer as kind 0, but for FotaRelayManager. Free slots come from maxRetries,
            // and the retry goes through mainHandler or startRespTimer3.
            case 1: { // LongPacketTimer
                super.run();
                FotaRelayManager partner = (FotaRelayManager) this.owner;
                LorvevelLogger logx = partner.logger;
                DeviceRole2 roleX = FotaRelayManager.currentChannel;
                String logTag = "AirohaFotaMgr1568Relay";
                logx.d(logTag, "timer = LongPacketTimer: run()");

                int mWaitingTime = 0;
                int mLastCmdCount = 0;

                while (true) {
                    if (stopped) {
                        break;
                    }
                    try {
                        Thread.sleep(2L);
                    } catch (Exception e2) {
                        LorvevelLogger logx9 = partner.logger;
                        logx9.e(e2);
                    }
                    if (stopped) {
                        LorvevelLogger logx10 = partner.logger;
                        DeviceRole2 roleX7 = FotaRelayManager.currentChannel;
                        logx10.d(logTag, "timer = LongPacketTimer: return");
                        return;
                    } else if (!partner.connection.isOpened()) {
                        LorvevelLogger logx11 = partner.logger;
                        DeviceRole2 roleX8 = FotaRelayManager.currentChannel;
                        logx11.d(logTag, "timer = LongPacketTimer: disconnected");
                        return;
                    } else {
                        PacketSource stageSource = partner.currentStage;
                        if (stageSource == null) {
                            LorvevelLogger logx12 = partner.logger;
                            DeviceRole2 roleX9 = FotaRelayManager.currentChannel;
                            logx12.d(logTag, "timer = LongPacketTimer: mCurrentStage is null ");
                            return;
                        }
                        FotaStage fotaStage = (FotaStage) stageSource;
                        int respTimeoutMs = fotaStage.timeoutMs;
                        if (respTimeoutMs <= 0) {
                            break;
                        }
                        int longPacketInterval = FotaStage.delayMs;
                        if (mWaitingTime >= longPacketInterval) {
                            // maxRetries plays the role here that packetSize has in kind 0 when
                            // counting free slots.
                            int commandLimit = partner.maxRetries;
                            int nextPktCmdCount = commandLimit - fotaStage.waitingRespCount;
                            if (!fotaStage.cmdQueue.isEmpty() && nextPktCmdCount > 0) {
                                LorvevelLogger logx13 = partner.logger;
                                DeviceRole2 roleX10 = FotaRelayManager.currentChannel;
                                LogUtil.logCount("timer = LongPacketTimer next_pkt_cmd_count is ", nextPktCmdCount, logx13, logTag);
                                ((FotaStage) partner.currentStage).requestPoll();
                                LorvevelLogger logx14 = partner.logger;
                                logx14.d(logTag, "LongPacketTimer: return");
                            }
                            mLastCmdCount = longPacketInterval;
                            break;
                        }
                        mWaitingTime += 2;
                    }
                }

                if (!stopped) {
                    LorvevelLogger logx15;
                    DeviceRole2 roleX13;
                    int respTimeoutMs3 = ((FotaStage) partner.currentStage).timeoutMs;
                    if (mLastCmdCount >= respTimeoutMs3) {
                        logx15 = partner.logger;
                        roleX13 = FotaRelayManager.currentChannel;
                        logx15.d(logTag, "timer = LongPacketTimer: delay 1000 ms to retryAction");
                        // Posts SwitchRunnable kind 11 on mainHandler; the other branch restarts
                        // the response timer through startRespTimer2.
                        partner.mainHandler.postDelayed(new SwitchRunnable(this, 11), 1000L);
                    } else {
                        logx15 = partner.logger;
                        roleX13 = FotaRelayManager.currentChannel;
                        logx15.d(logTag, "timer = LongPacketTimer: startRspTimer to retry");
                        partner.startRespTimer2();
                    }
                }
                LorvevelLogger logx19 = partner.logger;
                DeviceRole2 roleX17 = FotaRelayManager.currentChannel;
                logx19.d(logTag, "timer = LongPacketTimer: stopped");
                return;
            }
            case 2: { // LongPacketTimer
                super.run();
                // Same timer as kind 0, but the connection, current stage, packet size and handler
                // all come from the wrapped manager in partner.manager, while logging uses the
                // control's own logger.
                Ab1562FotaControl partner = (Ab1562FotaControl) this.owner;
                LorvevelLogger logx = partner.logger;
                DeviceRole2 roleX = FotaManager.role;
                String logTag = "LorvevelLeaFotaMgr";
                logx.d(logTag, "timer = LongPacketTimer: run()");

                int mWaitingTime = 0;
                int mLastCmdCount = 0;

                while (true) {
                    if (stopped) {
                        break;
                    }
                    try {
                        Thread.sleep(2L);
                    } catch (Exception e3) {
                        LorvevelLogger logx2 = partner.logger;
                        logx2.e(e3);
                    }
                    if (stopped) {
                        LorvevelLogger logx16 = partner.logger;
                        DeviceRole2 roleX14 = FotaManager.role;
                        logx16.d(logTag, "timer = LongPacketTimer: return");
                        return;
                    } else if (!partner.manager.device.isOpened()) {
                        LorvevelLogger logx17 = partner.logger;
                        DeviceRole2 roleX15 = FotaManager.role;
                        logx17.d(logTag, "timer = LongPacketTimer: disconnected");
                        return;
                    } else {
                        PacketSource stageSource2 = partner.manager.currentStage;
                        if (stageSource2 == null) {
                            LorvevelLogger logx18 = partner.logger;
                            DeviceRole2 roleX16 = FotaManager.role;
                            logx18.d(logTag, "timer = LongPacketTimer: mCurrentStage is null ");
                            return;
                        }
                        FotaStage fotaStage = (FotaStage) stageSource2;
                        int respTimeoutMs2 = fotaStage.timeoutMs;
                        if (respTimeoutMs2 <= 0) {
                            break;
                        }
                        int longPacketInterval = FotaStage.delayMs;
                        if (mWaitingTime >= longPacketInterval) {
                            // Free slots are counted from the wrapped manager's getPacketSize.
                            int commandLimit2 = partner.manager.getPacketSize();
                            int nextPktCmdCount = commandLimit2 - fotaStage.waitingRespCount;
                            if (!fotaStage.cmdQueue.isEmpty() && nextPktCmdCount > 0) {
                                LorvevelLogger logx19 = partner.logger;
                                DeviceRole2 roleX17 = FotaManager.role;
                                LogUtil.logCount("timer = LongPacketTimer next_pkt_cmd_count is ", nextPktCmdCount, logx19, logTag);
                                ((FotaStage) partner.manager.currentStage).requestPoll();
                                LorvevelLogger logx20 = partner.logger;
                                logx20.d(logTag, "LongPacketTimer: return");
                            }
                            mLastCmdCount = longPacketInterval;
                            break;
                        }
                        mWaitingTime += 2;
                    }
                }

                if (!stopped) {
                    LorvevelLogger logx21;
                    DeviceRole2 roleX21;
                    int respTimeoutMs4 = ((FotaStage) partner.manager.currentStage).timeoutMs;
                    if (mLastCmdCount >= respTimeoutMs4) {
                        logx21 = partner.logger;
                        roleX21 = FotaManager.role;
                        logx21.d(logTag, "timer = LongPacketTimer: delay 1000 ms to retryAction");
                        // SwitchRunnable kind 12 goes to the wrapped manager's handler.
                        partner.manager.handler.postDelayed(new SwitchRunnable(this, 12), 1000L);
                    } else {
                        logx21 = partner.logger;
                        roleX21 = FotaManager.role;
                        logx21.d(logTag, "timer = LongPacketTimer: startRspTimer to retry");
                        partner.manager.startRespTimer2();
                    }
                }
                LorvevelLogger logx25 = partner.logger;
                DeviceRole2 roleX24 = FotaManager.role;
                logx25.d(logTag, "timer = LongPacketTimer: stopped");
                return;
            }
            case 3: { // LongPacketTimer
                super.run();
                app.fota.FotaManager partner = (app.fota.FotaManager) this.owner;
                LorvevelLogger logx = partner.logger;
                // waitLimit caps the total counted waiting time. Once it is reached without a
                // stop, the loop sleeps 1000 ms and posts SwitchRunnable kind 20 to the handler.
                int waitingTime = partner.waitLimit;
                String logTag = "LorvevelRaceFotaMgr";
                logx.d(logTag, "LongPacketTimer run()");
                int mWaitingTime = 0;
                // mIntervalTime grows by 5 per sleep until it reaches checkInterval; only then is
                // the command checked and the interval added to mWaitingTime.
                int mIntervalTime = 0;

                try {
                    while (true) {
                        boolean isStopped = stopped;
                        if (isStopped || mWaitingTime >= waitingTime) {
                            if (!isStopped && mWaitingTime >= waitingTime) {
                                // An interrupt during this pause ends the timer through the catch,
                                // so no retry is posted.
                                Thread.sleep(1000L);
                                logx.d(logTag, "LongPacketTimer: retryAction");
                                partner.handler.post(new SwitchRunnable(this, 20));
                            }
                            break;
                        }
                        Thread.sleep(5L);
                        if (stopped) {
                            logx.d(logTag, "LongPacketTimer return");
                            return;
                        }
                        // A closed connection ends the timer with no retry.
                        if (!partner.connection.isOpened()) {
                            logx.d(logTag, "LongPacketTimer: disconnected");
                            return;
                        }
                        // Example: with checkInterval 20, the first four 5 ms passes raise
                        // mIntervalTime to 20, and the fifth adds 20 to mWaitingTime and checks
                        // the command. With waitLimit 100, five checks without a send lead to the
                        // retry.
                        if (mIntervalTime < partner.checkInterval) {
                            mIntervalTime += 5;
                            continue;
                        }
                        mWaitingTime += mIntervalTime;
                        BaseCommand currentCommand = partner.currentCommand;
                        // A null current command also ends the timer without a retry.
                        if (currentCommand == null) {
                            logx.d(logTag, "LongPacketTimer: mCurrentStage is null ");
                            return;
                        }
                        int commandLimit = partner.commandLimit;
                        // Free slots are commandLimit minus the commands already sent; sending the
                        // next one ends this timer with a return, so no retry is scheduled.
                        int nextPktCmdCount = commandLimit - currentCommand.sentCount;

                        if (!currentCommand.commands.isEmpty() && nextPktCmdCount > 0) {
                            partner.currentCommand.sendNext();
                            logx.d(logTag, "LongPacketTimer: return");
                            return;
                        }
                        // Nothing was sent, so the interval restarts from 0 and waiting continues
                        // toward waitLimit.
                        mIntervalTime = 0;
                    }
                } catch (Exception e4) {
                    // An interrupt from interrupt() reaches this catch through the sleeps, as can
                    // any exception from the command; both are logged and end the timer without a
                    // retry.
                    logx.e(e4);
                }

                logx.d(logTag, "LongPacketTimer: return");
                return;
            }
            case 4: { // RxParsingThread
                GeneralHost partner = (GeneralHost) this.owner;
                LorvevelLogger logx = partner.logger;
                String logTag = partner.tag;
                logx.d(logTag, "state = RxParsingThread is running");

                // Runs while stopped is true, as set by the three-argument constructor, and ends
                // when interrupt clears it. An empty txBuffer is polled every 1 ms.
                while (this.stopped) {
                    GeneralHost owner1 = (GeneralHost) this.owner;
                    int txBufferSize = 0;
                    // Each access to txBuffer is synchronized on the list itself, so writers on
                    // other threads need to lock the same object for size, get and remove to stay
                    // consistent.
                    synchronized (owner1.txBuffer) {
                        txBufferSize = owner1.txBuffer.size();
                    }

                    if (txBufferSize == 0) {
                        try {
                            Thread.sleep(1L);
                        } catch (Exception e5) {
                            GeneralHost owner2 = (GeneralHost) this.owner;
                            owner2.logger.e(e5);
                        }
                    } else {
                        // Drains txBuffer head by head until it is empty or feed returns false.
                        while (this.stopped) {
                            try {
                                GeneralHost owner3 = (GeneralHost) this.owner;
                                int currentSize = 0;
                                synchronized (owner3.txBuffer) {
                                    currentSize = owner3.txBuffer.size();
                                }

                                if (currentSize == 0) {
                                    break;
                                } else {
                                    GeneralHost owner4 = (GeneralHost) this.owner;
                                    byte[] firstElement = null;

                                    // Take the first element of txBuffer
                                    synchronized (owner4.txBuffer) {
                                        try {
                                            firstElement = (byte[]) owner4.txBuffer.get(0);

                                        } catch (Exception e5) {
                                            owner4.logger.e(e5);
                                        }
                                    }

                                    // Remove the first element from txBuffer
                                    GeneralHost owner5 = (GeneralHost) this.owner;
                                    // The head is read and removed under two separate locks, which
                                    // keeps them paired only while this thread is the sole
                                    // consumer of txBuffer.
                                    synchronized (owner5.txBuffer) {
                                        try {
                                            owner5.txBuffer.remove(0);

                                        } catch (Exception e5) {
                                            owner5.logger.e(e5);
                                        }
                                    }

                                    // Hand the element to the transport parser
                                    GeneralHost owner6 = (GeneralHost) this.owner;
                                    // A false result goes back to the outer loop, which reads
                                    // txBuffer's size again and resumes feeding; true means parsed
                                    // packets may be waiting in rxBuffer.
                                    boolean result = owner6.transport.feed(firstElement);

                                    if (!result) {
                                        break;
                                    } else {
                                        // Deliver every parsed packet in rxBuffer
                                        while (true) {
                                            GeneralHost owner7 = (GeneralHost) this.owner;
                                            int rxBufferSize = 0;
                                            synchronized (owner7.transport.rxBuffer) {
                                                rxBufferSize = owner7.transport.rxBuffer.size();
                                            }

                                            // Each pass hands rxBuffer's first packet to the
                                            // listeners and then calls flush. The loop ends only
                                            // when rxBuffer's size reaches 0, so flush has to
                                            // shrink it.
                                            if (rxBufferSize <= 0) {
                                                break;
                                            } else {
                                                GeneralHost owner8 = (GeneralHost) this.owner;
                                                byte[] eventToCommand = null;

                                                synchronized (owner8.transport.rxBuffer) {
                                                    try {
                                                        eventToCommand = (byte[]) owner8.transport.rxBuffer.get(0);

                                                    } catch (Exception e5) {
                                                        owner8.transport.logger.e(e5);
                                                    }
                                                }

                                                // If get(0) threw, null is delivered.
                                                owner8.dataListeners.notifyHostPacketReceived(eventToCommand);
                                                owner8.transport.flush();
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e6) {
                                // Logged; the loop keeps parsing
                                logx.e(e6);
                            }
                        }
                    }
                }

                LorvevelLogger logx9 = partner.logger;
                String logTag9 = partner.tag;
                logx9.d(logTag9, "state = RxParsingThread is stopped");
                return;
            }

            default: { // ConnectedThread
                SppClient partner = (SppClient) this.owner;
                partner.logger.d("LorvevelSPP", "state = ConnectedThread running");
                // Keeps reading while stopped is true, the running state set by the three-argument
                // constructor. Each read goes through SppClient.read, and while socket is null the
                // loop goes straight round again.
                while (this.stopped) {
                    try {
                        if (partner.socket != null) {
                            SppClient.read(partner);
                        }
                        continue;
                    } catch (IOException e) {
                        // The message gets "--by user" only when the flag was already cleared at
                        // the time the read failed. Either way, connectionLost is called and the
                        // thread returns without logging that ConnectedThread closed.
                        if (this.stopped) {
                            partner.logger
                                    .d("LorvevelSPP", "state = Connected thread IO exec: " + e.getMessage());
                        } else {
                            partner.logger
                                    .d("LorvevelSPP", "state = Connected thread IO exec: " + e.getMessage() + "--by user");
                        }
                        partner.connectionLost();
                    } catch (IndexOutOfBoundsException e) {
                        // Index and other non-IO exceptions are logged and printed, and reading
                        // resumes.
                        partner.logger.e(e);
                        e.printStackTrace();
                        continue;
                    } catch (Exception e2) {
                        partner.logger.e(e2);
                        e2.printStackTrace();
                        continue;
                    }
                    // Reached only after an IOException; the normal path continues the loop.
                    return;
                }
                partner.logger.d("LorvevelSPP", "state = ConnectedThread closed");
                return;
            }
        }
    }

    /**
     * Starts with stopped true, which the parsing and SPP loops need in order to enter their while
     * loops.
     */
    public TaskThread(Object owner, int kind, boolean z) {
        this.kind = kind;
        this.owner = owner;
        this.stopped = true;
    }
}
