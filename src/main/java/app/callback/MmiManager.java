/*
 * Runs a one-at-a-time queue of command stages sent to a connected audio device, and routes the
 * device's notification packets to registered listeners. Each public setter or getter builds a
 * command object, fills in its module id and expected response type, appends it to stageQueue and
 * calls pollStageQueue. pollStageQueue starts the head only when no stage is current, so stages
 * run in the order they were queued. The mode field picks which command family is queued and cast,
 * and which log, cancel and listener tags are used. The static handle methods take the manager as
 * an explicit argument, match a packet by its type byte and module id, notify the listeners held
 * in listenerHub, and return true when they consumed the packet; destroy detaches everything.
 */
package app.callback;

import android.os.Handler;

import app.bis.AutoPowerOffCommand;
import app.bis.BisCommand;
import app.bis.ByteParamCommand;
import app.bis.FeatureSwitchCommand;
import app.bis.ShortParamCommand;
import app.bis.SimpleBisCommand;
import app.bis.TouchEnableCommand;
import app.bluetooth.gatt.DispatchRunnable;
import app.bytes.BytePair;
import app.lorvevel.control.DeviceControlImpl;
import flow.FlowEntry;
import app.host.AbstractHost;
import app.host.TxPacket;
import app.keymap.BaseRequest;
import app.keymap.DeviceInfoRequest;
import app.keymap.KeyMapRequest;
import app.keymap.ReloadNvRequest;
import app.lorvevel.mmi.HostDataListener;
import app.lorvevel.mmi.ListenerManager;
import app.lorvevel.mmi.HostEventDispatcher;
import app.lorvevel.mmi.TimeoutTask;
import app.log.LogUtil;
import app.mmi.AncPassThruGainCommand;
import app.mmi.AncSettingCommand;
import app.mmi.CustomCommand;
import app.mmi.DeviceInfoCommand;
import app.mmi.GameModeCommand;
import app.mmi.MmiCommand;
import app.mmi.MmiReloadNvCommand;
import app.mmi.MmiSetOnOffCommand;
import app.mmi.MmiSimpleCommand;
import app.mmi.MmiStageFindMe;
import app.mmi.RawDataCommand;
import app.mmi.RawDataRelayCommand;
import app.mmi.SetParamsCommand;
import app.mmi.StatusQueryCommand;
import app.mmi.WriteNvKeyCommand;
import app.protocol3.ProtocolCallbacks;
import role.DeviceRole2;
import util.ByteUtils;

import com.lorvevel.liblogger.LorvevelLogger;

import unnamed.LogHelper;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Implements app.api.MmiManager; the full constructor binds one instance to one host connection
 * and registers this manager's state and data listeners on it.
 */
public final class MmiManager implements app.api.MmiManager {
    // 0: 1568 chip, 1: 158x chip, any other value: generic MMI manager
    public final int mode;
    public LorvevelLogger logger;
    /**
     * Pending stages in FIFO order. The element type follows mode: pollStageQueue casts the head
     * to BisCommand in mode 0, BaseRequest in mode 1 and MmiCommand otherwise. Callers must queue
     * the family that matches the mode.
     */
    public ConcurrentLinkedQueue stageQueue;
    /**
     * The stage now running. While it is non-null, pollStageQueue starts nothing, so the queue
     * only moves on at a later poll that finds it null.
     */
    public TxPacket currentStage;
    /**
     * Set to 2000 by the full constructor; the no-argument constructor leaves it at 0.
     */
    public int rspTimeoutMs;
    /** Response timeout of the 158x requests (mode 1), which set it per request. */
    public int timeout = 2000;
    public boolean busy;
    /**
     * Held around the dequeue-and-start step of pollStageQueue, in addition to the monitor on
     * this.
     */
    public ReentrantLock stageLock;
    /**
     * Guards rspTimer and rspTimerTask in stopRspTimer.
     */
    public ReentrantLock timerLock;
    public Handler handler;
    /**
     * The response timer and its task; stopRspTimer cancels both and resets them to null.
     */
    public Timer rspTimer;
    public TimerTask rspTimerTask;
    /**
     * Both branches of the full constructor set this to a ListenerManager. It is typed Object, so
     * every handler casts it.
     */
    public Object listenerHub;
    /**
     * The host link: the constructor registers this manager's listeners on it, and destroy cancels
     * pending sends and removes those listeners.
     */
    public AbstractHost connection;
    /**
     * Pair from the last 0x0D00 response whose low byte was 0x05, or null when that response had
     * none. handlePartnerChange compares the old value with the new one to spot a partner
     * appearing or vanishing.
     */
    public BytePair partnerEntry;

    /**
     * Sets only mode, to 1. Logger, stageQueue, both locks, listenerHub and connection stay null
     * and rspTimeoutMs stays 0, so those fields must be assigned before any method that uses them
     * runs.
     */
    public MmiManager() {
        mode = 1;
    }

    /**
     * Matches like handleShareModeNotify: type 0x5A, module 0x0901, at least 9 bytes, and the
     * value combined from bytes 7 and 6 equal to 12. It then logs and calls onShareModeStatus on
     * each listener itself, casting every listener to DeviceControlImpl, so on this path the map
     * must hold only that type. Any matching header returns true, even when packet[8] is non-zero
     * or index 9 is missing, and in that case no listener is told.
     */
    public static boolean handleShareModeNotifyListeners(MmiManager thiz, int module_id, byte[] packet, int status) {
        if (status == 0x5A && module_id == 0x0901 &&
                packet.length >= 9 && ByteUtils.combineBytes(packet[7], packet[6]) == 12) {
            thiz.logger.d("AirohaMmiMgr158x", "isDeviceShareModeNotify");
            if (packet[8] == 0 && packet.length >= 10) {

                byte state = packet[9];
                ListenerManager callback = (ListenerManager) thiz.listenerHub;
                LorvevelLogger listenerLogger = callback.logger;
                LogHelper.appendByteAndLog(state, new StringBuilder("notifyShareModeState: state= "), listenerLogger, "LorvevelMmiListenerMgr");
                for (FlowEntry listener : (Collection<FlowEntry>) callback.listeners.values()) {
                    if (listener != null) {
                        ((DeviceControlImpl) listener).onShareModeStatus(state);
                    }
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Once the header matches, returns true whether or not a state is delivered. packet[9] reaches
     * notifyShareModeState only when packet[8] is 0 and a tenth byte exists. Example: a 9-byte
     * match is consumed silently.
     */
    public static boolean handleShareModeNotify(MmiManager thiz, int module_id, byte[] packet, int status) {
        if (status == 0x5A && module_id == 0x0901 &&
                packet.length >= 9 && ByteUtils.combineBytes(packet[7], packet[6]) == 12) {
            thiz.logger.d("AirohaMmiMgr1568", "isDeviceShareModeNotify");
            if (packet[8] == 0 && packet.length >= 10) {

                byte state = packet[9];
                ListenerManager callback = (ListenerManager) thiz.listenerHub;
                callback.notifyShareModeState(state);
            }
            return true;
        }
        return false;
    }

    /**
     * Handles two notification families. A type 0x5C packet of at least 9 bytes for module 0x2C82
     * carries an id in bytes 7 and 6 and a status code in byte 8; each listener gets onIntPair(id
     * + 200, code). Otherwise, a type 0x5D packet for one of the listed modules goes whole to
     * onObjectResult with its module id. Anything else returns false. Listeners are cast to
     * DeviceControlImpl.
     */
    public static boolean handleStatusNotify158x(MmiManager thiz, int module_id, byte[] packet) {
        ListenerManager callback = (ListenerManager) thiz.listenerHub;
        LorvevelLogger logger = thiz.logger;
        if (packet.length >= 9 && packet[1] == 0x5C && module_id == 0x2C82) {
            LogUtil.logPacket(packet, "", LogUtil.createPacketMessage(logger, "AirohaMmiMgr158x", "Get app common notify for status update from device.", "notify packet = "), logger, "AirohaMmiMgr158x");
            // Example: packet[6] = 0x03 and packet[7] = 0x00 give id 3, reported as 203. packet[7]
            // = 0x01 and packet[6] = 0x02 give 256 + 2 = 258, reported as 458.
            int id = (packet[7] << 8) + packet[6];
            logger.d("AirohaMmiMgr158x", LogHelper.buildMessage(id, "notifyUpdateDeviceStatus: module id = ", ", status code = ").append(packet[8]).toString());
            int statusId = id + 200;
            byte code = packet[8];
            for (FlowEntry listener : (Collection<FlowEntry>) callback.listeners.values()) {
                if (listener != null) {
                    ((DeviceControlImpl) listener).onIntPair(statusId, code);
                }
            }
        } else {
            // A 0x5C packet that failed the length or module test also lands here, fails the 0x5D
            // check and returns false. Module 0x2305 is accepted here but not in
            // handleStatusNotify1568.
            if (packet[1] != 0x5D || !(module_id == 0x2200 || module_id == 0x2201 || module_id == 0x2202 || module_id == 0x2203 || module_id == 0x2209 || module_id == 0x220A || module_id == 0x2305)) {
                return false;
            }
            logger.d("AirohaMmiMgr158x", LogUtil.createPacketMessage(logger, "AirohaMmiMgr158x", "Get app le audio notify for data update from device.", "notify packet = ").append(ByteUtils.formatBytes("", packet)).toString());
            StringBuilder builder = new StringBuilder().append("notifyUpdateDeviceStatus: raceId = ").append(ByteUtils.toHexByte(packet[5]));
            LogHelper.appendByteAndLog(packet[4], builder, logger, "AirohaMmiMgr158x");
            for (FlowEntry listener : (Collection<FlowEntry>) callback.listeners.values()) {
                if (listener != null) {
                    ((DeviceControlImpl) listener).onObjectResult(module_id, packet);
                }
            }
        }
        return true;
    }

    /**
     * Records the partner pair from a 0x0D00 response of type 0x5B or 0x5D without notifying
     * anyone. A response of any other type or module leaves partnerEntry untouched. The body from
     * byte 6 on is read as two-byte pairs, and the first pair whose low byte is 0x05 is kept.
     */
    public static void handlePartnerSearch(MmiManager thiz, int module_id, byte[] packet, int status) {
        LorvevelLogger logger = thiz.logger;
        if ((status == 0x5B || status == 0x5D) && module_id == 0x0D00) {
            BytePair target = null;
            List<BytePair> list = new ArrayList<BytePair>();
            // Pairs start at index 6, and the bound length - 1 drops an odd trailing byte.
            // Example: 11 bytes give pairs at 6 and 8, and index 10 is ignored. A packet of 7
            // bytes or fewer gives no pairs and so a null partner.
            for (int i = 6; i < packet.length - 1; i = i + 2) {
                BytePair bytePair = new BytePair();
                bytePair.low = packet[i];
                bytePair.high = packet[i + 1];
                list.add(bytePair);
            }
            Iterator<BytePair> it = list.iterator();
            // Stops at the first match, so any later 0x05 pair is ignored.
            while (true) {
                if (it.hasNext()) {
                    BytePair pair = it.next();
                    if (pair.low == 0x05) {
                        target = pair;
                        break;
                    }
                } else {
                    break;
                }
            }
            if (target == null) {
                logger.d("AirohaMmiMgr1568", "partner not existing");
            } else {
                logger.d("AirohaMmiMgr1568", "partner found");
            }
            // Written even when null, so a response without the pair clears a partner recorded
            // earlier.
            thiz.partnerEntry = target;
        }
    }

    /**
     * Handles a type 0x5A packet for module 0x0900 whose value from bytes 7 and 6 is 20. The
     * result at byte 8 and the channel at byte 9 are read without a length check, so such packets
     * must carry at least 10 bytes. A matching packet returns true whether or not it succeeded. A
     * different value returns false after logging; other types or modules return false without
     * logging.
     */
    public static boolean handleRhoDone(MmiManager thiz, int module_id, byte[] packet, int status) {
        ListenerManager callback = (ListenerManager) thiz.listenerHub;
        LorvevelLogger logger = thiz.logger;
        boolean agentOnFirstChannel = false;
        if (status == 0x5A && module_id == 0x0900) {
            logger.d("LorvevelMmiMgr", "isDeviceRhoDone()");
            int module = ByteUtils.combineBytes(packet[7], packet[6]);
            if (module != 20) {
                logger.d("LorvevelMmiMgr", "module != 20");
                return false;
            }
            byte result = packet[8];
            byte agentChannel = packet[9];
            logger.d("LorvevelMmiMgr", "result = " + ByteUtils.toHexByte(result) + ", agentChannel = " + ByteUtils.toHexByte(agentChannel));
            // Only result 0x00 counts as success. On failure onFlag is not called.
            boolean success = result == 0x00;
            callback.logger.d("LorvevelMmiListenerMgr", "notifyRhoDone: status= " + success + ", agentChannel= " + (int) agentChannel);
            for (ProtocolCallbacks listener : (Collection<ProtocolCallbacks>) callback.listeners.values()) {
            }
            if (success) {
                // Only channel 0x01 sets the flag, so every other channel, including 0x00, is
                // reported as false.
                if (agentChannel == 0x01) {
                    agentOnFirstChannel = true;
                }
                for (ProtocolCallbacks listener : (Collection<ProtocolCallbacks>) callback.listeners.values()) {
                    if (listener != null) {
                        listener.onFlag(agentOnFirstChannel);
                    }
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Same parsing and outcome as handlePartnerSearch; only the log tag differs.
     */
    public static void handlePartnerSearch158x(MmiManager thiz, int module_id, byte[] packet, int status) {
        LorvevelLogger logger = thiz.logger;
        if ((status == 0x5B || status == 0x5D) && module_id == 0x0D00) {
            BytePair target = null;
            List<BytePair> list = new ArrayList<BytePair>();
            for (int i = 6; i < packet.length - 1; i = i + 2) {
                BytePair bytePair = new BytePair();
                bytePair.low = packet[i];
                bytePair.high = packet[i + 1];
                list.add(bytePair);
            }
            Iterator<BytePair> it = list.iterator();
            while (true) {
                if (it.hasNext()) {
                    BytePair pair = it.next();
                    if (pair.low == 0x05) {
                        target = pair;
                        break;
                    }
                } else {
                    break;
                }
            }
            if (target == null) {
                logger.d("AirohaMmiMgr158x", "partner not existing");
            } else {
                logger.d("AirohaMmiMgr158x", "partner found");
            }
            thiz.partnerEntry = target;
        }
    }

    /**
     * Parses the partner pair as handlePartnerSearch does, then reports presence changes under id
     * 104: code 0x01 when a partner appears where none was recorded, and 0x00 when a recorded one
     * is gone. Nothing is reported when presence is unchanged, and a partner replaced by a
     * different pair counts as unchanged. Other types or modules do nothing.
     */
    public static void handlePartnerChange(MmiManager thiz, int module_id, byte[] packet, int status) {
        BytePair target;
        LorvevelLogger logger = thiz.logger;
        if ((status == 0x5B || status == 0x5D) && module_id == 0x0D00) {
            target = null;
            List<BytePair> list = new ArrayList<BytePair>();
            for (int i = 6; i < packet.length - 1; i = i + 2) {
                BytePair bytePair = new BytePair();
                bytePair.low = packet[i];
                bytePair.high = packet[i + 1];
                list.add(bytePair);
            }
            Iterator<BytePair> it = list.iterator();
            while (true) {
                if (it.hasNext()) {
                    BytePair pair = it.next();
                    if (pair.low == 0x05) {
                        target = pair;
                        break;
                    }
                } else {
                    break;
                }
            }

            if (target == null) {
                logger.d("LorvevelMmiMgr", "partner not existing");
            } else {
                logger.d("LorvevelMmiMgr", "partner found");
            }
            ListenerManager callback = (ListenerManager) thiz.listenerHub;
            // Must compare against partnerEntry before the assignment below. Assigning first would
            // make both branches unreachable, and no change would ever be reported.
            if (thiz.partnerEntry == null && target != null) {
                callback.notifyRangeChanged(104, 0x01);
            } else if (thiz.partnerEntry != null && target == null) {
                callback.notifyRangeChanged(104, 0x00);
            }
            thiz.partnerEntry = target;
            // onToggle fires on every 0x0D00 response, even when presence did
            // not change.
            if (target != null) {
                for (ProtocolCallbacks listener : (Collection<ProtocolCallbacks>) callback.listeners.values()) {
                    if (listener != null) {
                        listener.onToggle(true);
                    }
                }
                return;
            }
            // Reached only when no partner pair was found, because the found case returns above.
            for (ProtocolCallbacks listener : (Collection<ProtocolCallbacks>) callback.listeners.values()) {
                if (listener != null) {
                    listener.onToggle(false);
                }
            }
        }
    }

    /**
     * Works like handleStatusNotify158x, with three differences. Listeners are cast to
     * ResponseCallback and receive onDeviceStatusChanged or onDataUpdated. Id 6 is diverted to the
     * link quality notification. Module 0x2305 is not in the 0x5D list.
     */
    public static boolean handleStatusNotify1568(MmiManager thiz, int module_id, byte[] packet) {
        ListenerManager callback = (ListenerManager) thiz.listenerHub;
        LorvevelLogger logger = thiz.logger;
        if (packet.length >= 9 && packet[1] == 0x5C && module_id == 0x2C82) {
            LogUtil.logPacket(packet, "", LogUtil.createPacketMessage(logger, "AirohaMmiMgr1568", "Get app common notify for status update from device.", "notify packet = "), logger, "AirohaMmiMgr1568");
            int id = (packet[7] << 8) + packet[6];
            // Id 6 carries link quality in bytes 9 and 10 instead of a status code, and never
            // takes the +200 path. With fewer than 11 bytes the packet is still consumed but
            // nothing is reported.
            if (id == 0x0006) {
                if (packet.length >= 11) {
                    callback.notifyLinkQuality(ByteUtils.combineBytes(packet[10], packet[9]));
                }
                return true;
            }
            logger.d("AirohaMmiMgr1568", LogHelper.buildMessage(id, "notifyUpdateDeviceStatus: module id = ", ", status code = ").append(packet[8]).toString());
            // Example: id 0x0010 (16) is reported as 216, along with the status code from byte 8.
            id += 200;
            byte code = packet[8];
            for (ResponseCallback listener : (Collection<ResponseCallback>) callback.listeners.values()) {
                if (listener != null) {
                    listener.onDeviceStatusChanged(id, code);
                }
            }
        } else {
            if (packet[1] != 0x5D || !(module_id == 0x2200 || module_id == 0x2201 || module_id == 0x2202 || module_id == 0x2203 || module_id == 0x2209 || module_id == 0x220A)) {
                return false;
            }
            logger.d("AirohaMmiMgr1568", LogUtil.createPacketMessage(logger, "AirohaMmiMgr1568", "Get app le audio notify for data update from device.", "notify packet = ").append(ByteUtils.formatBytes("", packet)).toString());
            StringBuilder builder = new StringBuilder().append("notifyUpdateDeviceStatus: raceId = ").append(ByteUtils.toHexByte(packet[5]));
            LogHelper.appendByteAndLog(packet[4], builder, logger, "AirohaMmiMgr1568");
            for (ResponseCallback listener : (Collection<ResponseCallback>) callback.listeners.values()) {
                if (listener != null) {
                    listener.onDataUpdated(module_id, packet);
                }
            }
        }
        return true;
    }

    /**
     * Matches a type 0x5A packet for module 0x0900, at least 9 bytes long, whose value from bytes
     * 7 and 6 is 10, and returns true for it; the state is read from byte 8.
     */
    public static boolean handleAudioPathNotify(MmiManager thiz, int module_id, byte[] packet, int status) {
        if (status == 0x5A && module_id == 0x0900 &&
                packet.length >= 9 && ByteUtils.combineBytes(packet[7], packet[6]) == 10) {
            thiz.logger.d("LorvevelMmiMgr", "isDeviceAudioPathNotify");
            byte state = packet[8];
            ListenerManager callback = (ListenerManager) thiz.listenerHub;
            for (ProtocolCallbacks listener : (Collection<ProtocolCallbacks>) callback.listeners.values()) {
            }
            return true;
        }
        return false;
    }

    /**
     * Catch-all for any 0x5D packet of at least 2 bytes: each listener gets onObjectResult with id
     * -1 and the whole packet. A 1-byte or empty packet returns false.
     */
    public static boolean handleUnknownNotify(MmiManager thiz, byte[] packet) {
        LorvevelLogger logger = thiz.logger;
        if (packet.length < 2 || packet[1] != 0x5D) {
            return false;
        } else {
            LogUtil.logPacket(packet, "", LogUtil.createPacketMessage(logger, "LorvevelMmiMgr", "Get unknown notify from device.", "notify packet = "), logger, "LorvevelMmiMgr");
            // One copy is shared by all listeners. The caller's array is left as it is, but a
            // listener that changes the copy affects the listeners after it.
            byte[] copy = Arrays.copyOfRange(packet, 0, packet.length);
            ListenerManager callback = (ListenerManager) thiz.listenerHub;
            for (ProtocolCallbacks listener : (Collection<ProtocolCallbacks>) callback.listeners.values()) {
                if (listener != null) {
                    listener.onObjectResult(-1, copy);
                }
            }
        }
        return true;
    }

    /**
     * Two checks in order, both for module 0x0901 with type byte 92 or 93 (0x5C or 0x5D). The
     * first needs 13 bytes, bytes 6 to 8 equal to 05 00 00 and byte 12 equal to 0x05. It sends an
     * id and the bytes from index 9 on to onObjectResult. Packets failing it fall through to the
     * second check, which needs 10 bytes and byte 8 equal to 0. That check passes the id from
     * bytes 7 and 6, with status byte 9, to notifyRangeChanged.
     */
    public static boolean handleStatusUpdate(MmiManager thiz, int module_id, byte[] packet) {
        ListenerManager callback = (ListenerManager) thiz.listenerHub;
        LorvevelLogger logger = thiz.logger;
        if ((packet.length >= 13) && (packet[1] == 92 || packet[1] == 93)) {
            if (module_id == 0x0901 && packet[6] == 0x05 && packet[7] == 0x00 && packet[8] == 0x00 && packet[12] == 0x05) {
                LogUtil.logPacket(packet, "", LogUtil.createPacketMessage(logger, "LorvevelMmiMgr", "Get notify for status update from device.", "notify packet = "), logger, "LorvevelMmiMgr");
                // Bytes 6 and 7 are fixed by the test above, so this id is always (0 << 8) + 5 =
                // 5.
                int id = (packet[7] << 8) + packet[6];
                // Example: a 13-byte packet gives a 4-byte payload, indexes 9 to 12, whose last
                // byte is the 0x05 checked above.
                byte[] payload = Arrays.copyOfRange(packet, 9, packet.length);
                for (ProtocolCallbacks listener : (Collection<ProtocolCallbacks>) callback.listeners.values()) {
                    if (listener != null) {
                        listener.onObjectResult(id, payload);
                    }
                }
                return true;
            }
        }


        // A 13-byte packet whose byte 12 is not 0x05 also lands here, provided byte 8 is 0.
        if ((packet.length >= 10) && (packet[1] == 92 || packet[1] == 93)) {
            if (module_id == 0x0901 && packet[8] == 0x00) {
                LogUtil.logPacket(packet, "", LogUtil.createPacketMessage(logger, "LorvevelMmiMgr", "Get notify for status update from device.", "notify packet = "), logger, "LorvevelMmiMgr");
                int id = (packet[7] << 8) + packet[6];
                LogHelper.logWithByte(LogHelper.buildMessage(id, "notifyUpdateDeviceStatus: module id = ", ", status code = "), packet[9], logger, "LorvevelMmiMgr");
                callback.notifyRangeChanged(id, packet[9]);
                return true;
            }
        }
        return false;
    }

    /**
     * Queues one variant-0 MmiSetOnOffCommand that carries the power byte to module 0x0E06 and
     * expects a 0x5B response, then polls. Like every command method below, it does not wait: the
     * command starts once it heads the queue and no other stage is current.
     */
    public void sendPowerCommand(byte power) {
        ConcurrentLinkedQueue queue = this.stageQueue;
        MmiSetOnOffCommand off = new MmiSetOnOffCommand(this, 0);
        off.value = power;
        off.moduleInfo = 0x0E06;
        off.rspType = 0x5B;
        queue.offer(off);
        pollStageQueue();
    }

    /**
     * Puts config and index in one AncPassThruGainCommand for module 0x0E06. send_relay travels on
     * that command as a field instead of adding a separate relay stage.
     */
    public void setMmiConfig(short config, byte duration1, boolean send_relay) {
        ConcurrentLinkedQueue queue = this.stageQueue;
        AncPassThruGainCommand mmi = new AncPassThruGainCommand(this);

        mmi.config = config;
        mmi.index = duration1;
        mmi.moduleInfo = 0x0E06;
        mmi.rspType = 0x5B;
        mmi.sendRelay = send_relay;

        queue.offer(mmi);

        pollStageQueue();
    }

    /**
     * The name must encode to at most 30 UTF-8 bytes. Example: ten three-byte characters (30
     * bytes) pass, and eleven (33 bytes) are rejected. The check runs before the first offer, so a
     * rejected name queues nothing and starts a variant-4 DispatchRunnable on a new thread
     * instead. A null name ends in the same catch, through getBytes.
     */
    public void setDeviceName(String name, boolean sendRelay) {
        ConcurrentLinkedQueue queue = this.stageQueue;
        try {
            RawDataCommand device = new RawDataCommand(this);
            device.nameBytes = name.getBytes(StandardCharsets.UTF_8);
            if (device.nameBytes == null || device.nameBytes.length > 30) {
                throw new Exception("invalid device name");
            }
            device.moduleInfo = 0x0A01;
            device.rspType = 0x5B;
            queue.offer(device);
            // A second stage relays the same name to the partner through module 0x0D01 with
            // response 0x5D. It carries the direct command's module 0x0A01 and type 0x5B as its
            // origin, and runs after the local stage.
            if (sendRelay) {
                RawDataRelayCommand relayCommand = new RawDataRelayCommand(this);
                relayCommand.nameBytes = name.getBytes(StandardCharsets.UTF_8);
                if (relayCommand.nameBytes == null || relayCommand.nameBytes.length > 30) {
                    throw new Exception("invalid device name");
                }
                relayCommand.moduleInfo = 0x0D01;
                relayCommand.rspType = 0x5D;
                relayCommand.originModuleId = 0x0A01;
                relayCommand.originRspType = 0x5B;
                relayCommand.relay = true;
                queue.offer(relayCommand);
            }

            pollStageQueue();
        } catch (Exception e) {
            (new Thread(new DispatchRunnable(this, 4))).start();
        }
    }

    /**
     * Both flags are set on every call, so only the three parameter bytes vary; the command goes
     * to module 0x0E06 like sendPowerCommand.
     */
    public void setDeviceParams(byte value1, byte value2, byte value3) {
        ConcurrentLinkedQueue queue = this.stageQueue;
        SetParamsCommand command = new SetParamsCommand(this);

        command.firstFlag = true;
        command.secondFlag = true;
        command.param1 = value1;
        command.param2 = value2;
        command.param3 = value3;
        command.moduleInfo = 0x0E06;
        command.rspType = 0x5B;

        queue.offer(command);

        pollStageQueue();
    }

    /**
     * Entry point for a stage built elsewhere; it is appended and polled like the built-in
     * commands. A BaseRequest matches the mode-1 cast in pollStageQueue; in another mode the cast
     * fails and the exception is only logged.
     */
    public void enqueueStage2(BaseRequest request) {
        stageQueue.offer(request);
        pollStageQueue();
    }

    /**
     * Same as enqueueStage2 for BisCommand stages, which match the mode-0 cast in pollStageQueue.
     */
    public void enqueueStage(BisCommand stage) {
        stageQueue.offer(stage);
        pollStageQueue();
    }

    /**
     * The app.bis setters that follow (touch, mix ratio, mic volume, in-ear, auto power off,
     * pass-through, sidetone) use module 11394 with response 0x5B. They set moduleId and
     * responseType instead of moduleInfo and rspType, and differ by class, variant number and
     * fields.
     */
    public void setTouchEnableStatus(boolean feedback) {
        ConcurrentLinkedQueue queue = this.stageQueue;


        TouchEnableCommand set = new TouchEnableCommand(this);
        set.stageName = "MmiStageSetTouchEnableStatus";
        set.enabled = feedback;

        set.moduleId = 11394;
        set.responseType = 0x5B;
        queue.offer(set);

        pollStageQueue();
    }

    public void setAudioFlag(boolean featureBits) {
        ConcurrentLinkedQueue queue = this.stageQueue;
        GameModeCommand audioflag = new GameModeCommand(this);

        audioflag.enabled = featureBits;
        audioflag.moduleInfo = 0x1101;
        audioflag.rspType = 0x5B;

        queue.offer(audioflag);

        pollStageQueue();
    }

    /**
     * Only the low 8 bits of value are sent. 300 becomes 44 (300 - 256), and 200 becomes the byte
     * 0xC8, which Java reads as -56.
     */
    public void setGameChatMixRatio(int value) {
        ConcurrentLinkedQueue queue = this.stageQueue;
        ByteParamCommand gamemix = new ByteParamCommand(this, 0);

        gamemix.stageName = "MmiStageSetGameChatMixRatio";
        gamemix.param = (byte) ((value) & 0xFF);
        gamemix.moduleId = 11394;
        gamemix.responseType = 0x5B;

        queue.offer(gamemix);

        pollStageQueue();
    }

    /**
     * The volume is truncated the same way as the mix ratio: 256 is sent as 0.
     */
    public void setGameMicVolume(int volume) {
        ConcurrentLinkedQueue queue = this.stageQueue;

        ByteParamCommand gamemicvol = new ByteParamCommand(this, 1);
        gamemicvol.stageName = "MmiStageSetGameMicVolume";
        gamemicvol.param = (byte) ((volume) & 0xFF);

        gamemicvol.moduleId = 11394;
        gamemicvol.responseType = 0x5B;

        queue.offer(gamemicvol);

        pollStageQueue();
    }

    /**
     * featureId 2 here matches param 2 in getInearEnableStatus; this uses variant 1 of
     * FeatureSwitchCommand, and advanced pass-through uses variant 0.
     */
    public void setInearEnableStatus(boolean status) {
        ConcurrentLinkedQueue queue = this.stageQueue;
        FeatureSwitchCommand inearstatus = new FeatureSwitchCommand(this, 1);
        inearstatus.featureId = 2;
        inearstatus.stageName = "MmiStageSetInearEnableStatus";

        inearstatus.enabled = status;
        inearstatus.moduleId = 11394;
        inearstatus.responseType = 0x5B;
        queue.offer(inearstatus);
        pollStageQueue();
    }


    /**
     * featureId 0x01 matches param 1 in getAutoPowerOffStatus; power goes unchanged into the
     * command's timeout field.
     */
    public void setAutoPowerOffStatus(int power, final boolean status) {
        ConcurrentLinkedQueue queue = this.stageQueue;
        AutoPowerOffCommand autoOff = new AutoPowerOffCommand(this);
        autoOff.featureId = 0x01;
        autoOff.stageName = "MmiStageSetAutoPowerOffStatus";

        autoOff.enabled = status;
        autoOff.timeout = power;
        autoOff.moduleId = 11394;
        autoOff.responseType = 0x5B;
        queue.offer(autoOff);
        pollStageQueue();
    }

    /**
     * featureId 0x08 matches param 0x08 in getAdvancedPassthroughStatus.
     */
    public void setAdvancedPassthroughStatus(final boolean status) {
        ConcurrentLinkedQueue queue = this.stageQueue;
        FeatureSwitchCommand ambient = new FeatureSwitchCommand(this, 0);
        ambient.featureId = 0x08;
        ambient.stageName = "MmiStageSetAdvancedPassthroughStatus";

        ambient.enabled = status;
        ambient.moduleId = 11394;
        ambient.responseType = 0x5B;
        queue.offer(ambient);
        pollStageQueue();
    }

    /**
     * true is sent as 1 and false as 0, through variant 3 of ByteParamCommand.
     */
    public void setSidetoneState(boolean status) {
        ConcurrentLinkedQueue queue = this.stageQueue;
        ByteParamCommand sidestate = new ByteParamCommand(this, 3);

        sidestate.stageName = "MmiStageSetSidetoneState";
        sidestate.param = (byte) (status ? 1 : 0);
        sidestate.moduleId = 11394;
        sidestate.responseType = 0x5B;
        queue.offer(sidestate);
        pollStageQueue();
    }


    /**
     * Unlike the state, the level is a full short and is passed unchanged, through variant 3 of
     * ShortParamCommand.
     */
    public void setSidetoneLevel(short status) {
        ConcurrentLinkedQueue queue = this.stageQueue;
        ShortParamCommand sidelevel = new ShortParamCommand(this, 3);

        sidelevel.stageName = "MmiStageSetSidetoneLevel";
        sidelevel.param = status;
        sidelevel.moduleId = 11394;
        sidelevel.responseType = 0x5B;
        queue.offer(sidelevel);
        pollStageQueue();
    }


    /**
     * Uses module 2304 instead of 11394; the status byte is passed unchanged.
     */
    public void setShareMode(byte status) {
        ConcurrentLinkedQueue queue = this.stageQueue;
        ByteParamCommand shareMode = new ByteParamCommand(this, 2);

        shareMode.stageName = "MmiStageSetShareMode";
        shareMode.param = status;
        shareMode.moduleId = 2304;
        shareMode.responseType = 0x5B;
        queue.offer(shareMode);
        pollStageQueue();
    }


    /**
     * The three bytes go in order to an MmiStageFindMe stage for module 0x2C01 with response 0x5B.
     */
    public void setFeatureParams(byte value1, byte value2, byte value3) {
        ConcurrentLinkedQueue queue = this.stageQueue;
        MmiStageFindMe findMeCommand = new MmiStageFindMe(this);

        findMeCommand.moduleInfo = 0x2C01;
        findMeCommand.rspType = 0x5B;
        findMeCommand.param1 = value1;
        findMeCommand.param2 = value2;
        findMeCommand.param3 = value3;

        queue.offer(findMeCommand);

        pollStageQueue();
    }

    /**
     * Queues up to two role queries: a local one unless the role is PARTNER, then a relayed one
     * unless it is AGENT. A role that is neither queues both, local first. Mode 1 builds
     * DeviceInfoRequest objects with index 0x1003. Every other mode builds DeviceInfoCommand
     * objects with lengthValue 0xf500, matching the pollStageQueue cast for modes other than 0 and
     * 1.
     */
    public void setRoleRelay(DeviceRole2 deviceRole) {
        switch (mode) {
            case 1: {
                ConcurrentLinkedQueue queue3 = this.stageQueue;
                DeviceRole2 partner = DeviceRole2.PARTNER;
                if (deviceRole != partner) {
                    DeviceInfoRequest brEdrRole2 = new DeviceInfoRequest(this, 0);
                    brEdrRole2.index = 0x1003;
                    brEdrRole2.role = DeviceRole2.AGENT;
                    queue3.offer(brEdrRole2);
                }
                if (deviceRole != DeviceRole2.AGENT) {
                    // Relay form: sent through module 0x0D01 with response 0x5D, naming the local
                    // module 0x0A00 and type 0x5B that it wraps.
                    DeviceInfoRequest agentCommand2 = new DeviceInfoRequest(this, 1);
                    agentCommand2.index = 0x1003;
                    agentCommand2.moduleId = 0x0D01;
                    agentCommand2.responseType = 0x5D;
                    agentCommand2.relayModuleId = 0x0A00;
                    agentCommand2.relayResponseType = 0x5B;
                    agentCommand2.relayEnabled = true;
                    agentCommand2.role = partner;
                    queue3.offer(agentCommand2);
                }
                pollStageQueue();
                return;
            }
            default: {
                ConcurrentLinkedQueue queue2 = this.stageQueue;
                DeviceRole2 partner = DeviceRole2.PARTNER;
                if (deviceRole != partner) {
                    DeviceInfoCommand brEdrRole = new DeviceInfoCommand(this, 0);
                    brEdrRole.lengthValue = 0xf500;
                    brEdrRole.target = DeviceRole2.AGENT;
                    queue2.offer(brEdrRole);
                }
                if (deviceRole != DeviceRole2.AGENT) {
                    // Same relay wrapping as the mode-1 branch, set through the MmiCommand field
                    // names.
                    DeviceInfoCommand agentCommand = new DeviceInfoCommand(this, 1);
                    agentCommand.lengthValue = 0xf500;
                    agentCommand.moduleInfo = 0x0D01;
                    agentCommand.rspType = 0x5D;
                    agentCommand.originModuleId = 0x0A00;
                    agentCommand.originRspType = 0x5B;
                    agentCommand.relay = true;
                    agentCommand.target = partner;
                    queue2.offer(agentCommand);
                }
                pollStageQueue();
                return;
            }
        }
    }

    /**
     * Registers a listener under a tag only if the tag is new. A second call with the same tag is
     * ignored without a log, so the first listener stays. It holds the manager's monitor, the same
     * one destroy takes to clear the map.
     */
    public void addListener(String ttag, ResponseCallback listener) {
        ListenerManager listenerManager = (ListenerManager) this.listenerHub;
        synchronized (listenerManager) {
            if (!listenerManager.listeners.containsKey(ttag)) {
                listenerManager.logger.d("LorvevelMmiListenerMgr", "addListener: tag = ".concat(ttag));
                listenerManager.listeners.put(ttag, listener);
                return;
            }
        }
    }

    /**
     * Same rule as addListener for the other listener type. Both share one map, so a tag used by
     * either one blocks the other.
     */
    public void addListener2(String ttag, ProtocolCallbacks listener) {
        ListenerManager listenerManager = (ListenerManager) this.listenerHub;
        synchronized (listenerManager) {
            if (!listenerManager.listeners.containsKey(ttag)) {
                listenerManager.logger.d("LorvevelMmiListenerMgr", "addListener: tag = ".concat(ttag));
                listenerManager.listeners.put(ttag, listener);
                return;
            }
        }
    }

    /**
     * Queues two MmiReloadNvCommand stages for the local side (variants 0 and 2, values -3582 then
     * -3581) unless the role is PARTNER. It then queues the relayed pair (variants 1 and 3) unless
     * the role is AGENT. Example: AGENT queues two stages, PARTNER two, and a role that is neither
     * four. Unlike setRoleRelay, it ignores mode.
     */
    public void setDeviceRole(DeviceRole2 deviceRole) {
        ConcurrentLinkedQueue queue = this.stageQueue;
        if (deviceRole != DeviceRole2.PARTNER) {
            MmiReloadNvCommand deviceroleMmiCommand = new MmiReloadNvCommand(this, 0);
            deviceroleMmiCommand.value = -3582;
            deviceroleMmiCommand.moduleInfo = 0x0A00;
            deviceroleMmiCommand.rspType = 0x5B;
            queue.offer(deviceroleMmiCommand);

            MmiReloadNvCommand secondCommand = new MmiReloadNvCommand(this, 2);
            secondCommand.value = -3581;
            secondCommand.moduleInfo = 0x0A00;
            secondCommand.rspType = 0x5B;
            queue.offer(secondCommand);
        }
        if (deviceRole != DeviceRole2.AGENT) {
            MmiReloadNvCommand deviceroleMmiCommand2 = new MmiReloadNvCommand(this, 1);
            deviceroleMmiCommand2.value = -3582;
            deviceroleMmiCommand2.moduleInfo = 0x0D01;
            deviceroleMmiCommand2.rspType = 0x5D;
            deviceroleMmiCommand2.originModuleId = 0x0A00;
            deviceroleMmiCommand2.originRspType = 0x5B;
            deviceroleMmiCommand2.relay = true;
            queue.offer(deviceroleMmiCommand2);

            MmiReloadNvCommand secondCommand2 = new MmiReloadNvCommand(this, 3);
            secondCommand2.value = -3581;
            secondCommand2.moduleInfo = 0x0D01;
            secondCommand2.rspType = 0x5D;
            secondCommand2.originModuleId = 0x0A00;
            secondCommand2.originRspType = 0x5B;
            secondCommand2.relay = true;
            queue.offer(secondCommand2);
        }
        pollStageQueue();
    }

    /**
     * Queues a key map write, a peer key map write and an NV reload for the local side. When value
     * is true, the same three follow relayed through module 0x0D01, so true queues six stages and
     * false three. Mode 1 uses KeyMapRequest, and ReloadNvRequest with key -3370 on module 0x0A09.
     * Other modes use MmiSimpleCommand variants and MmiReloadNvCommand with -3353.
     */
    public void setKeyMap(boolean value) {
        switch (mode) {
            case 1: {
                ConcurrentLinkedQueue queue4 = this.stageQueue;
                BaseRequest keymapRequest = new KeyMapRequest(this, 6);
                keymapRequest.stageName = "MmiStageSetKeyMap";
                keymapRequest.moduleId = 0x0A01;
                keymapRequest.responseType = 0x5B;
                queue4.offer(keymapRequest);
                BaseRequest peerKeymapRequest = new KeyMapRequest(this, 8);
                peerKeymapRequest.stageName = "MmiStageSetPeerKeyMap";
                peerKeymapRequest.moduleId = 0x0A01;
                peerKeymapRequest.responseType = 0x5B;
                queue4.offer(peerKeymapRequest);
                // Queued after both writes; with one stage at a time, it runs after them.
                ReloadNvRequest fetchNvRequest = new ReloadNvRequest(this, 2);
                fetchNvRequest.stageName = "MmiStageReloadNv";
                fetchNvRequest.nvKeyId = -3370;
                fetchNvRequest.moduleId = 0x0A09;
                fetchNvRequest.responseType = 0x5B;
                queue4.offer(fetchNvRequest);
                if (value) {
                    BaseRequest keymapRelayRequest = new KeyMapRequest(this, 7);
                    keymapRelayRequest.stageName = "MmiStageSetKeyMapRelay";
                    keymapRelayRequest.moduleId = 0x0D01;
                    keymapRelayRequest.responseType = 0x5D;
                    keymapRelayRequest.relayModuleId = 0x0A01;
                    keymapRelayRequest.relayResponseType = 0x5B;
                    keymapRelayRequest.relayEnabled = true;
                    queue4.offer(keymapRelayRequest);
                    BaseRequest peerKeymapRelayRequest = new KeyMapRequest(this, 9);
                    peerKeymapRelayRequest.stageName = "MmiStageSetPeerKeyMapRelay";
                    peerKeymapRelayRequest.moduleId = 0x0D01;
                    peerKeymapRelayRequest.responseType = 0x5D;
                    peerKeymapRelayRequest.relayModuleId = 0x0A01;
                    peerKeymapRelayRequest.relayResponseType = 0x5B;
                    peerKeymapRelayRequest.relayEnabled = true;
                    queue4.offer(peerKeymapRelayRequest);
                    ReloadNvRequest fetchNvRequestRelay = new ReloadNvRequest(this, 3);
                    fetchNvRequestRelay.stageName = "MmiStageReloadNvRelay";
                    fetchNvRequestRelay.nvKeyId = -3370;
                    fetchNvRequestRelay.moduleId = 0x0D01;
                    fetchNvRequestRelay.responseType = 0x5D;
                    fetchNvRequestRelay.relayModuleId = 0x0A09;
                    fetchNvRequestRelay.relayResponseType = 0x5B;
                    fetchNvRequestRelay.relayEnabled = true;
                    queue4.offer(fetchNvRequestRelay);
                }
                pollStageQueue();
                return;
            }
            default: {
                ConcurrentLinkedQueue queue3 = this.stageQueue;
                MmiCommand keymapMmiCommand = new MmiSimpleCommand(this, 9);
                keymapMmiCommand.stageName = "MmiStageSetKeyMap";
                keymapMmiCommand.moduleInfo = 0x0A01;
                keymapMmiCommand.rspType = 0x5B;
                queue3.offer(keymapMmiCommand);
                MmiCommand peerKeymapMmiCommand = new MmiSimpleCommand(this, 11);
                peerKeymapMmiCommand.stageName = "MmiStageSetPeerKeyMap";
                peerKeymapMmiCommand.moduleInfo = 0x0A01;
                peerKeymapMmiCommand.rspType = 0x5B;
                queue3.offer(peerKeymapMmiCommand);
                // Same local write, write, reload order as the mode-1 branch, with the reload
                // built through the MmiReloadNvCommand constructor.
                queue3.offer(new MmiReloadNvCommand(this, (short) -3353, 4));
                if (value) {
                    MmiCommand keymapRelayMmiCommand = new MmiSimpleCommand(this, 10);
                    keymapRelayMmiCommand.stageName = "MmiStageSetKeyMapRelay";
                    keymapRelayMmiCommand.moduleInfo = 0x0D01;
                    keymapRelayMmiCommand.rspType = 0x5D;
                    keymapRelayMmiCommand.originModuleId = 0x0A01;
                    keymapRelayMmiCommand.originRspType = 0x5B;
                    keymapRelayMmiCommand.relay = true;
                    queue3.offer(keymapRelayMmiCommand);
                    MmiCommand peerKeymapRelayMmiCommand = new MmiSimpleCommand(this, 12);
                    peerKeymapRelayMmiCommand.stageName = "MmiStageSetPeerKeyMapRelay";
                    peerKeymapRelayMmiCommand.moduleInfo = 0x0D01;
                    peerKeymapRelayMmiCommand.rspType = 0x5D;
                    peerKeymapRelayMmiCommand.originModuleId = 0x0A01;
                    peerKeymapRelayMmiCommand.originRspType = 0x5B;
                    peerKeymapRelayMmiCommand.relay = true;
                    queue3.offer(peerKeymapRelayMmiCommand);
                    queue3.offer(new MmiReloadNvCommand(this, (short) -3353, 5));
                }
                pollStageQueue();
                return;
            }
        }
    }

    /**
     * Module 2305 with response 0x5B, shared with getPassThruMode and getPassThruStatus; the three
     * differ only by MmiSimpleCommand variant (6, 3 and 1).
     */
    public void getPassThruGain() {
        ConcurrentLinkedQueue queue = this.stageQueue;
        MmiCommand gain = new MmiSimpleCommand(this, 6);

        gain.stageName = "MmiStageGetPassThruGain";
        gain.moduleInfo = 2305;
        gain.rspType = 0x5B;

        queue.offer(gain);

        pollStageQueue();
    }

    /**
     * Queries go to module 11395, one above the 11394 used by the matching setters.
     */
    public void getTouchEnableStatus() {
        ConcurrentLinkedQueue queue = this.stageQueue;
        BisCommand touch = new SimpleBisCommand(this, 5);

        touch.stageName = "MmiStageGetTouchEnableStatus";
        touch.moduleId = 11395;
        touch.responseType = 0x5B;

        queue.offer(touch);

        pollStageQueue();
    }

    public void getPassThruMode() {
        ConcurrentLinkedQueue queue = this.stageQueue;
        MmiCommand mode = new MmiSimpleCommand(this, 3);

        mode.moduleInfo = 2305;
        mode.rspType = 0x5B;
        queue.offer(mode);

        pollStageQueue();
    }

    public void getPassThruStatus() {
        ConcurrentLinkedQueue queue = this.stageQueue;
        MmiCommand status = new MmiSimpleCommand(this, 1);

        status.moduleInfo = 2305;
        status.rspType = 0x5B;
        queue.offer(status);

        pollStageQueue();
    }

    /**
     * param chooses what is read. It uses the same value, 2, that setInearEnableStatus sends as
     * featureId.
     */
    public void getInearEnableStatus() {
        ConcurrentLinkedQueue queue = this.stageQueue;
        ShortParamCommand inear = new ShortParamCommand(this, 2);
        inear.param = 2;
        inear.stageName = "MmiStageGetInearEnableStatus";
        inear.moduleId = 11395;
        inear.responseType = 0x5B;

        queue.offer(inear);

        pollStageQueue();
    }

    public void getAutoPowerOffStatus() {
        ConcurrentLinkedQueue queue = this.stageQueue;
        ShortParamCommand poweroff = new ShortParamCommand(this, 1);

        poweroff.param = 1;
        poweroff.stageName = "MmiStageGetAutoPowerOffStatus";

        poweroff.moduleId = 11395;
        poweroff.responseType = 0x5B;

        queue.offer(poweroff);

        pollStageQueue();
    }

    public void getAdvancedPassthroughStatus() {
        ConcurrentLinkedQueue queue = this.stageQueue;
        ShortParamCommand passthrough = new ShortParamCommand(this, 0);

        passthrough.param = 0x08;
        passthrough.stageName = "MmiStageGetAdvancedPassthroughStatus";

        passthrough.moduleId = 11395;
        passthrough.responseType = 0x5B;

        queue.offer(passthrough);

        pollStageQueue();
    }

    /**
     * A single stage on module 0x0CD4, also used by getAgentSide.
     */
    public void getDeviceStatus() {
        ConcurrentLinkedQueue queue = this.stageQueue;
        MmiCommand mmi = new MmiSimpleCommand(this, 0);

        mmi.moduleInfo = 0x0CD4;
        mmi.rspType = 0x5B;
        queue.offer(mmi);

        pollStageQueue();
    }

    /**
     * Sends index as the value on module 0x0CD6, with expectedType 0x5B and rspType 0x5D set
     * separately.
     */
    public void getAgentStatus(byte index) {
        ConcurrentLinkedQueue queue = this.stageQueue;
        MmiSetOnOffCommand agent = new MmiSetOnOffCommand(this, 4);
        DeviceRole2.AGENT.getId();
        agent.moduleInfo = 0x0CD6;
        agent.value = index;
        agent.expectedType = 0x5B;
        agent.rspType = 0x5D;

        queue.offer(agent);

        pollStageQueue();
    }

    /**
     * The value sent is the id of the role passed in. Example: passing DeviceRole2.PARTNER sends
     * the partner's id, so the stage asks about that side.
     */
    public void getFwVersion(DeviceRole2 agent) {
        ConcurrentLinkedQueue queue = this.stageQueue;
        byte index = agent.getId();
        MmiSetOnOffCommand version = new MmiSetOnOffCommand(this, 1);
        DeviceRole2.AGENT.getId();
        version.stageName = "00_GetFwVersion";
        version.moduleInfo = 0x1C07;
        version.value = index;
        version.rspType = 0x5D;

        queue.offer(version);

        pollStageQueue();
    }

    /**
     * The local query on module 0x0A00 is always queued; when request is true, a relayed copy for
     * the partner follows it.
     */
    public void getPeerState(boolean request) {
        ConcurrentLinkedQueue queue = this.stageQueue;
        MmiCommand curr = new MmiSimpleCommand(this, 7);

        curr.moduleInfo = 0x0A00;
        curr.rspType = 0x5B;

        queue.offer(curr);

        if (request) {
            MmiCommand peer_request = new MmiSimpleCommand(this, 8);

            peer_request.moduleInfo = 0x0D01;
            peer_request.rspType = 0x5D;
            peer_request.originModuleId = 0x0A00;
            peer_request.originRspType = 0x5B;
            peer_request.relay = true;

            queue.offer(peer_request);
        }

        pollStageQueue();
    }

    /**
     * Same local-then-relay pattern as getPeerState, using MmiSimpleCommand variants 4 and 5.
     */
    public void getKeyMap(boolean request) {
        ConcurrentLinkedQueue queue = this.stageQueue;
        MmiCommand stage_get_key_map = new MmiSimpleCommand(this, 4);

        stage_get_key_map.stageName = "MmiStageGetKeyMap";
        stage_get_key_map.moduleInfo = 0x0A00;
        stage_get_key_map.rspType = 0x5B;

        queue.offer(stage_get_key_map);

        if (request) {
            MmiCommand request_get_key_map = new MmiSimpleCommand(this, 5);

            request_get_key_map.moduleInfo = 0x0D01;
            request_get_key_map.rspType = 0x5D;

            request_get_key_map.originModuleId = 0x0A00;
            request_get_key_map.originRspType = 0x5B;
            request_get_key_map.relay = true;

            queue.offer(request_get_key_map);
        }

        pollStageQueue();
    }

    /**
     * Allows 10000 ms for the answer instead of the 2000 used elsewhere. It sends a two-byte zero
     * payload to module 0x0E13 with count 0x01 and expects type 0x5D. requestSealingStatus and
     * getLeakageDetectionStatus both route here.
     */
    public void getFeatureStatus() {
        ConcurrentLinkedQueue queue = this.stageQueue;
        StatusQueryCommand command = new StatusQueryCommand(this);

        command.timeout = 10000;
        command.payload = new byte[2];

        command.moduleInfo = 0x0E13;
        command.rspType = 0x5D;
        command.count = 0x01;

        queue.offer(command);

        pollStageQueue();

    }

    /**
     * Queue order when value2 is true: relayed set (variant 3), local set (variant 2), relayed
     * reload of key -3350 (variant 5), then local reload (variant 4). When value2 is false, only
     * the local set and reload are queued. Each write is therefore queued before its reload, with
     * the partner's steps ahead of the local ones.
     */
    public void setLinkMode(boolean value2, byte value3) {
        ConcurrentLinkedQueue queue = this.stageQueue;
        if (value2) {
            MmiSetOnOffCommand linkmode2Command = new MmiSetOnOffCommand(this, 3);
            linkmode2Command.moduleInfo = 0x0D01;
            linkmode2Command.rspType = 0x5D;
            linkmode2Command.value = value3;
            linkmode2Command.originModuleId = 0x0A01;
            linkmode2Command.originRspType = 0x5B;
            linkmode2Command.relay = true;
            queue.offer(linkmode2Command);
        }
        MmiSetOnOffCommand linkmodeMmiCommand = new MmiSetOnOffCommand(this, 2);
        linkmodeMmiCommand.value = value3;
        linkmodeMmiCommand.moduleInfo = 0x0A01;
        linkmodeMmiCommand.rspType = 0x5B;
        queue.offer(linkmodeMmiCommand);
        if (value2) {
            queue.offer(new MmiReloadNvCommand(this, (short) -3350, 5));
        }
        queue.offer(new MmiReloadNvCommand(this, (short) -3350, 4));
        pollStageQueue();
    }

    /**
     * Writes newdata to NV key key. Each side gets a save stage carrying the data length, then a
     * write stage with up to 3 retries. With request_2, the partner's stages, preceded by a
     * default MmiSimpleCommand, are queued before the local ones: five stages in all, otherwise
     * two.
     */
    public void sendData(byte[] newdata, boolean request_2, int key) {
        ConcurrentLinkedQueue queue4 = this.stageQueue;
        if (request_2) {

            queue4.offer(new MmiSimpleCommand(this));
            // The length is cast to short. 1000 stays 1000, but 40000 becomes -25536, so lengths
            // above 32767 arrive negative.
            short len = (short) newdata.length;
            MmiReloadNvCommand saveMmiCommand = new MmiReloadNvCommand(this, 7);
            saveMmiCommand.moduleInfo = 0x0D01;
            saveMmiCommand.rspType = 0x5D;
            saveMmiCommand.originModuleId = 0x0A03;
            saveMmiCommand.originRspType = 0x5B;
            saveMmiCommand.value = len;
            saveMmiCommand.retryEnabled = true;
            saveMmiCommand.relay = true;
            queue4.offer(saveMmiCommand);
            WriteNvKeyCommand relayKeyCommand = new WriteNvKeyCommand(this, 1);
            relayKeyCommand.moduleInfo = 0x0D01;
            relayKeyCommand.rspType = 0x5D;
            relayKeyCommand.originModuleId = 0x0A01;
            relayKeyCommand.originRspType = 0x5B;
            relayKeyCommand.nvKey = key;
            relayKeyCommand.data = newdata;
            relayKeyCommand.retryEnabled = true;
            relayKeyCommand.relay = true;
            relayKeyCommand.maxRetry = 3;
            queue4.offer(relayKeyCommand);
        }
        short len2 = (short) newdata.length;
        MmiReloadNvCommand saveMmiCommand2 = new MmiReloadNvCommand(this, 6);
        saveMmiCommand2.moduleInfo = 0x0A03;
        saveMmiCommand2.rspType = 0x5B;
        saveMmiCommand2.value = len2;
        saveMmiCommand2.retryEnabled = true;
        queue4.offer(saveMmiCommand2);
        WriteNvKeyCommand keyCommand = new WriteNvKeyCommand(this, 0);
        keyCommand.moduleInfo = 0x0A01;
        keyCommand.rspType = 0x5B;
        keyCommand.nvKey = key;
        keyCommand.data = newdata;
        keyCommand.retryEnabled = true;
        keyCommand.maxRetry = 3;
        queue4.offer(keyCommand);
        pollStageQueue();
    }

    /**
     * Turns a complete frame into a CustomCommand. Byte 1 is the packet type, bytes 4 and 5 give
     * the module id, and the bytes from index 6 on become the payload. Example: an 8-byte frame
     * carries 2 payload bytes, and a 6-byte frame carries none.
     */
    public void sendCustomCommand(final byte rspType, final byte[] data) {
        this.logger.d("LorvevelMmiMgr", "function = sendCustomCommand, variable = data: " + ByteUtils.formatBytes("", data) + "; rspType: " + ByteUtils.toHexByte(rspType));
        ConcurrentLinkedQueue queue = this.stageQueue;
        CustomCommand mmi = new CustomCommand(this);

        // A frame of 5 bytes or fewer fails at the index read. The exception is logged, and the
        // command is still queued with isCustom set and its other fields left at their defaults.
        try {
            mmi.isCustom = true;
            mmi.moduleInfo = ByteUtils.combineBytesReversed(data[5], data[4]);
            mmi.packetType = data[1];

            mmi.rspType = rspType;
            int reservedBuffSize = data.length - 6;
            mmi.payload = new byte[reservedBuffSize];
            System.arraycopy(data, 6, mmi.payload, 0, reservedBuffSize);
        } catch (Exception e) {
            mmi.logger.e(e);
        }

        queue.offer(mmi);
        pollStageQueue();

    }

    /**
     * Which side the agent is: the device status answer goes to onFlag(agentIsRight).
     */
    public void getAgentSide() {
        getDeviceStatus();
    }

    /**
     * The vendor and product strings of a side, reported through onNamedText.
     */
    public void getDeviceName(DeviceRole2 role) {
        setDeviceRole(role);
    }

    /**
     * Whether in-ear auto play and pause is on, reported through onAutoPlayPauseStatus.
     */
    public void getAutoPlayPauseStatus() {
        MmiCommand status = new MmiSimpleCommand(this, 13);
        status.stageName = "MmiStage_IR_GetOnOff";
        status.moduleInfo = 0x2C11;
        status.rspType = 0x5B;
        stageQueue.offer(status);
        pollStageQueue();
    }

    /**
     * The ear-tip sealing check, reported through onByteBlock(result, detail).
     */
    public void requestSealingStatus() {
        getFeatureStatus();
    }

    /**
     * Whether smart switch (game mode) is on, reported through onStatusByte.
     */
    public void getSmartSwitchStatus() {
        MmiCommand status = new MmiSimpleCommand(this, 14);
        status.stageName = "MmiStageGetSmartSwitch";
        // The same module, 0x1101, that setAudioFlag writes; setSmartSwitchStatus reuses
        // setAudioFlag.
        status.moduleInfo = 0x1101;
        status.rspType = 0x5B;
        stageQueue.offer(status);
        pollStageQueue();
    }

    public void setSmartSwitchStatus(boolean on) {
        setAudioFlag(on);
    }

    public void getGameModeState() {
        getSmartSwitchStatus();
    }

    /**
     * The sealing (leakage) check, reported through onByteBlock.
     */
    public void getLeakageDetectionStatus() {
        getFeatureStatus();
    }

    /**
     * A frame the app composed itself; see sendCustomCommand.
     */
    public void sendRaceCommand(byte respType, byte[] command) {
        sendCustomCommand(respType, command);
    }

    /**
     * Writes the ANC record to NV key nvKey, the partner's too when it is there; see sendData.
     */
    public void saveAncNv(byte[] data, boolean partnerExisting, int nvKey) {
        sendData(data, partnerExisting, nvKey);
    }

    public void setTouchStatus(boolean on) {
        setTouchEnableStatus(on);
    }

    public void getAncStatus() {
        // Variant 0 queries; variants 1, 2 and 3 are used by turnOnAnc, turnOffAnc and setAncGain.
        queueAnc(new AncSettingCommand(this, 0));
    }

    public void turnOnAnc(byte filter, byte mode, byte sync) {
        AncSettingCommand on = new AncSettingCommand(this, 1);
        on.filter = filter;
        on.mode = mode;
        on.sync = sync;
        queueAnc(on);
    }

    public void turnOffAnc(byte sync) {
        AncSettingCommand off = new AncSettingCommand(this, 2);
        off.sync = sync;
        queueAnc(off);
    }

    public void setAncGain(short gain, byte sync, boolean save) {
        AncSettingCommand set = new AncSettingCommand(this, 3);
        set.gain = gain;
        set.sync = sync;
        queueAnc(set);
    }

    /**
     * Shared tail for the ANC methods. All go to module 0x0E06 with response 0x5B, the same module
     * as sendPowerCommand and setDeviceParams.
     */
    private void queueAnc(AncSettingCommand command) {
        command.moduleInfo = 0x0E06;
        command.rspType = 0x5B;
        stageQueue.offer(command);
        pollStageQueue();
    }

    /**
     * Mode 2 registers the data and state listeners under "LorvevelMmiMgr". Every other mode,
     * including 0 and 1, registers them under "LorvevelMmiMgr1568". The listener map is a
     * ConcurrentHashMap, so the notify loops can iterate while listeners are added.
     */
    public MmiManager(AbstractHost connection, Handler handler, int mode) {
        this.mode = mode;
        // Both branches build the same state apart from the listener variant numbers (9 or 3, 11
        // or 1) and the registration tag.
        switch (mode) {
            case 2: {
                this.logger = LorvevelLogger.getInstance();
                this.stageQueue = new ConcurrentLinkedQueue<>();
                this.rspTimeoutMs = 2000;
                this.busy = false;
                this.stageLock = new ReentrantLock();
                this.timerLock = new ReentrantLock();
                HostDataListener dataListener = new HostDataListener(this, 9);
                HostEventDispatcher stateListener = new HostEventDispatcher(this, 9);
                this.handler = handler;
                ListenerManager listenerManager = new ListenerManager(11);
                listenerManager.logger = LorvevelLogger.getInstance();
                listenerManager.listeners = new ConcurrentHashMap<>();
                this.listenerHub = listenerManager;
                this.connection = connection;
                // Registration comes last, after listenerHub and connection are assigned, so
                // callbacks that arrive at once already find them set.
                connection.addStateListener("LorvevelMmiMgr", stateListener);
                connection.addDataListener("LorvevelMmiMgr", dataListener);
                return;
            }
            default: {
                this.logger = LorvevelLogger.getInstance();
                this.stageQueue = new ConcurrentLinkedQueue<>();
                this.rspTimeoutMs = 2000;
                this.busy = false;
                this.stageLock = new ReentrantLock();
                this.timerLock = new ReentrantLock();
                HostDataListener dataListener = new HostDataListener(this, 3);
                HostEventDispatcher stateListener = new HostEventDispatcher(this, 3);
                this.handler = handler;
                ListenerManager listenerManager = new ListenerManager(1);
                listenerManager.logger = LorvevelLogger.getInstance();
                listenerManager.listeners = new ConcurrentHashMap<>();
                this.listenerHub = listenerManager;
                this.connection = connection;
                connection.addStateListener("AirohaMmiMgr1568", stateListener);
                connection.addDataListener("AirohaMmiMgr1568", dataListener);
                return;
            }
        }
    }

    /**
     * Starts the head of the queue if no stage is current. The monitor on this serializes callers.
     * stageLock is tried at once and then for up to 5 s; if it still cannot be had, nothing
     * happens. Each mode casts the head to its own family and starts it: start for BisCommand and
     * BaseRequest, execute for MmiCommand. Any exception, including a failed cast, is logged.
     */
    public final void pollStageQueue() {
        switch (mode) {
            case 0:
                synchronized (this) {

                    logger.d("AirohaMmiMgr1568", "startPollStageQueue");
                    try {
                        if (stageLock.tryLock() || stageLock.tryLock(5000L, TimeUnit.MILLISECONDS)) {
                            if (this.currentStage == null) {
                                // On an empty queue, poll returns null and the start call throws.
                                // The catch logs it and currentStage stays null, so a later offer
                                // and poll can still start a stage.
                                BisCommand stage = (BisCommand) stageQueue.poll();
                                this.currentStage = stage;
                                stage.start();
                            } else {
                                logger.d("AirohaMmiMgr1568", "mCurrentStage is " + ((BisCommand) currentStage).stageName);
                            }
                        }
                    } catch (Exception e) {
                        logger.e(e);
                    } finally {
                        // Unlocked only if this thread holds the lock, since the timed tryLock may
                        // have failed or been interrupted.
                        if (stageLock.isHeldByCurrentThread()) {
                            stageLock.unlock();
                        }
                    }

                }
                return;
            case 1:
                synchronized (this) {
                    logger.d("AirohaMmiMgr158x", "startPollStageQueue");
                    try {
                        // Same steps as mode 0, with the head cast to BaseRequest.
                        if (stageLock.tryLock() || stageLock.tryLock(5000L, TimeUnit.MILLISECONDS)) {
                            if (currentStage == null) {
                                BaseRequest request = (BaseRequest) stageQueue.poll();
                                currentStage = request;
                                request.start();
                            } else {
                                logger.d("AirohaMmiMgr158x", "mCurrentStage is " + ((BaseRequest) currentStage).stageName);
                            }
                        }
                    } catch (Exception e) {
                        logger.e(e);
                    } finally {
                        if (stageLock.isHeldByCurrentThread()) {
                            stageLock.unlock();
                        }
                    }
                }
                return;

            default:
                synchronized (this) {

                    logger.d("LorvevelMmiMgr", "startPollStageQueue");
                    try {
                        // Same steps as mode 0, with the head cast to MmiCommand and started
                        // through execute.
                        if (stageLock.tryLock() || stageLock.tryLock(5000L, TimeUnit.MILLISECONDS)) {
                            if (this.currentStage == null) {
                                MmiCommand command = (MmiCommand) stageQueue.poll();
                                this.currentStage = command;
                                command.execute();
                            } else {
                                logger.d("LorvevelMmiMgr", "mCurrentStage is " + ((MmiCommand) currentStage).stageName);
                            }
                        }
                    } catch (Exception e) {
                        logger.e(e);
                    } finally {
                        if (stageLock.isHeldByCurrentThread()) {
                            stageLock.unlock();
                        }
                    }

                }
                return;

        }


    }

    /**
     * Stops the response timer, cancels pending sends under this mode's tag, detaches the state
     * and data listeners, then empties the listener map under the manager's monitor. With a null
     * connection, only the detaching is skipped. All steps share one try, so an exception is
     * logged and the steps after it are skipped.
     */
    public final void destroy() {
        switch (mode) {
            case 0:
                this.logger.d("AirohaMmiMgr1568", "destroy()");
                try {
                    this.stopRspTimer();
                    if (this.connection != null) {
                        this.connection.cancelTx("AirohaMMI1568");
                        this.connection.removeStateListener("AirohaMmiMgr1568");
                        this.connection.removeDataListener("AirohaMmiMgr1568");
                    }

                    ListenerManager listenerManager = (ListenerManager) this.listenerHub;
                    listenerManager.logger.d("LorvevelMmiListenerMgr", "clearListener");
                    synchronized (listenerManager) {
                        listenerManager.listeners.clear();
                        listenerManager.logger.d("LorvevelMmiListenerMgr", "cleared");
                    }
                } catch (Exception e) {
                    this.logger.e(e);
                }
                return;
            // Same steps as mode 0, using this mode's cancel and listener tags.
            case 1:
                logger.d("AirohaMmiMgr158x", "destroy()");
                try {
                    this.stopRspTimer();
                    if (this.connection != null) {
                        this.connection.cancelTx("AirohaMMI158x");
                        this.connection.removeStateListener("AirohaMmiMgr158x");
                        this.connection.removeDataListener("AirohaMmiMgr158x");
                    }

                    ListenerManager listenerManager = (ListenerManager) this.listenerHub;
                    listenerManager.logger.d("LorvevelMmiListenerMgr", "clearListener");
                    synchronized (listenerManager) {
                        listenerManager.listeners.clear();
                        listenerManager.logger.d("LorvevelMmiListenerMgr", "cleared");
                    }
                } catch (Exception e) {
                    logger.e(e);
                }
                return;
            // Same steps as mode 0, using the tags of the generic manager.
            default:
                this.logger.d("LorvevelMmiMgr", "destroy()");
                try {
                    this.stopRspTimer();
                    if (this.connection != null) {
                        this.connection.cancelTx("LorvevelMMI");
                        this.connection.removeStateListener("LorvevelMmiMgr");
                        this.connection.removeDataListener("LorvevelMmiMgr");
                    }

                    ListenerManager listenerManager = (ListenerManager) this.listenerHub;
                    listenerManager.logger.d("LorvevelMmiListenerMgr", "clearListener");
                    synchronized (listenerManager) {
                        listenerManager.listeners.clear();
                        listenerManager.logger.d("LorvevelMmiListenerMgr", "cleared");
                    }
                } catch (Exception e) {
                    this.logger.e(e);
                }
                return;
        }
    }

    /**
     * Cancels and clears rspTimer and rspTimerTask under timerLock, tried at once and then for up
     * to 3 s. If the lock is not obtained, both fields are left as they are. Null fields are
     * skipped, so a second call finds nothing to cancel.
     */
    public final void stopRspTimer() {
        switch (mode) {
            case 0: {
                ReentrantLock timerLock2 = this.timerLock;
                this.logger.d("AirohaMmiMgr1568", "stopRspTimer()");
                try {
                    if (timerLock2.tryLock() || timerLock2.tryLock(3000L, TimeUnit.MILLISECONDS)) {
                        if (this.rspTimer != null) {
                            this.rspTimer.cancel();
                            this.rspTimer = null;
                        }

                        // The task is cast to TimeoutTask, so rspTimerTask must hold that type or
                        // null.
                        TimerTask task = (TimeoutTask) this.rspTimerTask;
                        if (task != null) {
                            task.cancel();
                            this.rspTimerTask = null;
                        }
                    }
                } catch (Exception e) {
                    this.logger.e(e);
                } finally {
                    if (timerLock2.isHeldByCurrentThread()) {
                        timerLock2.unlock();
                    }
                }
                return;
            }
            // Same steps as mode 0; only the log tag differs.
            case 1: {
                ReentrantLock timerLock = this.timerLock;
                logger.d("AirohaMmiMgr158x", "stopRspTimer()");
                try {
                    if (timerLock.tryLock() || timerLock.tryLock(3000L, TimeUnit.MILLISECONDS)) {
                        if (this.rspTimer != null) {
                            this.rspTimer.cancel();
                            this.rspTimer = null;
                        }

                        TimerTask task = (TimeoutTask) this.rspTimerTask;
                        if (task != null) {
                            task.cancel();
                            this.rspTimerTask = null;
                        }
                    }
                } catch (Exception e) {
                    logger.e(e);
                } finally {
                    if (timerLock.isHeldByCurrentThread()) {
                        timerLock.unlock();
                    }
                }
                return;
            }
            // Same steps as mode 0; only the log tag differs.
            default: {
                ReentrantLock timerLock3 = this.timerLock;
                this.logger.d("LorvevelMmiMgr", "stopRspTimer()");
                try {
                    if (timerLock3.tryLock() || timerLock3.tryLock(3000L, TimeUnit.MILLISECONDS)) {
                        if (this.rspTimer != null) {
                            this.rspTimer.cancel();
                            this.rspTimer = null;
                        }

                        TimerTask task = (TimeoutTask) this.rspTimerTask;
                        if (task != null) {
                            task.cancel();
                            this.rspTimerTask = null;
                        }
                    }
                } catch (Exception e) {
                    this.logger.e(e);
                } finally {
                    if (timerLock3.isHeldByCurrentThread()) {
                        timerLock3.unlock();
                    }
                }
                return;
            }
        }
    }
}
