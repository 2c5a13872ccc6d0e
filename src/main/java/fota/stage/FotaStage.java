/*
 * Shared base for the update stages. start2 asks the subclass to fill cmdQueue and cmdMap, notes
 * the queue size and hands the stage to the device scheduler. The scheduler pulls bytes through
 * getData, and each answer passes through handleResponse to the subclass's checkResponse.
 * pendingCommands and sequence are static, so every stage shares them, and prePoolCmdQueue2 resets
 * them at the start of each stage. isCompleted looks only at cmdMap. isRetryUpToLimit2 refills
 * cmdQueue from cmdMap when answers are missing.
 */
package fota.stage;

import com.lorvevel.liblogger.LorvevelLogger;

import app.lorvevel.mmi.SwitchRunnable;
import app.host.TxPacket;
import race.CommandPacket;
import role.DeviceRole2;
import fota.DeviceSession;
import fota.FotaError;
import checksum.ChecksumUtils;
import constant.Priority;
import util.ByteUtils;
import logging.LogUtil;
import unnamed.LogHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.BiConsumer;

/**
 * A stage queues CommandPacket objects, hands itself to the device scheduler as a TxPacket, and matches
 * each response by raceId plus raceType. In background mode several commands go out in one long
 * packet. Otherwise each getData call sends one command.
 */
public abstract class FotaStage implements PacketSource, TxPacket {

    public static int maxChunkSize = 262144;
    /**
     * Shared by all stages and reset to 0 by prePoolCmdQueue2. getData raises it once per packet,
     * and each command stores it in sendSeq so re-send age can be measured.
     */
    public static int sequence = 0;
    // Poll 數量
    public static int prePollSize = 4;
    /**
     * When positive, getData sleeps this many milliseconds before building each long packet.
     */
    public static int delayMs = 0;
    /**
     * Bytes of firmware one program command carries.
     */
    public static int writeSize = 256;
    /**
     * Resends of one command before the stage fails.
     */
    public static int retryLimit = 3;

    public final LorvevelLogger logger = LorvevelLogger.getInstance();
    public String logTag = "Lorvevel_FotaStage";
    public final DeviceSession device;
    /**
     * Commands not yet handed to getData; isRetryUpToLimit2 refills it with unfinished commands.
     */
    public final ConcurrentLinkedQueue cmdQueue;
    /**
     * Every command of the stage by key, kept after sending. isCompleted and isRetryUpToLimit2
     * walk it in insertion order.
     */
    public final LinkedHashMap cmdMap;

    public boolean isStopped = false;
    /**
     * Volatile so a read from another thread sees the outcome of the latest response.
     */
    public volatile boolean isRespSuccess;
    /**
     * Sent commands still awaiting an answer. Sending raises it, and an accepted answer or a
     * re-send lowers it. getData and requestPoll subtract it from the device packet size.
     */
    public int waitingRespCount = 0;
    public byte respStatus = -1;

    //sub class override
    public int raceId = 0;
    public byte raceType = (byte) 0x5B;
    /**
     * -1 means no alternative; otherwise an answer of either raceType or altRaceType is matched.
     */
    public byte altRaceType = -1;
    public boolean useHeader = false;
    /**
     * With useHeader, the checksum of the trimmed response must equal this value.
     */
    public int magic = 3329;

    public static final byte[] defaultHeader = new byte[]{0x00, 0x10, 0x00, 0x00};
    /**
     * With useHeader, byte 1 of the trimmed response must equal this value or the answer is
     * rejected.
     */
    public byte expectedType = 0x5D;
    /**
     * Queue size right after enqueueCommands; the total passed with progress and the trigger for
     * moving on when zero.
     */
    public int initQueueSize = 0;
    /**
     * Commands confirmed by markEchoedCommand, reported as progress against initQueueSize.
     */
    public int counter = 0;
    public SkipType skipType = SkipType.None;
    /**
     * SkipType to a LinkedList of stages, filled by addSkipStage.
     */
    public final HashMap stageMap = new HashMap();
    public static LinkedHashMap sessionMap = null;
    public static LinkedHashMap responseMap = null;
    public static LinkedHashMap resultMap = null;
    /**
     * Static and keyed by command address. Holds sent commands until they are done, across
     * whichever stage is running.
     */
    public static ConcurrentHashMap pendingCommands = new ConcurrentHashMap();

    public static int timeoutCounter = 0;
    public static int lastSeq = 0;
    public static int flags = 0;
    public static int defaultType = 2;
    public boolean errorOccurred = false;
    public FotaError state = FotaError.INTERRUPTED;
    /**
     * Subclasses may shorten it, as CancelStage sets 3000.
     */
    public int timeoutMs = 9000;
    public final Priority priority = Priority.Middle;
    public boolean debugEnabled = false;


    public FotaStage(DeviceSession device) {
        this.device = device;
        cmdQueue = new ConcurrentLinkedQueue();
        cmdMap = new LinkedHashMap();
        // raceType is set again here; subclass constructors run afterwards and may replace it.
        this.raceType = (byte) 0x5B;
    }

    /**
     * The wrapper is a new 0x5A packet with raceId 3329, the same value as the default magic. Its
     * payload is the bytes 0x00 0x02 followed by bean.serialize(0x10). getData counts each wrapped
     * command as the unwrapped length plus 8 and copies exactly that many bytes of the wrapped
     * form.
     */
    public static CommandPacket wrapWithHeader(CommandPacket bean) {

        CommandPacket packet = new CommandPacket(null, (byte) 0x5A, 3329);

        byte[] payload = bean.serialize((byte) 0x10);
        byte[] header = new byte[]{(byte) 0x00, (byte) 0x02};
        byte[] full = new byte[payload.length + 2];

        System.arraycopy(header, 0, full, 0, 2);
        System.arraycopy(payload, 0, full, 2, payload.length);

        packet.setPayload(full);
        return packet;
    }

    /**
     * The first stage for a type creates the list, and later ones are appended in call order.
     */
    public final void addSkipStage(SkipType type, FotaStage stage) {
        if (stageMap.containsKey(type)) {
            LinkedList list = (LinkedList) stageMap.get(type);
            list.add(stage);
        } else {
            LinkedList list = new LinkedList();
            list.add(stage);
            stageMap.put(type, list);
        }
    }


    public abstract void enqueueCommands();

    public abstract boolean checkResponse(byte[] respData, byte status, int size);

    /**
     * Returns an empty string here. Only called from handleResponse when debugEnabled, so a
     * subclass can override it to print its answers.
     */
    public String formatResp(int raceId, int raceType, byte[] rspData) {
        return "";
    }


    public final SkipType getSkipType() {
        SkipType skipType = this.skipType;
        String tag = this.logTag;
        String prefix = "variable = mSkipType:";
        String name = skipType.toString();
        this.logger.d(tag, prefix + name);
        return skipType;
    }

    /**
     * Returns null for a type that addSkipStage never received.
     */
    public final LinkedList getStageCommands(SkipType type) {
        Object commands = this.stageMap.get(type);
        return (LinkedList) commands;
    }

    /**
     * The raceId must match, and the raceType must match raceType, or altRaceType when that is
     * set. With raceType 0x5B and altRaceType 0x5D, a 0x5D answer passes and a 0x5C answer returns
     * false. A matching answer then goes to checkResponse.
     */
    public final boolean handleResponse(int raceId, int raceType, byte[] data) {
        int respType;

        if (this.altRaceType == -1) {
            if (raceId != this.raceId || raceType != this.raceType) {
                return false;
            }
        } else if (raceId != this.raceId || raceType != this.raceType) {
            if (raceId != this.raceId || raceType != this.altRaceType) {
                return false;
            }
        }

        byte[] rspData;
        if (this.useHeader) {
            // The first 8 bytes are dropped. The type is then byte 1 and the status byte 6 of what
            // remains, and the checksum of the remainder must equal magic.
            rspData = Arrays.copyOfRange(data, 8, data.length);

            respType = rspData[1];
            int rspMagic = ChecksumUtils.computeChecksum(rspData);

            if (respType != this.expectedType || rspMagic != this.magic) {
                return false;
            }

            respStatus = rspData[6];
        } else {
            // Without the header the status is byte 6 of the raw data, and the race type stands in
            // for respType.
            respStatus = data[6];
            respType = raceType;
            rspData = data;
        }

        if (this.device.isBackgroundSupported()) {
            // Bit 7 of the status marks the device busy and switches the session to background
            // mode. The bit is then cleared from the status and written into rspData, so
            // checkResponse never sees it: 0x81 becomes 0x01.
            if ((respStatus & 128) == 128) {
                if (!this.device.isLongPacketMode()) {
                    this.logger.d(logTag, "state = device is busy so switch to background mode");
                    this.device.setLongPacketMode(true);
                    this.device.startLongPacketTimer();
                }

                respStatus = (byte) (respStatus & 127);
                rspData[6] = respStatus;
            } else if (this.device.isLongPacketMode()) {
                this.logger.d(this.logTag, "state = device is not busy so switch to active mode");
                this.device.setLongPacketMode(false);
                this.device.cancelLongPacketTimer();
                this.device.startRespTimer2();
            }
        }

        if (debugEnabled) {
            logger.d("", formatResp(raceId, raceType, data));
        } else {
            StringBuilder msg = new StringBuilder("rsp = " + this.logTag + ", race_id = 0x" + ByteUtils.shortToHex((short) raceId) + ", race_type = 0x" + ByteUtils.byteToHex((byte) raceType) + ", status = ");
            LogHelper.logStatus(respStatus, msg, logger, "");
        }

        // Judged on the status after bit 7 was removed, so a busy 0x80 counts as success.
        if (respStatus == 0) {
            isRespSuccess = true;
        } else {
            isRespSuccess = false;
        }

        // Only an accepted answer lowers waitingRespCount, and the guard keeps it from going below
        // zero.
        if (this.checkResponse(rspData, respStatus, respType)) {
            if (this.waitingRespCount > 0) {
                --this.waitingRespCount;
            }

            LorvevelLogger log = this.logger;
            String tag = this.logTag;
            String prefix = "variable = mWaitingRespCount: ";
            int count = this.waitingRespCount;
            log.d(tag, prefix + count);
            return true;
        } else {
            // A status-0 answer that checkResponse rejected is logged as a wrong type or a
            // duplicate; non-zero rejections go unlogged.
            if (respStatus == 0) {
                this.logger.d(this.logTag, "state = not the expected type or is a duplicate resp");
            }

            return false;
        }
    }

    @Override
    public final byte[] getData() {
        DeviceSession device = this.device;
        if (device.isLongPacketMode()) {
            CommandPacket cmd;
            boolean isNeedRsp;
            if (delayMs > 0) {
                logger.d(logTag, "state = delay sleeping: " + delayMs);

                try {
                    Thread.sleep(delayMs);
                } catch (Exception ex) {
                    logger.e(ex);
                }
            }

            logger.d(logTag, "variable = mWaitingRespCount: " + waitingRespCount);
            // Free slots are the packet size minus outstanding answers. Example: packet size 8
            // with 5 waiting allows 3 commands, and re-sends use those slots first.
            int maxAllowedTasks = device.getPacketSize() - waitingRespCount;
            logger.d(logTag, "function = getLongPacketCmdRaw(" + maxAllowedTasks + ")");

            List<CommandPacket> commands = new ArrayList();
            List<Integer> commandSizes = new ArrayList();
            isNeedRsp = false;
            // Raised once per long packet, so every command in it gets the same sendSeq.
            sequence++;

            if (pendingCommands.size() != 0) {
                ConcurrentHashMap<Object, Object> waitingRespCommands;
                waitingRespCommands = new ConcurrentHashMap<>();

                // Done commands and those with an all-zero address are dropped. Commands
                // unanswered for more than 3 sequences are re-sent. The rest keep waiting. The
                // re-sent and waiting ones go into the rebuilt map assigned below.
                for (Object obj : pendingCommands.values()) {
                    cmd = (CommandPacket) obj;
                    if (!cmd.isDone() && !ByteUtils.bytesToHex("", cmd.address).equals("00000000")) {
                        //達到re-send條件(相差3seq)
                        if ((3 + cmd.sendSeq) < sequence) {
                            logger.d(logTag, "state = re-send cmd with addr: " + ByteUtils.bytesToHex("", cmd.address));
                            cmd.sendSeq = sequence;
                            waitingRespCommands.put(cmd.address, cmd);
                            isNeedRsp = (cmd.type == (byte) 0x5A);
                            commands.add(cmd);
                            if (useHeader) {
                                commandSizes.add(cmd.getBytes().length + 8);
                            } else {
                                commandSizes.add(cmd.getBytes().length);
                            }
                            // Lowered here because the packet's full count is added back below, so
                            // a re-sent command is counted once.
                            if (waitingRespCount > 0) {
                                --waitingRespCount;
                            }
                        } else {
                            logger.d(logTag, "state = waiting rsp with addr: " + ByteUtils.bytesToHex("", cmd.address));
                            waitingRespCommands.put(cmd.address, cmd);
                        }
                    } else {
                        logger.d(logTag, "state = remove cmd with addr: " + ByteUtils.bytesToHex("", cmd.address));
                        pendingCommands.remove(cmd.address);
                    }
                }
                pendingCommands = waitingRespCommands;
            }

            // Only slots left after re-sends are filled from cmdQueue; an empty poll is logged and
            // the loop goes on.
            int remaining = maxAllowedTasks - commands.size();
            for (int i = 0; i < remaining; i++) {
                cmd = (CommandPacket) cmdQueue.poll();
                if (cmd != null) {
                    cmd.sendSeq = sequence;

                    commands.add(cmd);
                    if (useHeader == true) {
                        commandSizes.add(cmd.getBytes().length + 8);
                    } else {
                        commandSizes.add(cmd.getBytes().length);
                    }
                    // isNeedRsp ends up reflecting the type check of the most recently added
                    // command.
                    isNeedRsp = (cmd.type == (byte) 0x5A);
                    // An address already pending keeps its earlier entry.
                    if (!pendingCommands.containsKey(cmd.address)) {
                        pendingCommands.put(cmd.address, cmd);
                    }
                } else {
                    logger.d(logTag, "test");
                }
            }

            // Stays null when no command was chosen, and null is what the caller then receives.
            byte[] longPacketBuffer = null;
            if (commands.size() > 0) {
                logger.d(logTag, "state = cmd Count in one packet: " + commands.size());
                // Each command in the packet, re-sent or new, now counts as awaiting an answer.
                waitingRespCount += commands.size();
                logger.d(logTag, "variable = mWaitingRespCount: " + waitingRespCount);

                int totalLength = 0;
                for (int length : commandSizes) {
                    totalLength += length;
                }

                longPacketBuffer = new byte[totalLength];
                int currentPosition = 0;

                for (int i = 0; i < commands.size(); i++) {
                    cmd = commands.get(i);

                    byte[] rawBytes;
                    if (useHeader) {
                        rawBytes = wrapWithHeader(cmd).getBytes();
                    } else {
                        rawBytes = cmd.getBytes();
                    }

                    System.arraycopy(rawBytes, 0, longPacketBuffer, currentPosition, commandSizes.get(i));
                    currentPosition += commandSizes.get(i);

                    if (debugEnabled) {
                        StringBuilder msg = new StringBuilder("cmd = " + logTag + ", race_id = 0x" + ByteUtils.shortToHex((short) cmd.raceId) + ", flash_address = ");
                        LogUtil.logAddress(cmd.address, "", msg, logger, "");
                    } else {
                        logger.d("", "cmd = " + logTag + ", race_id = 0x" + ByteUtils.shortToHex((short) cmd.raceId));
                    }
                }

                logger.d(logTag, "variable = isNeedRsp: " + isNeedRsp);
                // The long-packet timer is started only when isNeedRsp is true.
                if (isNeedRsp == true) {
                    device.startLongPacketTimer();
                }

            }

            return longPacketBuffer;
        } else {

            // Single mode only drops finished commands from pendingCommands; re-sending here is
            // left to isRetryUpToLimit2.
            if (pendingCommands.size() != 0) {
                for (Object obj : pendingCommands.values()) {
                    CommandPacket cmd = (CommandPacket) obj;
                    if (cmd.isDone()) {
                        logger.d(logTag, "state = remove cmd with addr: " + ByteUtils.bytesToHex("", cmd.address));
                        pendingCommands.remove(cmd.address);
                    }
                }

            }



            CommandPacket cmd = (CommandPacket) cmdQueue.poll();
            if (cmd == null) {
                this.logger.d(this.logTag, "state = cmd is null");
                return null;
            } else {

                int rid = cmd.raceId;

                // Each single command gets its own sequence number.
                cmd.sendSeq = ++sequence;

                // The count rises only for an address not already pending, so a retried command is
                // not counted twice.
                if (!pendingCommands.containsKey(cmd.address)) {
                    pendingCommands.put(cmd.address, cmd);
                    waitingRespCount += 1;
                }

                byte[] cmdData;

                if (useHeader == true) {
                    cmdData = this.wrapWithHeader(cmd).getBytes();

                } else {
                    cmdData = cmd.getBytes();
                }

                // A 0x5A command needs the response timer. If the timer cannot start, the method
                // returns null even though the command has already left the queue.
                if (cmd.type == (byte) 0x5A && !device.startRespTimer2()) {
                    return null;
                }

                logger.d(logTag, "variable = mWaitingRespCount: " + waitingRespCount);

                // While fewer than prePollSize answers are outstanding, a SwitchRunnable with code
                // 17 runs on a new thread.
                if (this.waitingRespCount < prePollSize) {
                    new Thread(new SwitchRunnable(this, 17)).start();
                }

                if (debugEnabled) {
                    StringBuilder msg = new StringBuilder("cmd = " + this.logTag + ", race_id = 0x" + ByteUtils.shortToHex((short) rid) + ", flash_address = ");
                    LogUtil.logAddress(cmd.address, "", msg, this.logger, "");
                } else {
                    this.logger.d("", "cmd = " + this.logTag + ", race_id = 0x" + ByteUtils.shortToHex((short) rid));
                }

                return cmdData;
            }
        }
    }

    @Override
    public final String getLockerKey() {
        return "LorvevelFOTA";
    }

    @Override
    public final Priority getPriority() {
        return this.priority;
    }

    /**
     * Uses the same raceId and raceType rule as handleResponse but changes no state.
     */
    public final boolean isExpectedResp(int raceId, int raceType) {
        String tag = this.logTag;
        String msg = "state = expected raceId: 0x";
        String hex = String.format("%04X", this.raceId);
        msg = msg + hex + ", raceType: 0x";
        Object type = this.raceType;
        hex = String.format("%02X", type);
        this.logger.d(tag, msg + hex);
        boolean expected = false;


        if (this.altRaceType == -1) {
            if (raceId != this.raceId || raceType != this.raceType) {
                return expected;
            }
        } else if (raceId != this.raceId || raceType != this.raceType) {
            if (raceId != this.raceId || raceType != this.altRaceType) {
                return expected;
            }
        }

        expected = true;
        return expected;
    }

    public final boolean isRespSuccess() {
        LorvevelLogger log = this.logger;
        String tag = this.logTag;
        String prefix = "variable = mIsRespSuccess: ";
        log.d(tag, prefix + this.isRespSuccess);
        return this.isRespSuccess;
    }

    @Override
    public boolean isCompleted() {

        for (Object obj : cmdMap.values()) {
            CommandPacket cmd = (CommandPacket) obj;
            if (!cmd.isDone()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean isErrorOccurred() {
        return this.errorOccurred;
    }

    /**
     * Rebuilds cmdQueue from the unfinished commands in cmdMap. Commands already sent (sendSeq
     * above 0) have retryCount raised, and never-sent ones are queued as they are. Returns true as
     * soon as any command, done or not, has retryCount at retryLimit. With the limit at 3, a
     * command retried three times ends the next call, leaving only the commands queued before it.
     */
    public final boolean isRetryUpToLimit2() {
        String tag = this.logTag;
        String msg = "function = isRetryUpToLimit()";
        this.logger.d(tag, msg);

        Queue queue = this.cmdQueue;
        this.cmdQueue.clear();
        for (Object obj : cmdMap.values()) {
            CommandPacket cmd = (CommandPacket) obj;
            if (cmd.retryCount >= retryLimit) {
                LorvevelLogger log = this.logger;
                String limitTag = this.logTag;
                String limitMsg = "state = retry reach upper limit: ";
                String bytesHex = ByteUtils.bytesToHex("", cmd.getBytes());
                log.d(limitTag, limitMsg + bytesHex);
                return true;
            }

            if (!cmd.isDone()) {
                if (cmd.sendSeq > 0) {
                    ++cmd.retryCount;
                    LorvevelLogger log = this.logger;
                    String retryTag = this.logTag;
                    String retryMsg = "state = retry cmd race id: ";
                    String raceHex = ByteUtils.bytesToHex("", cmd.raceTag);
                    retryMsg = retryMsg + raceHex + "; Addr: ";
                    String addrHex = ByteUtils.bytesToHex("", cmd.address);
                    retryMsg = retryMsg + addrHex + "; retry count: ";
                    int count = cmd.retryCount;
                    log.d(retryTag, retryMsg + count);
                }

                queue.offer(cmd);
            }
        }
        return false;
    }

    /**
     * Does nothing with an empty queue. In long mode it also gives up when no packet slot is free,
     * after the lock has been taken.
     */
    public final void requestPoll() {
        if (cmdQueue.size() != 0) {
            DeviceSession device = this.device;
            device.getScheduler().lock("LorvevelFOTA");
            if (device.isLongPacketMode()) {
                int cmd_count = device.getPacketSize() - this.waitingRespCount;
                if (cmd_count <= 0) {
                    LogUtil.logMessageInt("state = skip; cmd_count: ", cmd_count, this.logger, this.logTag);
                    return;
                }
            }

            device.getScheduler().addTask(this);
        }
    }

    /**
     * Runs only when commands are queued. It clears the static pendingCommands, waitingRespCount
     * and sequence, which drops any tracking left from the previous stage.
     */
    public final void prePoolCmdQueue2() {
        String tag = this.logTag;
        String msg = "function = prePoolCmdQueue()";
        this.logger.d(tag, msg);
        Queue queue = this.cmdQueue;
        if (queue.size() != 0) {
            pendingCommands.clear();
            waitingRespCount = 0;
            sequence = 0;

            DeviceSession device = this.device;
            if (device.isLongPacketMode()) {

                device.getScheduler().addTask(this);

            } else {
                // Several tasks are added only for a Low priority stage with at least two
                // commands; other cases add one task.
                if (queue.size() >= 2 && priority == Priority.Low) {
                    tag = this.logTag;
                    msg = "variable = PrePollSize: ";
                    int size = prePollSize;
                    this.logger.d(tag, msg + size);

                    for (int i = 0; i < prePollSize; ++i) {
                        device.getScheduler().addTask(this);
                    }
                } else {
                    device.getScheduler().addTask(this);
                }
            }
        }
    }

    /**
     * A stopped stage does nothing. Otherwise the order matters: the queue is filled, its size is
     * recorded, and then the stage is scheduled.
     */
    public final void start2() {
        String tag = this.logTag;
        String msg = "function = start()";
        this.logger.d(tag, msg);
        if (this.isStopped) {
            this.logger.d(this.logTag, "state = mIsStopped is true");
        } else {
            this.enqueueCommands();
            Queue queue = this.cmdQueue;
            this.initQueueSize = queue.size();
            LorvevelLogger log = this.logger;
            String prefix = "variable = mInitQueueSize: ";
            int size = this.initQueueSize;
            String sizeMsg = prefix + size;
            log.d(this.logTag, sizeMsg);
            this.prePoolCmdQueue2();
            // A stage with nothing to send (a compare with no partition left to check) is done at
            // once, and the next one starts.
            if (this.initQueueSize == 0) {
                this.device.nextStage();
            }

        }
    }

    /**
     * Only clears what was not yet sent and sets isStopped, so any later start2 does nothing.
     * cmdMap and pendingCommands are left as they are.
     */
    public final void stop2() {
        String tag = this.logTag;
        String msg = "stop()";
        this.logger.d(tag, msg);
        Queue queue = this.cmdQueue;
        if (queue != null) {
            queue.clear();
        }
        this.isStopped = true;
    }

    /**
     * Queues one command of this stage's raceId, found again under key when its answer comes.
     */
    public final CommandPacket queueCommand(byte[] payload, String key) {
        // Built as type 0x5A, so getData starts the response timer for it. Reusing a key replaces
        // the cmdMap entry while both commands stay queued.
        CommandPacket cmd = new CommandPacket(payload, (byte) 0x5A, raceId);
        cmdQueue.offer(cmd);
        cmdMap.put(key, cmd);
        return cmd;
    }

    /**
     * Cuts size bytes of an image, to be written from address base, into flash program commands
     * (0x0402) of writeSize bytes: 1, storage type, role, address, then the bytes. Each command's
     * address and payload go to sink; the count of commands is returned.
     */
    public static int programCommands(byte storageType, byte role, int base, byte[] data, int size, BiConsumer<byte[], byte[]> sink) {
        int count = 0;
        for (int offset = 0; offset < size; offset += writeSize) {
            int length = Math.min(writeSize, size - offset);
            byte[] address = ByteUtils.intToBytes(base + offset);
            byte[] payload = new byte[7 + length];
            payload[0] = 1;
            payload[1] = storageType;
            payload[2] = role;
            System.arraycopy(address, 0, payload, 3, 4);
            System.arraycopy(data, offset, payload, 7, length);
            sink.accept(address, payload);
            count++;
        }
        return count;
    }

    /**
     * The key of a flash command: its address, then the role, as the answer echoes them.
     */
    public static String echoKey(byte[] address, byte role) {
        // Must match the key markEchoedCommand builds from bytes 10-13 and byte 9 of an answer.
        return ByteUtils.toHexString("", address) + ByteUtils.byteToHexString(role);
    }

    /**
     * Marks done the flash command whose role (byte 9) and address (bytes 10-13) the answer
     * echoes, and reports the stage's progress for that bud.
     */
    public final boolean markEchoedCommand(byte[] data) {
        // Answers shorter than 14 bytes cannot carry the role and address and are rejected.
        if (data.length < 14) {
            return false;
        }
        CommandPacket cmd = (CommandPacket) cmdMap.get(echoKey(Arrays.copyOfRange(data, 10, 14), data[9]));
        // An unknown or already finished command returns false, so a duplicate answer does not
        // advance counter.
        if (cmd == null || cmd.isDone()) {
            return false;
        }
        cmd.markDone();
        counter++;
        // Role 0 reports progress for the agent, and any other role for the partner.
        device.notifyProgress(data[9] == 0 ? DeviceRole2.AGENT : DeviceRole2.PARTNER, this, counter, initQueueSize);
        return true;
    }
}
