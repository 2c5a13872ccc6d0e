/*
 * Routes RCSP traffic between the app and connected Bluetooth devices. Outgoing commands become
 * packets wrapped in MessageTasks and queued on RcspConnectionManager; sendCommandAsync also
 * stamps a per-device sequence number and registers commands of type 2 or 3 in
 * DeviceSessionRegistry. Incoming bytes enter receiveDataFromDevice, which parses them through the
 * device's DeviceSession and converts each packet to a command. For the last connected device it
 * sorts them into opcode-1 data, device-initiated commands (handleRcspCommand) and responses that
 * update ChannelHandler, DeviceHistoryManager or the connection; from any other device only
 * command opcode 194 is handled. Results and errors go to listeners through
 * SecondaryGattCallbackDispatcher, while UI-facing callbacks are posted to a main-looper Handler.
 */
package app.bluetooth.connect;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.runner.DispatchRunnable;
import com.jieli.bluetooth.utils.BluetoothUtil;
import com.jieli.bluetooth.utils.CHexConver;
import com.jieli.bluetooth.utils.CommonUtil;
import com.jieli.bluetooth.utils.JL_Log;
import com.jieli.bluetooth.utils.ParseDataUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.bluetooth.ChannelHandler;
import app.bluetooth.CommandConverter;
import app.bluetooth.DeviceHistoryManager;
import app.bluetooth.DeviceSession;
import app.bluetooth.DeviceSessionRegistry;
import app.bluetooth.dispatch.SecondaryGattCallbackDispatcher;
import app.protocol.SettingsCommand;
import app.protocol2.Packet193;
import app.request.SimpleResponseRequestB;
import app.request.SingleByteRequest;
import attr.AttrItem;
import callback.ErrorHandler;
import command.CommunicationWayParam;
import command.DeviceInfoPayload;
import command.EventSink;
import command.IntBytesParam;
import command.SingleByteParam;
import device.command.Command11;
import device.command.Command209;
import device.command.SimpleCommand;
import app.bluetooth.model.ConnectConfig;
import app.bluetooth.model.DeviceState;
import model.DeviceStatus;
import app.bluetooth.model.MessageTask;
import response.CommandInfoAdv;
import response.ChipInfo;
import response.StatusInfo;
import response.RssiInfo;
import app.bluetooth.browse.BluetoothSessionManager;
import app.bluetooth.command.CommandSender;
import table.CommandTable;
import voice.BaseCommand;
import voice.BluetoothError;
import voice.CommandParam;
import voice.RcspPacket;
import voice.TlvEntry;

public final class RcspDispatcher implements ErrorHandler {
    /**
     * Set to null by finalize.
     */
    public static volatile RcspDispatcher instance;

    public final Context context;
    /**
     * Bound to the main looper, so every SessionCallback, FotaObserver and DispatchRunnable posted
     * here runs on the UI thread rather than on the receiving thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Read by BluetoothUtil.getDeviceProtocol when an opcode-11 response asks to switch the
     * connection way, to find the way currently in use.
     */
    public ConnectConfig connectionConfig;
    public final RcspConnectionManager manager;
    /**
     * Added to manager.notifier by the constructor with addIfAbsent, so it is registered at most
     * once, and removed again in finalize.
     */
    public final CallbackDispatcher deviceListener = new CallbackDispatcher(this, 0);
    public final DeviceHistoryManager historyManager;
    public final SecondaryGattCallbackDispatcher gattDispatcher;
    public final ChannelHandler channelHandler;
    /** The same manager, store and dispatcher under the names other classes read them by. */
    public final RcspConnectionManager deviceManager;
    public final RcspConnectionManager connector;
    public final ChannelHandler deviceStore;
    public final SecondaryGattCallbackDispatcher commandSender;

    /**
     * Queues a reply (packet flag 0) with no timeout or callback. Failures go to
     * gattDispatcher.onAdvertisingEvent: code 12290 when the command or device is null or the
     * device is not EDR-connected, code 12293 when the command cannot be turned into a packet.
     */
    public final void sendCommandResponse(BluetoothDevice device, BaseCommand cmd) {
        SecondaryGattCallbackDispatcher dispatcher = gattDispatcher;
        // Null checks come before isEdrConnected, so the manager is never asked about a null
        // device.
        if (cmd != null && device != null && manager.isEdrConnected(device)) {
            RcspPacket packet = CommandConverter.toPacket(cmd, 0);
            if (packet != null) {
                JL_Log.i("y", "-sendCommandResponse- response cmd : " + packet.toString());
                MessageTask task = new MessageTask();
                task.device = device;
                task.type = 0;
                task.packet = packet;
                manager.postDeviceMessage(device, task);
                return;
            }
            JL_Log.i("y", "-sendCommandResponse- basePacket is null");
            BluetoothError error = new BluetoothError(3, 12293, "command format is error..");
            error.opCode = cmd.opCode;
            dispatcher.onAdvertisingEvent(error);
            return;
        }
        // Reached for a null command, a null device or a device that is not EDR-connected; opCode
        // is copied only when a command exists.
        BluetoothError error = new BluetoothError(3, 12290, "send command failed.");
        if (cmd != null) {
            error.opCode = cmd.opCode;
        }
        dispatcher.onAdvertisingEvent(error);
    }

    /**
     * Sends a command that expects a reply: it takes the next sequence number from the device's
     * session, converts with packet flag 1 and queues the task with its timeout and callback.
     * Unlike sendCommandResponse, the not-connected failure goes to callback.onError, while a
     * conversion failure goes to gattDispatcher.
     */
    public final void sendCommandAsync(BluetoothDevice device, BaseCommand cmd, int timeout,
                                       ErrorHandler callback) {
        // Only feeds the debug log line built from the format string below.
        Object[] args = new Object[5];
        boolean isAuth = manager.isEdrConnected(device);
        Locale locale = Locale.getDefault();
        String fmt = "-sendCommandAsync- device : %s, isDeviceAuth : %s, timeout : %d, \n" +
                "cmd : %s, callback : %s";

        args[0] = BluetoothUtil.printBtDeviceInfo(device);
        args[1] = Boolean.valueOf(isAuth);
        args[2] = Integer.valueOf(timeout);
        args[3] = cmd;
        args[4] = callback;

        JL_Log.d("y", String.format(locale, fmt, args));
        if (cmd != null) {
            int opCode = cmd.opCode;
            if (device != null && isAuth) {

                int sequence;
                // Sessions are keyed by MAC address; with no session the command goes out with
                // sequence 0 and no counter moves.
                DeviceSession session = (DeviceSession) manager.deviceMap.get(device.getAddress());
                if (session == null) {
                    sequence = 0;
                } else {
                    // sequence numbers wrap around after 255
                    sequence = session.sequence;
                    // Example: a stored sequence of 255 is given to this command, the increment
                    // makes 256 and the check resets it to 0, so the next command gets 0.
                    session.sequence = sequence + 1;
                    if (session.sequence >= 256) {
                        session.sequence = 0;
                    }
                }

                cmd.sequence = sequence;
                // The sequence must be set on cmd before conversion so the packet carries it.
                RcspPacket basePacket = CommandConverter.toPacket(cmd, 1);
                if (basePacket != null) {

                    DeviceSessionRegistry registry = DeviceSessionRegistry.getInstance();

                    // Only types 2 and 3 are registered, keyed by device, opcode and sequence; two
                    // commands with the same opcode share a key only after 256 sends wrap the
                    // sequence.
                    if (cmd.type == 2 || cmd.type == 3) {
                        String key = DeviceSessionRegistry.keyFor(device, opCode, cmd.sequence);
                        registry.sessions.put(key, cmd);
                    }
                    MessageTask task = new MessageTask();
                    task.device = device;
                    task.type = 0;
                    task.packet = basePacket;
                    // Timeout and callback travel with the task, so the manager handles the reply
                    // wait for this command.
                    task.timeout = timeout;
                    task.callback = callback;
                    manager.postDeviceMessage(device, task);
                    return;
                }
                JL_Log.e("y", "-sendCommandAsync- basePacket is null...");
                // Code 4097 goes to the shared dispatcher, not to the caller's callback.
                BluetoothError error = new BluetoothError(3, 4097, "parameter error..");
                error.opCode = opCode;
                gattDispatcher.onAdvertisingEvent(error);
                return;
            }
        }
        // Reached for a null command, a null device or a device that is not EDR-connected.
        JL_Log.e("y", "-sendCommandAsync- send command failed");
        BluetoothError error = new BluetoothError(3, 12290, "send command failed.");
        if (cmd != null) {
            error.opCode = cmd.opCode;
        }
        callback.onError(device, error);
    }

    /**
     * Packets come from DeviceSession.parsePacket for the device's MAC; with no session or a null
     * parse result, nothing happens. Each packet is converted to a BaseCommand first; conversion
     * failures are reported with code 12293 and skipped, so the rest of the batch is still
     * handled.
     */
    public final void receiveDataFromDevice(BluetoothDevice device, byte[] data) {
        JL_Log.d("y",
                 "-receiveDataFromDevice- device = " + BluetoothUtil.printBtDeviceInfo(device)
                         + ",\n data = " + CHexConver.byte2HexStr(data));
        final ArrayList<RcspPacket> rcspPackets;

        DeviceSession session;
        if (device == null) {
            session = null;
        } else {
            session = (DeviceSession) manager.deviceMap.get(device.getAddress());
        }
        if (session != null && (rcspPackets = session.parsePacket(device, data)) != null) {
            for (RcspPacket packet : rcspPackets) {
                int opCode = packet.opCode;
                boolean isCmd = packet.type == 1;
                BaseCommand cmd = CommandConverter.toCommand(device, packet);
                if (cmd == null) {
                    JL_Log.w("y", "-handleReceiveDevRcspData- convert rcsp command failed.");
                    reportError(new BluetoothError(3, 12293, "parse data error"));
                    continue;
                }

                // Full handling applies only to the device the manager last connected; everything
                // else goes to the else branch near the end.
                if (BluetoothUtil.deviceEquals(manager.getLastConnectedDevice(), device)) {
                    ChannelHandler handler = channelHandler;
                    SecondaryGattCallbackDispatcher dispatcher = gattDispatcher;
                    Handler mainHandler = this.mainHandler;

                    // Opcode-1 packets are sorted by responseCmd: 4 is voice data, 15 and 12 are
                    // posted as FotaObserver with flag 1 and 0, and any other value is passed raw
                    // to onIndicationReceived.
                    if (1 == opCode) {
                        int responseCmd = packet.responseCmd;
                        JL_Log.d("y", "-handleRcspData- responseCmd : " + responseCmd);
                        if (responseCmd == 4) {
                            JL_Log.d("y", "-handleRcspData- voice data.");
                            // The status is built with fixed values (encoding 1, mode 1, 2
                            // channels, 16000 Hz) plus this packet's payload.
                            DeviceStatus voiceStatus = new DeviceStatus();
                            voiceStatus.encoding = 1;
                            voiceStatus.mode = 1;
                            voiceStatus.channels = 2;
                            voiceStatus.sampleRate = 16000;

                            voiceStatus.data = packet.data;

                            // putDevice is called only for a new DeviceState or when
                            // DeviceStatus.equals reports a change from the stored voiceStatus.
                            boolean updateStatus = false;

                            DeviceState deviceState = handler.getDeviceEntry(device);
                            if (deviceState == null) {
                                DeviceState tempStatus = new DeviceState();
                                tempStatus.voiceStatus = voiceStatus;
                                deviceState = tempStatus;

                                updateStatus = true;
                            } else {
                                DeviceStatus deviceVoiceStatus = deviceState.voiceStatus;
                                if (!voiceStatus.equals(deviceVoiceStatus)) {
                                    deviceState.voiceStatus = voiceStatus;
                                    updateStatus = true;
                                }
                            }
                            if (updateStatus) {
                                handler.putDevice(device, deviceState);
                            }

                            // Listeners get the raw data and the status even when the stored state
                            // did not change.
                            dispatcher.onValueRead(device, packet.data);
                            dispatcher.onServiceDiscovered(device, voiceStatus);
                        } else if (responseCmd == 15) {
                            byte[] data2 = packet.data;
                            mainHandler.post(new FotaObserver(this, data2, 1));
                        } else if (responseCmd == 12) {
                            byte[] data3 = packet.data;
                            mainHandler.post(new FotaObserver(this, data3, 0));
                        } else {
                            dispatcher.onIndicationReceived(device, packet.data);
                        }

                    } else if (isCmd) {
                        // A packet of type 1 is a command started by the device and may need a
                        // reply.
                        handleRcspCommand(device, packet, cmd);

                    } else {
                        // Responses: onPhyUpdated gets every response first, then a few opcodes
                        // also update stored state.
                        JL_Log.d("y", "-handleRcspResponse- opCode : " + packet.opCode);
                        dispatcher.onPhyUpdated(device, cmd);
                        int opCode2 = packet.opCode;

                        DeviceHistoryManager historyManager = this.historyManager;
                        int status;

                        // Opcode 11 reports a connection-way change. On status 0 with a parameter,
                        // when the requested way differs from the current one, a target address is
                        // chosen and saved through saveDeviceMapping. Each continue moves on to
                        // the next packet.
                        if (opCode2 == 11) {
                            Command11 command11 = (Command11) cmd;
                            status = cmd.status;
                            if (status == 0) {
                                CommunicationWayParam wrapper = (CommunicationWayParam) command11.param;
                                if (wrapper == null) {
                                    continue;
                                }
                                int changeConnectWay = wrapper.way;
                                int deviceConnectWay = BluetoothUtil.getDeviceProtocol(connectionConfig, device);
                                JL_Log.d("y", "switch_mode : changeConnectWay = " + changeConnectWay
                                                + ", deviceConnectWay = " + deviceConnectWay);
                                if (deviceConnectWay != changeConnectWay) {
                                    ChipInfo chipInfo = handler.getDeviceConfig(device);
                                    if (chipInfo == null) {
                                        continue;
                                    }
                                    String targetBtAddr;
                                    // Way 0 picks the BLE side: the device itself if
                                    // BLE-connected, else the chip's bleAddress if valid, else the
                                    // stored preference; any other way does the same with SPP and
                                    // edrAddress.
                                    if (changeConnectWay == 0) {
                                        if (manager.bleConnector.isConnected(device)) {
                                            targetBtAddr = device.getAddress();
                                        } else if (BluetoothAdapter.checkBluetoothAddress(chipInfo.bleAddress)) {
                                            targetBtAddr = chipInfo.bleAddress;
                                        } else {
                                            targetBtAddr = DeviceHistoryManager.getStringPref(device.getAddress());
                                        }
                                    } else if (manager.sppConnector.isConnected(device)) {
                                        targetBtAddr = device.getAddress();
                                    } else if (BluetoothAdapter.checkBluetoothAddress(chipInfo.edrAddress)) {
                                        targetBtAddr = chipInfo.edrAddress;
                                    } else {
                                        targetBtAddr = DeviceHistoryManager.getStringPref(device.getAddress());
                                    }

                                    JL_Log.i("y", "switch_mode : changeConnectWay = "
                                               + changeConnectWay + ", targetAddr = " + targetBtAddr
                                               + ", device = " + BluetoothUtil.printBtDeviceInfo(device));
                                    // checkBluetoothAddress is false for null or malformed
                                    // strings, so an unusable fallback is never stored.
                                    if (BluetoothAdapter.checkBluetoothAddress(targetBtAddr)) {
                                        historyManager.saveDeviceMapping(device, changeConnectWay, targetBtAddr);
                                    }
                                }
                            }
                        } else if (opCode2 == 16) {
                            // A non-zero status for opcode 16 is posted to the main thread as a
                            // SessionCallback of kind 3.
                            status = cmd.status;
                            if (status != 0) {
                                mainHandler.post(new SessionCallback(this, status, 3));
                            }
                        } else if (opCode2 == 193) {
                            // The device IDs are stored under getLastConnectedDevice(), which
                            // equals device here because of the check above.
                            status = cmd.status;
                            if (status == 0) {
                                Packet193 packet193 = (Packet193) cmd;
                                CommandInfoAdv info = (CommandInfoAdv) packet193.payload;
                                if (info != null) {
                                    historyManager.updateDeviceIds(manager.getLastConnectedDevice(),
                                                                   info.bleVid, info.bleUid, info.blePid);
                                    CommandParam wrapper2 = packet193.param;
                                    // ADV info is merged only when the parameter's value is -1.
                                    if (wrapper2 != null && ((EventSink) wrapper2).value == -1) {
                                        handler.mergeDeviceInfo(device, com.jieli.bluetooth.utils.TwsUtil.convertADVInfoFromResponse(info));
                                    }
                                }
                            }
                        } else if (opCode2 == 209) {
                            // On status 0 the RSSI from the payload is stored.
                            Command209 command209 = (Command209) cmd;
                            if (command209.status == 0) {
                                RssiInfo rssiInfo = (RssiInfo) command209.payload;
                                if (rssiInfo != null) {
                                    handler.updateRssi(device, rssiInfo.rssi);
                                }
                            }
                        } else if (opCode2 == 214) {
                            // No status check: any non-null StatusInfo is stored as extFlashInfo,
                            // creating a DeviceState if none exists.
                            SettingsCommand settingsCommand = (SettingsCommand) cmd;
                            StatusInfo response = (StatusInfo) settingsCommand.payload;
                            if (response != null) {
                                JL_Log.i("y", "getDevExtFlashMsg ok, response : " + response);
                                DeviceState deviceState2 = handler.getDeviceEntry(device);
                                if (deviceState2 == null) {
                                    deviceState2 = new DeviceState();
                                }
                                deviceState2.extFlashInfo = response;
                                handler.putDevice(device, deviceState2);
                            }
                        } else if (opCode2 == 227) {
                            handler.updateRssi(device, 530);
                        } else if (opCode2 == 231 && packet.status == 0) {
                            // A successful opcode-231 response disconnects the last connected
                            // device.
                            manager.disconnectBtDevice(manager.getLastConnectedDevice());
                        }
                    }

                } else {
                    // From a device other than the last connected one, only command 194 is
                    // handled; return also ends the loop, so later packets in this batch are
                    // dropped.
                    if (isCmd && 194 == opCode) {
                        handleRcspCommand(device, packet, cmd);
                        return;
                    }
                    // Any other packet is only logged, and the return discards the rest of the
                    // batch.
                    Locale locale = Locale.getDefault();
                    String fmt = "-handleReceiveDevRcspData- connectedDevice[%s] is not the device. Device : %s ";
                    BluetoothDevice connectedDevice = manager.getLastConnectedDevice();
                    JL_Log.d("y", String.format(locale, fmt,
                            BluetoothUtil.printBtDeviceInfo(connectedDevice),
                            BluetoothUtil.printBtDeviceInfo(device)));
                    return;
                }
            }
        }
    }

    /**
     * Runs only when the garbage collector finalizes this object. It unregisters deviceListener,
     * destroys the manager, clears pending dispatcher work and clears instance.
     */
    @Override
    public final void finalize() throws Throwable {
        CallbackDispatcher deviceEventListener = this.deviceListener;
        RcspConnectionManager connectionManager = this.manager;
        connectionManager.notifier.removeItem(deviceEventListener);
        this.manager.destroy();
        gattDispatcher.clearPending();
        RcspDispatcher.instance = null;
        super.finalize();
    }

    /**
     * The manager receives this before historyManager, channelHandler and gattDispatcher are
     * assigned, so its constructor must not call back into them.
     */
    public RcspDispatcher(Context context) {
        CommonUtil.checkNotNull(context);
        this.context = context;
        manager = new RcspConnectionManager(context, this);
        deviceManager = manager;
        connector = manager;
        RcspConnectionManager device = this.manager;
        device.notifier.addIfAbsent(this.deviceListener);
        // The first context set wins; later instances do not replace it.
        if (DeviceHistoryManager.appContext == null) {
            DeviceHistoryManager.appContext = context;
        }
        this.historyManager = DeviceHistoryManager.getInstance();
        this.channelHandler = ChannelHandler.getInstance();
        this.deviceStore = channelHandler;
        // The same dispatcher, built on the main handler, serves both as gattDispatcher and as
        // commandSender.
        this.gattDispatcher = new SecondaryGattCallbackDispatcher(this.mainHandler);
        this.commandSender = gattDispatcher;
        // Installs a CommandSender bound to this dispatcher into the shared session manager,
        // replacing any earlier one.
        BluetoothSessionManager.getInstance().commandSender = new CommandSender(this);
        BluetoothSessionManager.getInstance();
    }

    /** The reply to the public system-info query of a new link goes to the listeners. */
    @Override
    public final void onCommandResponse(BluetoothDevice device, BaseCommand cmd) {
        // commandSender is the same object as gattDispatcher.
        commandSender.onCommandResponse(device, cmd);
    }

    /**
     * Failures of the public system-info query are only logged; no listener is told.
     */
    @Override
    public final void onError(BluetoothDevice device, BluetoothError error) {
        JL_Log.w("y", "-getPublicSysInfo- device : " + BluetoothUtil.printBtDeviceInfo(device) + ", error : " + error);
    }

    /** A reply to a command the device sent, as CallbackDispatcher asks for it. */
    public final void handleCommand(BluetoothDevice device, BaseCommand cmd) {
        sendCommandResponse(device, cmd);
    }

    /**
     * Protocol errors found while parsing go through the same channel as send failures.
     */
    public final void reportError(BluetoothError error) {
        JL_Log.w("y", "-errorEventCallback- " + error);
        gattDispatcher.onAdvertisingEvent(error);
    }

    /**
     * Handles a command the device sent. Opcodes found in CommandTable are dispatched and then
     * passed to onPhyRead; unknown opcodes get a status-2 reply only when the packet asks for a
     * response.
     */
    public final void handleRcspCommand(BluetoothDevice device, RcspPacket packet, BaseCommand command) {
        ChannelHandler channelHandler = this.channelHandler;
        int opCode = packet.opCode;
        SecondaryGattCallbackDispatcher gattDispatcher = this.gattDispatcher;

        JL_Log.d("y", "-handleRcspCommand- opCode : " + opCode);

        // The switch below covers only 9, 13, 16 and 209; other mapped opcodes skip it but still
        // reach onPhyRead.
        Map mapper = CommandTable.getCommandMap();
        if (mapper.containsKey(Integer.valueOf(opCode))) {
            // The case is chosen by packet.opCode, while the inner branches test command.opCode.
            switch (opCode) {
                case 9:
                case 13:
                case 16: {
                    Handler handler = this.mainHandler;
                    int commandOpCode = command.opCode;
                    // A non-zero status is posted as a SessionCallback of kind 2, then the status
                    // is reset to 0, so the reply always reports success.
                    if (commandOpCode == 16) {
                        SimpleResponseRequestB statusCommand = (SimpleResponseRequestB) command;
                        int status = statusCommand.status;
                        if (status != 0) {
                            handler.post(new SessionCallback(this, status, 2));
                        }
                        statusCommand.status = 0;
                        sendCommandResponse(device, statusCommand);
                    } else if (commandOpCode == 13) {
                        // Codes 0 and 1 post a SessionCallback of kind 0, code 2 posts
                        // DispatchRunnable 7, and any other code posts kind 1; for example code 5
                        // gives kind 1. A status-0 reply follows in every case.
                        SingleByteRequest command11 = (SingleByteRequest) command;
                        byte code = ((SingleByteParam) command11.param).value;
                        if (code == 0 || code == 1) {
                            handler.post(new SessionCallback(this, code, 0));
                        } else if (code != 2) {
                            handler.post(new SessionCallback(this, code, 1));
                        } else {
                            handler.post(new DispatchRunnable(this, 7));
                        }
                        command11.status = 0;
                        sendCommandResponse(device, command11);
                    } else if (commandOpCode == 9) {
                        // Only a resultCode of 255, read as an unsigned byte, is processed, and
                        // only TLV entries with tag 2; opcode 9 sends no reply.
                        DeviceInfoPayload response = (DeviceInfoPayload) ((SimpleCommand) command).param;
                        if ((response.resultCode & 0xFF) == 255) {
                            for (TlvEntry tlvEntry : response.tlvList) {
                                if ((tlvEntry.tag & 0xFF) != 2) {
                                    continue;
                                }
                                List<AttrItem> items = ParseDataUtil.coverAttrBeanDataToSdCardBean(tlvEntry.value);
                                // Capabilities are read from the last connected device's config,
                                // which is not necessarily the sender.
                                ChipInfo deviceConfig = channelHandler.getDeviceConfig(manager.getLastConnectedDevice());
                                ArrayList items1 = new ArrayList();
                                for (AttrItem item3 : items) {
                                    int attrType = item3.attrType;
                                    // Items are kept by capability: type 0 needs supportUsb, 1
                                    // supportSd0, 2 supportSd1, 4 functionMask bit 8 (for example
                                    // 0x0C keeps it, 0x04 drops it); other types are dropped.
                                    if (attrType == 0 && deviceConfig.supportUsb) {
                                        items1.add(item3);
                                    } else if (attrType == 1 && deviceConfig.supportSd0) {
                                        items1.add(item3);
                                    } else if (attrType == 2 && deviceConfig.supportSd1) {
                                        items1.add(item3);
                                    } else if (attrType == 4 && (deviceConfig.functionMask & 8) == 8) {
                                        items1.add(item3);
                                    }
                                }
                                // Each kept item is stamped with the sending device before being
                                // posted.
                                Iterator iter = items1.iterator();
                                while (iter.hasNext()) {
                                    AttrItem item = (AttrItem) iter.next();
                                    item.device = device;
                                }
                                // One post per matching TLV entry, so several tag-2 entries give
                                // several lists.
                                handler.post(new DispatchRunnable(7, this, items1));
                            }
                        }
                    }
                    break;
                }
                // The parameter's value is stored as RSSI and put into the reply payload; the
                // reply status is 0 even when the parameter is null.
                case 209: {
                    Command209 command209 = (Command209) command;
                    IntBytesParam param = (IntBytesParam) command209.param;
                    if (param != null) {
                        int value = param.value;
                        channelHandler.updateRssi(device, value);
                        command209.payload = new RssiInfo(value);
                    }
                    command209.status = 0;
                    sendCommandResponse(device, command209);
                    break;
                }
            }
            gattDispatcher.onPhyRead(device, command);
        } else if (packet.needResponse == 1) {
            // The reply copies the packet's sequence and uses status 2 so the device gets a
            // refusal for an opcode it expected an answer to.
            BaseCommand command2 = new BaseCommand(opCode, "unknownCommand", 0);
            command2.sequence = packet.sequence;
            command2.status = 2;

            sendCommandResponse(device, command2);
        }
    }
}
