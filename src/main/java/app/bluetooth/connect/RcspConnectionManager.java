/*
 * Coordinates every link to a device over BLE, SPP and classic BR/EDR profiles, from the first
 * connect request to teardown. connectBtDevice picks a transport and arms a 40 s timeout. A new
 * BLE link runs startChangeMtu, then handleBleConnectedEvent. A new SPP link runs
 * handleSppConnected. Both reach getDeviceInfoWithConnection, whose reply goes to
 * handleDeviceTargetInfo, which switches to SPP, connects classic profiles or reports success.
 * notifyConnectionStatus updates the shared connectingDevice and connectedDevice, the history
 * records and the outward notifier. Delayed main-looper messages, the stateStore entries and
 * changeSppTask carry state between these steps, and destroy tears everything down.
 */
package app.bluetooth.connect;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.lifecycle.g0_2;

import com.jieli.bluetooth.bean.history.HistoryBluetoothDevice;
import com.jieli.bluetooth.impl.RcspAuth;
import com.jieli.bluetooth.utils.BluetoothUtil;
import com.jieli.bluetooth.utils.CommandBuilder;
import com.jieli.bluetooth.utils.CommonUtil;
import com.jieli.bluetooth.utils.JL_Log;
import com.jieli.bluetooth.utils.PreferencesHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import app.auth.AuthResultListener;
import app.ble.WriteResultCallback;
import app.bluetooth.AddrResult;
import app.bluetooth.ChannelHandler;
import app.bluetooth.DeviceHistoryManager;
import app.bluetooth.DeviceSession;
import app.bluetooth.dispatch.GattCallbackDispatcher;
import app.bluetooth.GattWriteQueue;
import app.bluetooth.MessageWorkerThread;
import response.ChipInfo;
import app.bluetooth.callback.CommandResultCallback;
import device.command.Command11;
import device.command.Command213;
import device.command.Command3;
import app.bluetooth.control.MessageDispatcher;
import voice.BluetoothError;
import app.bluetooth.model.ConnectConfig;
import app.bluetooth.model.DeviceState;
import app.bluetooth.model.MessageTask;
import app.bluetooth.connect.CallbackDispatcher;
import command.CommunicationWayParam;

import unnamed.LogHelper;

/**
 * Failures reach callbackConnectFailed through e, onError and onCommandResponse. That reports
 * status 2 for the device, disconnects it, and then forwards the error to the notifier.
 */
public final class RcspConnectionManager implements p, callback.ErrorHandler {

    public final Context context;
    /**
     * Read at call time for the MTU, command timeout, default protocol and the BLE-or-SPP choice.
     * The connectors were given the default config instance when the manager was built.
     */
    public ConnectConfig config;
    /**
     * Sends every asynchronous command with config.commandTimeout, and is handed to each
     * DeviceSession that postDeviceMessage creates.
     */
    public final RcspDispatcher commandSender;

    public final DeviceHistoryManager cacheManager;
    public final com.jieli.audio.media_player.AudioFocusManager audioPlayer;
    /**
     * Per-device DeviceState entries: target info, initialized, authDone, sppRequired,
     * edrConnected, connectionState and link states. Each update reads the entry, creates one if
     * absent, changes a field and puts it back.
     */
    public final ChannelHandler stateStore;
    public final DeviceScanner classicConnector;
    /**
     * Shared by the classic, SPP and BLE connectors. Pairing is submitted as PairTask mode 0, and
     * tryToUnPair submits mode 1.
     */
    public final ConnectManager bondManager;
    public final BluetoothDeviceState edrConnector;
    public final SppConnectManager sppConnector;
    public final BleGattManager bleConnector;

    /**
     * The device a connect is in progress for. getConnectingDevice fills it from the BLE or SPP
     * connector when empty. notifyConnectionStatus clears it for any status but 3, and destroy
     * clears it. Volatile, so callbacks on other threads see the latest value.
     */
    public volatile BluetoothDevice connectingDevice;
    /**
     * The primary connected device. Only setConnectedDevice and the null fill-in of
     * getLastConnectedDevice write it.
     */
    public volatile BluetoothDevice connectedDevice;
    /**
     * A pending move from a BLE link to SPP. Field b holds the BLE device, and field c holds the
     * classic device to connect over SPP. setChangeSppTask arms a 30 s timeout (message 4114)
     * whenever a task is stored.
     */
    public volatile android.support.v4.media.session.n_2 changeSppTask;

    /**
     * Maps a device address to its DeviceSession. postDeviceMessage creates sessions lazily, and
     * removeDevice and destroy stop them. The map is synchronized, so single calls from different
     * threads do not corrupt it.
     */
    public final Map deviceMap = Collections.synchronizedMap(new HashMap<>());
    /**
     * Runs on the main looper. MessageDispatcher handles the delayed messages posted here: 4112
     * (connect timeout), 4113 (MTU request), 4114 (SPP switch timeout) and 4115.
     */
    public final Handler handler;

    /**
     * Outward events go through this object: connection status, device connected and the error
     * event from callbackConnectFailed. It shares the main handler above.
     */
    public final GattCallbackDispatcher notifier;

    public final RcspAuth auth;

    /**
     * The listeners are kept as fields so that destroy can remove these same instances from each
     * connector's notifier list.
     */
    public final ConnectionEventListener profileListener;
    public final BondListener bondListener;
    public final ClassicConnectionCallback edrListener;
    public final SppConnectionCallback sppListener;
    public final BleConnectionCallback bleListener;
    public AclReceiver aclReceiver;

    /**
     * Listeners and the handler are built first because the connectors built below take them. All
     * of the edrConnector, sppConnector and bleConnector share one bondManager. The scanner, SPP
     * and BLE connectors receive the default config. A null context or dispatcher is rejected by
     * CommonUtil.checkNotNull.
     */
    public RcspConnectionManager(Context context, RcspDispatcher dispatcher) {
        profileListener = new ConnectionEventListener(this);
        bondListener = new BondListener(this, 2);
        edrListener = new ClassicConnectionCallback(this);
        sppListener = new SppConnectionCallback(this);
        bleListener = new BleConnectionCallback(this);
        this.handler = new Handler(Looper.getMainLooper(), new MessageDispatcher(this, 3));
        this.context = CommonUtil.checkNotNull(context);
        CommonUtil.setMainContext(context);
        ConnectConfig config = ConnectConfig.getDefault();

        String tag = "Bluetooth_Rcsp";
        StringBuilder sb = new StringBuilder();
        sb.append("[init] >>> Lib Version = 30203, Lib name = ");
        String libVer;
        try {
            libVer = "3.2.0";
        } catch (Exception e) {
            e.printStackTrace();
            libVer = "0.0.0";
        }
        sb.append(libVer);
        sb.append(", ");
        sb.append(config);
        JL_Log.d(tag, sb.toString());

        this.config = config;
        this.commandSender = CommonUtil.checkNotNull(dispatcher);
        // The shared application context is set only when none exists yet, so an earlier manager's
        // context is kept.
        if (DeviceHistoryManager.appContext == null) {
            DeviceHistoryManager.appContext = this.context;
        }
        notifier = new GattCallbackDispatcher(handler);
        cacheManager = DeviceHistoryManager.getInstance();
        audioPlayer = new com.jieli.audio.media_player.AudioFocusManager(context, this);
        stateStore = ChannelHandler.getInstance();
        classicConnector = new DeviceScanner(context, config, profileListener);
        bondManager = new ConnectManager(context, bondListener);
        edrConnector = new BluetoothDeviceState(context, bondManager, edrListener);
        sppConnector = new SppConnectManager(context, bondManager, config, sppListener);
        bleConnector = new BleGattManager(context, bondManager, config, bleListener);
        AuthResultListener authListener = new AuthResultListener(this, 3);
        auth = new RcspAuth(new com.google.firebase.storage.t_2(this, 5), authListener);
        // The field is null in a new manager, so each manager registers one receiver for ACL
        // connect and disconnect broadcasts. destroy unregisters it.
        if (aclReceiver == null) {
            aclReceiver = new AclReceiver(this, 2);
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
            filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
            this.context.registerReceiver(aclReceiver, filter);
        }
    }

    /**
     * Reacts to a classic profile status change for a device. It does nothing while edrConnector
     * is itself connecting that device, or when the device fails isValidDevice. Only status 2
     * acts. Protocol 2 counts as ready at once. Protocol 1 counts as ready when the A2DP state is
     * 2 or the device has no A2DP profile. Any other protocol never counts as ready.
     */
    public static void handleBrEdrProfileStatus(RcspConnectionManager manager, BluetoothDevice device, int protocol, int status) {
        if (BluetoothUtil.deviceEquals(manager.edrConnector.connectingDevice, device)) {
            JL_Log.i("Bluetooth_Rcsp", String.format(Locale.getDefault(),
                    "-handleBrEdrProfileStatus- Connecting brEdr, device : %s, protocol : %d, status : %d",
                    BluetoothUtil.printBtDeviceInfo(device), protocol, status));
            return;
        }
        JL_Log.d("Bluetooth_Rcsp", String.format(Locale.getDefault(),
                "-handleBrEdrProfileStatus- device : %s, protocol : %d, status : %d\n checkIsValidDevice : %s",
                BluetoothUtil.printBtDeviceInfo(device), protocol, status, manager.isValidDevice(device)));
        if (manager.isValidDevice(device)) {
            // The device type is looked up by the device's own address, then by its mapped
            // counterpart, then falls back to config.defaultProtocol. Example: an address with no
            // cache entry gives -1; its mapped address gives 0; so the BLE branch below is used.
            String mappedAddr = DeviceHistoryManager.getMappedAddress(device.getAddress());
            int deviceType = manager.cacheManager.getDeviceType(device.getAddress());
            if (deviceType == -1) {
                deviceType = manager.cacheManager.getDeviceType(mappedAddr);
            }
            if (deviceType == -1) {
                deviceType = manager.config.defaultProtocol;
            }
            if (status == 2) {
                boolean isProfileReady;
                if (protocol != 2) {
                    isProfileReady = false;
                    if (protocol == 1) {
                        if (manager.edrConnector.getA2dpState(device) == 2) {
                            isProfileReady = true;
                        }
                        if (!isProfileReady && !BluetoothUtil.deviceHasA2dp(device)) {
                            isProfileReady = true;
                        }
                    }
                } else {
                    isProfileReady = true;
                }
                if (isProfileReady) {
                    BluetoothDevice connected;
                    // For type 1 the RCSP link must be SPP on this same device. Otherwise it must
                    // be a BLE link on the mapped address. If that link is already up, the connect
                    // is reported as finished right away.
                    if (deviceType == 1) {
                        if (manager.sppConnector.isConnected(device)) {
                            connected = device;
                        } else {
                            connected = null;
                        }
                    } else {
                        connected = BluetoothUtil.getRemoteDevice(mappedAddr);
                        if (connected == null || !manager.bleConnector.isConnected(connected)) {
                            connected = null;
                        }
                    }
                    JL_Log.d("Bluetooth_Rcsp",
                            "-handleBrEdrProfileStatus- connected device : " + BluetoothUtil.printBtDeviceInfo(connected));
                    if (connected != null) {
                        manager.onConnectSuccess(connected);
                        return;
                    }
                    // For type 0 the message carries the mapped device when one exists, not the
                    // classic device that reported the profile.
                    if (deviceType == 0) {
                        BluetoothDevice remoteDevice = BluetoothUtil.getRemoteDevice(mappedAddr);
                        if (remoteDevice != null) {
                            device = remoteDevice;
                        }
                    }
                    // The delay is 800 ms. Any earlier 4115 is removed first, so a burst of
                    // profile statuses leaves a single pending message for the last device.
                    long delay = Math.max(0L, 800L);
                    manager.handler.removeMessages(4115);
                    Handler handler = manager.handler;
                    handler.sendMessageDelayed(handler.obtainMessage(4115, device), delay);
                }
            }
        }
    }

    /**
     * Runs after a BLE link comes up. A pending 4113 means a request is already running, so the
     * call returns without doing anything. A configured MTU of 20 or less skips the request and
     * goes straight to handleBleConnectedEvent.
     */
    public static void startChangeMtu(RcspConnectionManager manager, BluetoothDevice device) {
        Handler handler = manager.handler;
        if (device == null) {
            return;
        }
        // 4113 is pending while an MTU request is running
        if (handler.hasMessages(4113)) {
            JL_Log.w("Bluetooth_Rcsp", "-startChangeMtu- Adjusting the MTU for BLE");
            return;
        }
        int mtu = manager.config.mtu;
        if (mtu > 20) {
            BleGattManager bleConnector = manager.bleConnector;
            BluetoothGatt gatt = bleConnector.getGatt(device);
            if (gatt != null && CommonUtil.checkHasConnectPermission(bleConnector.context)) {
                JL_Log.i("Bluetooth_Rcsp", "--requestBleMtu-- requestMtu is started.");
                // The request is 3 above the configured value. Example: config.mtu 200 asks for
                // 203.
                mtu += 3;
                // On a started request the method returns without calling handleBleConnectedEvent.
                // Message 4113 stays pending for 5 s, and handleBleConnectedEvent removes it when
                // it runs.
                if (gatt.requestMtu(mtu)) {
                    handler.sendMessageDelayed(handler.obtainMessage(4113, device), 5000L);
                    return;
                }
                // If the request cannot start, the connected device is recorded with the formatted
                // 20-byte value. The notifier gets onMtuChanged with 20 and status 257, and the
                // flow falls through to handleBleConnectedEvent.
                JL_Log.e("Bluetooth_Rcsp", "--requestBleMtu-- requestMtu failed. callback old mtu.");
                int formatBleMtu = BluetoothUtil.formatBleMtu(20);
                if (bleConnector.isConnected(device)) {
                    bleConnector.mtuMap.put(device.getAddress(), formatBleMtu);
                }
                bleConnector.notifier.onMtuChanged(device, 20, 257);
            } else {
                JL_Log.e("Bluetooth_Rcsp", "--requestBleMtu-- Failed to get gatt.");
            }
        }
        manager.handleBleConnectedEvent(device);
    }

    /**
     * Runs when an SPP link comes up. A device whose stateStore entry is already initialized is
     * reported as connected. A stored target info is reused through handleDeviceTargetInfo without
     * a new query. Only a device with no stored info is queried. A missing connect permission
     * takes the same error branch as a null device.
     */
    public static void handleSppConnected(RcspConnectionManager manager, BluetoothDevice device) {
        ChannelHandler stateStore = manager.stateStore;
        if (device != null && CommonUtil.checkHasConnectPermission(manager.context)) {
            JL_Log.i("Bluetooth_Rcsp", "-handleSppConnected- device : " + BluetoothUtil.printBtDeviceInfo(device));
            DeviceState deviceState = stateStore.getDeviceEntry(device);
            if (deviceState != null && deviceState.targetInfo != null) {
                DeviceState currentState = stateStore.getDeviceEntry(device);
                if (currentState != null && currentState.initialized) {
                    manager.onConnectSuccess(device);
                    return;
                }
                ChipInfo targetInfo = deviceState.targetInfo;
                JL_Log.i("Bluetooth_Rcsp", "-handleSppConnected- =handlerDeviceTargetInfo= " + targetInfo);
                manager.handleDeviceTargetInfo(device, targetInfo);
                return;
            }
            manager.getDeviceInfoWithConnection(device);
            return;
        }
        JL_Log.e("Bluetooth_Rcsp", "-handleSppConnected- device is null.");
    }

    /**
     * Tries the manager's own field, then the BLE connector's, then the SPP connector's. The first
     * non-null value is cached in connectingDevice, where it stays until notifyConnectionStatus or
     * destroy clears it.
     */
    public final BluetoothDevice getConnectingDevice() {
        if (connectingDevice == null) {
            connectingDevice = bleConnector.connectingDevice;
        }
        if (connectingDevice == null) {
            connectingDevice = sppConnector.connectingDevice;
        }
        return connectingDevice;
    }

    /**
     * Only one connect runs at a time across the manager and both connectors; a busy state only
     * logs. A device that already has a BLE or SPP link gets status 4 with no new link.
     */
    public final void connectBtDevice(BluetoothDevice device) {
        String tag = "Bluetooth_Rcsp";
        String str = "-connectBtDevice-- device : " + BluetoothUtil.printBtDeviceInfo(device);
        JL_Log.d(tag, str);
        if (!CommonUtil.checkHasConnectPermission(context)) {
            JL_Log.w(tag, "-connectBtDevice- no connect permission.");
        } else if (device == null) {
            JL_Log.w(tag, "-connectBtDevice- device is null");
        } else if (!BluetoothUtil.isBluetoothEnable()) {
            JL_Log.w(tag, "-connectBtDevice- isBluetoothEnabled : false.");
        } else if (connectingDevice != null || bleConnector.connectingDevice != null || sppConnector.connectingDevice != null) {
            String tag1 = "Bluetooth_Rcsp";
            StringBuilder sb = new StringBuilder();
            sb.append("-connectBtDevice- device is connecting. device : ");
            sb.append(BluetoothUtil.printBtDeviceInfo(getConnectingDevice()));
            String str2 = sb.toString();
            JL_Log.w(tag1, str2);
        } else if (isDeviceConnected(device)) {
            notifyConnectionStatus(device, 4);
        } else {
            // Set before the status-3 notification, because notifyConnectionStatus drops devices
            // that fail isValidDevice, and matching the connecting device makes this one valid.
            this.connectingDevice = device;
            notifyConnectionStatus(device, 3);
            // connect timeout
            handler.removeMessages(4112);
            // Any older timeout is removed so only one 40 s connect timeout is pending, tied to
            // this device.
            handler.sendMessageDelayed(handler.obtainMessage(4112, device), 40000L);
            // Classic devices go to SPP and LE devices to BLE. Unknown and dual devices follow the
            // config. On the SPP path, getCacheEdrDevice swaps a BLE address for its mapped
            // classic device.
            switch (device.getType()) {
                case BluetoothDevice.DEVICE_TYPE_CLASSIC:
                    JL_Log.w(tag, "-connect- connectSPPDevice by device type");
                    connectSppDevice(device);
                    return;
                case BluetoothDevice.DEVICE_TYPE_LE:
                    JL_Log.w(tag, "-connect- connectBLEDevice by device type");
                    bleConnector.connect(device);
                    return;
                case BluetoothDevice.DEVICE_TYPE_UNKNOWN:
                case BluetoothDevice.DEVICE_TYPE_DUAL:
                    if (BluetoothUtil.isUseBle(config, device)) {
                        JL_Log.w(tag, "-connect- connectBLEDevice by configure");
                        bleConnector.connect(device);
                        return;
                    }
                    JL_Log.w(tag, "-connect- connectSPPDevice by configure");
                    connectSppDevice(getCacheEdrDevice(device));
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * onConnectFailed runs first, so the status-2 report and disconnect happen before the error
     * reaches the notifier.
     */
    public final void callbackConnectFailed(BluetoothDevice device, BluetoothError reason) {
        String tag = "Bluetooth_Rcsp";
        String str = "-callbackConnectFailedAndReason- error : " + reason;
        JL_Log.i(tag, str);
        onConnectFailed(device);
        notifier.onAdvertisingEvent(reason);
    }

    /** The store's report of a failed connect (ChannelHandler kind 4). */
    @Override
    public final void e(BluetoothDevice device, BluetoothError error) {
        callbackConnectFailed(device, error);
    }

    /**
     * Returns the classic (EDR) counterpart of a device. First it uses the live BLE link's target
     * info, then the mapped address when the device is LE or dual (type 3) and the mapped device
     * is neither. With no counterpart it returns the device itself. A null device, or missing
     * connect permission, returns null.
     */
    public final BluetoothDevice getCacheEdrDevice(BluetoothDevice device) {
        BluetoothDevice edr = null;
        if (device != null && CommonUtil.checkHasConnectPermission(context)) {
            if (bleConnector.isConnected(device)) {
                ChipInfo info = stateStore.getDeviceConfig(device);
                if (info != null) {
                    BluetoothDevice temp = BluetoothUtil.getRemoteDevice(info.edrAddress);
                    if (temp != null) {
                        edr = temp;
                    }
                }
            }
            if (edr == null && (device.getType() == BluetoothDevice.DEVICE_TYPE_LE || device.getType() == 3)) {
                String addr = DeviceHistoryManager.getMappedAddress(device.getAddress());
                JL_Log.d("Bluetooth_Rcsp", "-getCacheEdrDevice- edrAddr :" + addr);
                BluetoothDevice temp = BluetoothUtil.getRemoteDevice(addr);
                if (temp != null && temp.getType() != BluetoothDevice.DEVICE_TYPE_LE && temp.getType() != 3) {
                    edr = temp;
                }
            }
            if (edr == null) {
                return device;
            }
        }
        return edr;
    }

    /**
     * Same fallback as getConnectingDevice, using the connected device of the BLE connector and
     * then the current device of the SPP connector. The first found value is cached.
     */
    public final BluetoothDevice getLastConnectedDevice() {
        if (connectedDevice == null) {
            connectedDevice = bleConnector.connectedDevice;
        }
        if (connectedDevice == null) {
            connectedDevice = sppConnector.currentDevice;
        }
        return connectedDevice;
    }

    /**
     * Decides how a link continues once its target info is known. It records flags in stateStore,
     * syncs the auth flag, maps the BLE and EDR addresses, and then ends in one of four ways:
     * onConnectSuccess, an SPP switch, a classic profile connect, or onConnectFailed. Null
     * arguments do nothing.
     */
    public final void handleDeviceTargetInfo(BluetoothDevice device, ChipInfo targetInfo) {
        if (device != null && targetInfo != null) {
            boolean sppRequired;
            String bleAddr;
            String edrAddr;
            JL_Log.i("Bluetooth_Rcsp", String.format(Locale.getDefault(), "-handleDeviceTargetInfo- device : %s\ntargetInfo : %s", BluetoothUtil.printBtDeviceInfo(device), targetInfo));
            boolean isBleConnected = bleConnector.isConnected(device);
            boolean needDisconnect = targetInfo.needDisconnect;
            // Chip type 22, or a set needDisconnect, marks the device as needing no classic
            // profiles. Later branches then report success instead of connecting BR/EDR.
            sppRequired = targetInfo.chipType == 22 | needDisconnect;
            DeviceState deviceState = stateStore.getDeviceEntry(device);
            if (deviceState == null) {
                deviceState = new DeviceState();
            }
            deviceState.sppRequired = sppRequired;
            stateStore.putDevice(device, deviceState);
            // Only for a BLE link or needDisconnect. A device that does not need pairing has its
            // authDone flag cleared. A device that needs pairing has the flag set, and a
            // Command213 is sent unless a pendingTask is already stored.
            if (isBleConnected || needDisconnect) {
                if (!targetInfo.needPairing) {
                    DeviceState deviceState3 = stateStore.getDeviceEntry(device);
                    if (deviceState3 != null && deviceState3.authDone) {
                        deviceState = stateStore.getDeviceEntry(device);
                        if (deviceState == null) {
                            deviceState = new DeviceState();
                        }
                        deviceState.authDone = false;
                        stateStore.putDevice(device, deviceState);
                    }
                } else {
                    DeviceState deviceState2 = stateStore.getDeviceEntry(device);
                    if (deviceState2 == null || !deviceState2.authDone) {
                        deviceState = stateStore.getDeviceEntry(device);
                        if (deviceState == null) {
                            deviceState = new DeviceState();
                        }
                        deviceState.authDone = true;
                        stateStore.putDevice(device, deviceState);
                    }

                    DeviceState deviceEntry = stateStore.getDeviceEntry(device);
                    if ((deviceEntry != null ? deviceEntry.pendingTask : null) == null) {
                        Command213 command = new Command213();
                        CommandResultCallback callback = new CommandResultCallback(this, 3);
                        commandSender.sendCommandAsync(device, command, config.commandTimeout, callback);
                    }
                }
            }

            // Over SPP the device is the EDR side and the target info supplies the BLE address.
            // Otherwise the device is the BLE side and the target info supplies the EDR address.
            boolean isSppConnected = sppConnector.isConnected(device);
            if (isSppConnected) {
                bleAddr = targetInfo.bleAddress;
                edrAddr = device.getAddress();
            } else {
                bleAddr = device.getAddress();
                edrAddr = targetInfo.edrAddress;
            }
            BluetoothDevice mEdrDevice = BluetoothUtil.getRemoteDevice(edrAddr);
            AddrResult addrResult = cacheManager.mapDeviceAddress(bleAddr, edrAddr);
            // Result code 2, which the log reports as a changed BLE address, unpairs the EDR
            // device and the device named by addrResult.label. Each is unpaired only when bonded.
            if (addrResult.code == 2) {
                JL_Log.i("Bluetooth_Rcsp", "-handleDeviceTargetInfo- because device ble addr is changed, so unPair device...");
                ConnectManager bondManager = this.bondManager;
                if (mEdrDevice != null && bondManager.isPaired(mEdrDevice) && tryToUnPair(mEdrDevice)) {
                    JL_Log.d("Bluetooth_Rcsp", "-handleDeviceTargetInfo- tryToUnPair ok, mEdrDevice : " +
                            BluetoothUtil.printBtDeviceInfo(mEdrDevice));
                }
                BluetoothDevice replaceDevice = BluetoothUtil.getRemoteDevice(addrResult.label);
                if (replaceDevice != null && bondManager.isPaired(replaceDevice) && tryToUnPair(replaceDevice)) {
                    JL_Log.d("Bluetooth_Rcsp", "-handleDeviceTargetInfo- tryToUnPair ok, mReplaceDevice : "
                            + BluetoothUtil.printBtDeviceInfo(replaceDevice));
                }
            }

            // needDisconnect finishes here, before any SPP switch or classic connect is
            // considered.
            if (needDisconnect) {
                onConnectSuccess(device);
                return;
            }

            // Flag bit 0x80 in the target info, or an SPP link already up, selects SPP. Together
            // with a BLE link, that starts the switch to SPP and saves the EDR address with type
            // 1.
            boolean isUseSPP = (targetInfo.flags & 0x80) > 0 || sppConnector.isConnected(device);
            JL_Log.d("Bluetooth_Rcsp", "-handleDeviceTargetInfo- isUseSpp = " + isUseSPP + ", isBleConnected : " + isBleConnected);
            if (isBleConnected && isUseSPP) {
                cacheManager.saveDeviceMapping(device, 1, edrAddr);
                notifyDeviceChangeSpp(device);
            } else if (!BluetoothAdapter.checkBluetoothAddress(edrAddr) && mEdrDevice == null) {
                onConnectSuccess(device);
            } else {
                BluetoothDeviceState bluetoothDeviceState;
                // connectType other than 1 connects classic profiles unless sppRequired.
                // connectType 1 first checks the classic state: 0 starts a profile connect, 2
                // reports success, and any other value reports failure.
                if (targetInfo.connectType != 1) {
                    if (sppRequired) {
                        onConnectSuccess(device);
                    } else {
                        JL_Log.i("Bluetooth_Rcsp", "-handleDeviceTargetInfo- tryToConnectBrEdrDevice");
                        startConnectByBreProfiles(device, mEdrDevice);
                    }
                } else if (isBleConnected) {
                    bluetoothDeviceState = edrConnector;
                    int connectByProfiles = bluetoothDeviceState.getConnectState(mEdrDevice);
                    JL_Log.i("Bluetooth_Rcsp", LogHelper.newBuilder(connectByProfiles,
                            "-handleDeviceTargetInfo- =isConnectedByProfile=  result : ", "\n device : ")
                            .append(BluetoothUtil.printBtDeviceInfo(device)).toString());
                    if (connectByProfiles != 0) {
                        if (connectByProfiles != 2) {
                            onConnectFailed(device);
                            JL_Log.i("Bluetooth_Rcsp", "-handleDeviceTargetInfo- this case don't handler." + connectByProfiles);
                        } else {
                            onConnectSuccess(device);
                        }
                    } else {
                        JL_Log.i("Bluetooth_Rcsp", "-handleDeviceTargetInfo- disconnectClassicBluetoothDevice.");
                        startConnectByBreProfiles(device, mEdrDevice);
                    }
                } else {
                    // The EDR mapping is saved with type 1 only when the config would choose BLE
                    // for this device.
                    if (BluetoothUtil.isUseBle(config, device)) {
                        cacheManager.saveDeviceMapping(device, 1, edrAddr);
                    }

                    if (sppRequired) {
                        onConnectSuccess(device);
                    } else {
                        bluetoothDeviceState = edrConnector;
                        // Here the state of the device itself is checked. On an SPP link that
                        // device carries the EDR address.
                        int connectByProfiles = bluetoothDeviceState.getConnectState(device);
                        JL_Log.i("Bluetooth_Rcsp", "-handleDeviceTargetInfo- connect classic device ret : " + connectByProfiles);
                        if (connectByProfiles != 0) {
                            if (connectByProfiles != 2) {
                                JL_Log.i("Bluetooth_Rcsp", "-handleDeviceTargetInfo- this case don't handler. " + connectByProfiles);
                                onConnectFailed(device);
                            } else {
                                onConnectSuccess(device);
                            }
                        } else {
                            JL_Log.i("Bluetooth_Rcsp", "-handleDeviceTargetInfo- tryToConnectBrEdrDevice  000");
                            startConnectByBreProfiles(device, mEdrDevice);
                        }
                    }
                }
            }
        }
    }

    /**
     * Drops the device's link, with BLE checked before SPP, and then does the same for the mapped
     * counterpart address, so both halves of a dual-mode pair go down. A null device only logs.
     */
    public final void disconnectBtDevice(BluetoothDevice device) {
        String tag = "Bluetooth_Rcsp";
        String str = "-disconnectBtDevice-- device : " + BluetoothUtil.printBtDeviceInfo(device);
        JL_Log.d(tag, str);
        if (device == null) {
            JL_Log.i(tag, "----disconnectBtDevice--- device not allow null object.....................");
            return;
        }
        // A classic-profile connect still pending for the device ends with it, so it cannot hold
        // back the next device's connect.
        if (BluetoothUtil.deviceEquals(edrConnector.connectingDevice, device)) {
            edrConnector.setState(device, 0);
        }
        if (bleConnector.isConnected(device)) {
            bleConnector.disconnect(device);
        } else if (sppConnector.isConnected(device)) {
            sppConnector.disconnect(device);
        }

        String temp = device.getAddress();
        BluetoothDevice mappedDevice = BluetoothUtil.getRemoteDevice(DeviceHistoryManager.getMappedAddress(temp));
        if (mappedDevice != null) {
            if (bleConnector.isConnected(mappedDevice)) {
                bleConnector.disconnect(mappedDevice);
            } else if (sppConnector.isConnected(mappedDevice)) {
                sppConnector.disconnect(mappedDevice);
            }
        }
    }

    /**
     * Reports status 1 only when the stored connectionState is not already 1 and stateStore marks
     * the device as EDR-connected. Otherwise it only logs. A null device has state 0 and is never
     * EDR-connected, so nothing is reported.
     */
    public final void onConnectSuccess(BluetoothDevice device) {
        int state = 0;
        if (device != null) {
            DeviceState deviceState = stateStore.getDeviceEntry(device);
            if (deviceState != null) {
                state = deviceState.connectionState;
            }
        }

        String tag = "Bluetooth_Rcsp";
        String str = "-onConnectSuccess- connectionState = " + state;
        JL_Log.i(tag, str);
        if (state != 1 && isEdrConnected(device)) {
            notifyConnectionStatus(device, 1);
        }

    }

    /**
     * Removes the pending 4113 MTU message, asks for balanced connection priority when a GATT
     * exists, and then queries target info. Missing permission takes the error branch.
     */
    public final void handleBleConnectedEvent(BluetoothDevice device) {
        if (device != null && CommonUtil.checkHasConnectPermission(context)) {
            handler.removeMessages(4113);
            BluetoothGatt gatt = bleConnector.getGatt(device);
            if (gatt != null) {
                boolean isopened = gatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_BALANCED);
                LogHelper.logBoolean("-handleBleConnectedEvent- requestConnectionPriority : ", "Bluetooth_Rcsp", isopened);
            }

            String tag = "Bluetooth_Rcsp";
            String str = "-handleBleConnectedEvent- device : " + BluetoothUtil.printBtDeviceInfo(device);
            JL_Log.i(tag, str);
            getDeviceInfoWithConnection(device);
        } else {
            JL_Log.e("Bluetooth_Rcsp", "-handleBleConnectedEvent- device is null.");
        }
    }

    /**
     * Goes on with a pending SPP switch once its BLE link is gone: the switch's EDR device is
     * connected over SPP. A connect that cannot start ends the switch; with notifyFailed, the
     * BLE device is also reported failed.
     */
    public final void changeRcspDeviceToSpp(BluetoothDevice device, boolean notifyFailed) {
        android.support.v4.media.session.n_2 task = changeSppTask;
        if (task == null || !BluetoothUtil.deviceEquals(device, (BluetoothDevice) task.b)) {
            return;
        }
        int ret = connectSppDevice((BluetoothDevice) task.c);
        JL_Log.i("Bluetooth_Rcsp", "-changeRcspDeviceToSpp- device : " + BluetoothUtil.printBtDeviceInfo(device) + ", ret : " + ret);
        if (ret != 0) {
            setChangeSppTask(null);
            if (notifyFailed) {
                onConnectFailed(device);
            }
        }
    }

    /** Connects the device as OtaConnectController asks for it (connectBtDevice). */
    public final void connect(BluetoothDevice device) {
        connectBtDevice(device);
    }

    /** Disconnects the device as OtaConnectController asks for it (disconnectBtDevice). */
    public final void disconnect(BluetoothDevice device) {
        disconnectBtDevice(device);
    }

    /**
     * True for either side of the pending switch, the BLE device or its classic replacement; false
     * when no switch is pending.
     */
    public final boolean isChangeSppDevice(BluetoothDevice device) {
        return changeSppTask != null && (BluetoothUtil.deviceEquals(device, (BluetoothDevice) changeSppTask.c)
                || BluetoothUtil.deviceEquals(device, (BluetoothDevice) changeSppTask.b));
    }

    /**
     * Starts a move to SPP when the device has a BLE link and its protocol is 1, the value
     * markConnectedDeviceInfo saves for non-BLE links. For a non-null device, getCacheEdrDevice
     * falls back to the device itself, so replaceDevice is null only without connect permission.
     */
    public final void notifyDeviceChangeSpp(BluetoothDevice device) {
        if (device == null) {
            return;
        }
        int priority = BluetoothUtil.getDeviceProtocol(config, device);
        boolean isNeedChangeSpp = bleConnector.isConnected(device) && priority == 1;
        BluetoothDevice replaceDevice = getCacheEdrDevice(device);
        String tag = "Bluetooth_Rcsp";
        StringBuilder sb = new StringBuilder();
        sb.append("-notifyDeviceChangeSpp- priority : ");
        sb.append(priority);
        sb.append(", isNeedChangeSpp = ");
        sb.append(isNeedChangeSpp);
        String str = sb.toString();
        JL_Log.i(tag, str);
        if (isNeedChangeSpp && replaceDevice != null) {
            boolean isSameDevice = false;
            android.support.v4.media.session.n_2 newTask = new android.support.v4.media.session.n_2(8, device, replaceDevice);
            android.support.v4.media.session.n_2 task = changeSppTask;
            if (task != null) {
                // If the SPP connector is already connecting the pending task's classic device,
                // the existing task and its timeout are kept. Otherwise a connect in progress is
                // redirected to the classic device and the new task is stored.
                isSameDevice = BluetoothUtil.deviceEquals(sppConnector.connectingDevice, (BluetoothDevice) task.c);
            }
            if (isSameDevice) {
                tag = "Bluetooth_Rcsp";
                sb = new StringBuilder();
                sb.append("-startChangeSpp- ChangeTargetDevice is Connecting. ");
                sb.append(changeSppTask);
                str = sb.toString();
                JL_Log.i(tag, str);
            } else {
                BluetoothDevice connectingDevice = getConnectingDevice();
                if (connectingDevice != null && !BluetoothUtil.deviceEquals(connectingDevice, replaceDevice)) {
                    this.connectingDevice = replaceDevice;
                }
                setChangeSppTask(newTask);
            }
        }
        // Command11 is sent with the protocol value whether or not a switch was started. Its reply
        // goes to a ChannelHandler made for this manager.
        Command11 command = new Command11(new CommunicationWayParam(priority));

        ChannelHandler callback = new ChannelHandler(this, 4);
        commandSender.sendCommandAsync(device, command, config.commandTimeout, callback);
    }

    /**
     * A device is valid when it matches the connecting device, belongs to the pending SPP switch,
     * has a history record, or holds a BLE or SPP link. notifyConnectionStatus and
     * handleBrEdrProfileStatus use this as their gate. Calling getConnectingDevice here can cache
     * a connector's connecting device.
     */
    public final boolean isValidDevice(BluetoothDevice device) {
        if (device != null) {
            BluetoothDevice connectingDevice = getConnectingDevice();
            return DeviceHistoryManager.isSameDevice(device, connectingDevice) || isChangeSppDevice(device) || cacheManager.findHistoryDevice(device) != null || isDeviceConnected(device);
        } else {
            return false;
        }
    }

    /**
     * Counts only BLE and SPP links. Classic profile connections are tracked apart, through
     * isEdrConnected.
     */
    public final boolean isDeviceConnected(BluetoothDevice device) {
        return bleConnector.isConnected(device) || sppConnector.isConnected(device);
    }

    /** isDeviceConnected under the name the OTA task calls it by. */
    public final boolean isConnected(BluetoothDevice device) {
        return isDeviceConnected(device);
    }

    /**
     * Reads the edrConnected flag of the stateStore entry. False for a null device or a device
     * with no entry.
     */
    public final boolean isEdrConnected(BluetoothDevice device) {
        if (device != null) {
            if (stateStore.getDeviceEntry(device) != null && stateStore.getDeviceEntry(device).edrConnected) {
                return true;
            }
        }
        return false;
    }

    /**
     * Return values: 0 when a connect or pairing started, or the device is already connected
     * (state 4, no timer); 12300 when the SPP connector is busy; 4116 when pairing or the SDP
     * fetch cannot start; 4097 for a null device, missing permission, or an LE-only device.
     */
    public final int connectSppDevice(BluetoothDevice device) {
        SppConnectManager sppConnector = this.sppConnector;
        if (device != null) {
            if (CommonUtil.checkHasConnectPermission(sppConnector.context) && device.getType() != BluetoothDevice.DEVICE_TYPE_LE) {
                JL_Log.i("Bluetooth_Rcsp", "-connectSPPDevice- device : " + BluetoothUtil.printBtDeviceInfo(device));
                if (sppConnector.connectingDevice != null) {
                    JL_Log.i("Bluetooth_Rcsp",
                            "-connectSPPDevice- ConnectingSppDevice is connecting. ConnectingSppDevice : "
                            + BluetoothUtil.printBtDeviceInfo(sppConnector.currentDevice));
                    return 12300;
                }
                if (sppConnector.isConnected(device)) {
                    sppConnector.setState(device, 4);
                    return 0;
                }
                // Claimed before pairing starts, so a second call during pairing gets 12300.
                sppConnector.connectingDevice = device;
                boolean isPaired = sppConnector.bondManager.isPaired(device);
                LogHelper.logBoolean("-connectSPPDevice- isPaired : ", "Bluetooth_Rcsp", isPaired);
                // An unpaired device is only submitted for pairing here; the SPP socket is not
                // opened in this call. A paired device with the SPP UUID already known connects
                // now. Otherwise an SDP fetch is started.
                if (!isPaired) {
                    boolean ret = sppConnector.bondManager.submitPairTask(new PairTask(device, 0));
                    LogHelper.logBoolean("-connectSPPDevice- pair ret : ", "Bluetooth_Rcsp", ret);
                    if (!ret) {
                        sppConnector.setState(device, 2);
                        JL_Log.w("Bluetooth_Rcsp", "-connectSPPDevice- tryToPair is failed.");
                        return 4116;
                    }
                } else if (device.getUuids() != null && BluetoothUtil.deviceHasProfile(device, sppConnector.config.sppUuid)) {
                    sppConnector.startConnect(device);
                } else if (!device.fetchUuidsWithSdp()) {
                    sppConnector.setState(device, 2);
                    JL_Log.w("Bluetooth_Rcsp", "-connectSPPDevice- fetchUuidsWithSdp is failed.");
                    return 4116;
                }
                // Every started path sets state 3 and replaces any pending 41013 message with a
                // new 40 s timer.
                sppConnector.setState(device, 3);
                sppConnector.handler.removeMessages(41013);
                sppConnector.handler.sendEmptyMessageDelayed(41013, 40000L);
                return 0;
            }
        }
        JL_Log.i("Bluetooth_Rcsp", "-connectSPPDevice-  device is bad object. ");
        return 4097;
    }

    /**
     * Connects the classic profiles of mEdrDevice on behalf of device. A null mEdrDevice means
     * there is nothing to add, so device is reported connected. A connect in progress for another
     * device is redirected to mEdrDevice.
     */
    public final void startConnectByBreProfiles(BluetoothDevice device, BluetoothDevice mEdrDevice) {
        if (mEdrDevice == null) {
            onConnectSuccess(device);
            return;
        }
        if (connectingDevice != null && !BluetoothUtil.deviceEquals(connectingDevice, mEdrDevice)) {
            connectingDevice = mEdrDevice;
        }
        String tag = "Bluetooth_Rcsp";
        StringBuilder sb = new StringBuilder();
        sb.append("-startConnectByBreProfiles- edrDevice : ");
        sb.append(BluetoothUtil.printBtDeviceInfo(mEdrDevice));
        String str = sb.toString();
        JL_Log.d(tag, str);
        BluetoothDeviceState edrConnector = this.edrConnector;
        if (CommonUtil.checkHasConnectPermission(edrConnector.context) && mEdrDevice.getType() != BluetoothDevice.DEVICE_TYPE_LE) {
            // The edrConnector handles one device at a time. It pairs an unpaired device, connects
            // the profiles of a paired device with known A2DP UUIDs, or else fetches UUIDs. Each
            // start sets state 1 and a 40 s timer (message 26145), then returns.
            if (edrConnector.connectingDevice == null) {
                edrConnector.connectingDevice = mEdrDevice;
                boolean isPaired = edrConnector.bondManager.isPaired(mEdrDevice);
                LogHelper.logBoolean("-connectBrEdrDevice- isPaired : ", "Bluetooth_Rcsp", isPaired);
                if (!isPaired) {
                    if (edrConnector.bondManager.submitPairTask(new PairTask(mEdrDevice, 0))) {
                        edrConnector.setState(mEdrDevice, 1);
                        edrConnector.handler.removeMessages(26145);
                        edrConnector.handler.sendEmptyMessageDelayed(26145, 40000L);
                        return;
                    }
                    edrConnector.setState(mEdrDevice, 0);
                    JL_Log.w("Bluetooth_Rcsp", "-connectBrEdrDevice- tryToPair is failed.");
                } else if (mEdrDevice.getUuids() != null && BluetoothUtil.deviceHasA2dp(mEdrDevice)) {
                    if (edrConnector.connectByProfiles(mEdrDevice)) {
                        edrConnector.setState(mEdrDevice, 1);
                        edrConnector.handler.removeMessages(26145);
                        edrConnector.handler.sendEmptyMessageDelayed(26145, 40000L);
                        return;
                    }
                    edrConnector.setState(mEdrDevice, 0);
                    JL_Log.w("Bluetooth_Rcsp", "-connectBrEdrDevice- connectByProfiles is failed.");
                } else {
                    if (mEdrDevice.fetchUuidsWithSdp()) {
                        edrConnector.setState(mEdrDevice, 1);
                        edrConnector.handler.removeMessages(26145);
                        edrConnector.handler.sendEmptyMessageDelayed(26145, 40000L);
                        return;
                    }
                    edrConnector.setState(mEdrDevice, 0);
                    JL_Log.w("Bluetooth_Rcsp", "-connectBrEdrDevice- fetchUuidsWithSdp is failed.");
                }
            } else {
                JL_Log.i("Bluetooth_Rcsp",
                        "-connectBrEdrDevice- mConnectingEdr is connecting. mConnectingEdr : "
                        + BluetoothUtil.printBtDeviceInfo(edrConnector.connectingDevice));
            }
        } else {
            JL_Log.i("Bluetooth_Rcsp",
                    "-connectBrEdrDevice- param is error. device : " + BluetoothUtil.printBtDeviceInfo(mEdrDevice));
        }
        // Every path that did not return above ends here: a busy connector, no permission, an
        // LE-only device, or a start that failed. Error 4104 with type 3 fails the original
        // device, not mEdrDevice.
        JL_Log.i("Bluetooth_Rcsp", "-tryToConnectBrEdrDevice- startConnectByBreProfiles failed");
        BluetoothError error = new BluetoothError(4104, "connect br/edr device failed.", 0);
        error.errorType = 3;
        callbackConnectFailed(device, error);
    }

    /**
     * Returns false for a null device or when bondManager rejects the unpair task.
     */
    public final boolean tryToUnPair(BluetoothDevice device) {
        if (device != null) {
            return bondManager.submitPairTask(new PairTask(device, 1));
        }
        return false;
    }

    /** Records the state of the device's BLE or SPP link, which updateDeviceState reads. */
    public final void markLinkState(BluetoothDevice device, boolean isBle, int status) {
        DeviceState state = stateStore.getDeviceEntry(device);
        if (state == null) {
            state = new DeviceState();
        }
        if (isBle) {
            state.bleState = status;
        } else {
            state.sppState = status;
        }
        stateStore.putDevice(device, state);
    }

    /**
     * Protocol 0 is saved for a BLE link and 1 otherwise. The preference "cache_ble_device" gets
     * the device's address. For a non-LE device whose mapped device exists and is not classic, the
     * mapped address is used instead. Example: an SPP device mapped to a dual or LE address stores
     * that mapped address.
     */
    public final void markConnectedDeviceInfo(BluetoothDevice device) {
        int protocol = bleConnector.isConnected(device) ? 0 : 1;
        JL_Log.i("Bluetooth_Rcsp", "-markConnectedDeviceInfo- device : " + BluetoothUtil.printBtDeviceInfo(device) + ". protocol : " + protocol);
        cacheManager.saveDeviceInfo(device, protocol);
        if (device != null && CommonUtil.checkHasConnectPermission(DeviceHistoryManager.appContext)) {
            String address = device.getAddress();
            if (device.getType() != BluetoothDevice.DEVICE_TYPE_LE) {
                String mappedAddr = DeviceHistoryManager.getMappedAddress(device.getAddress());
                BluetoothDevice remoteDevice = BluetoothUtil.getRemoteDevice(mappedAddr);
                if (remoteDevice != null && remoteDevice.getType() != BluetoothDevice.DEVICE_TYPE_CLASSIC) {
                    address = mappedAddr;
                }
            }
            PreferencesHelper.putStringValue(DeviceHistoryManager.appContext, "cache_ble_device", address);
            // The SDK type is stored under the chosen address plus "_sdk_type". The chip info is
            // still looked up by the device itself.
            ChipInfo info = cacheManager.deviceStore.getDeviceConfig(device);
            if (info != null) {
                int sdkType = info.sdkType;
                String key = LogHelper.concat(address, "_sdk_type");
                PreferencesHelper.putIntValue(DeviceHistoryManager.appContext, key, sdkType);
            }
        }
    }

    /**
     * Re-saves the protocol of every history device that holds a live link, and then writes
     * connectedDevice last through markConnectedDeviceInfo. It loops over a copy, so changes
     * saveDeviceInfo makes to the history list do not affect the loop.
     */
    public final void updateHistoryDeviceList() {
        JL_Log.d("Bluetooth_Rcsp", "updateHistoryDeviceList....");
        ArrayList<HistoryBluetoothDevice> historyList = cacheManager.getHistoryList();
        Iterator<HistoryBluetoothDevice> iterator = (new ArrayList<>(historyList)).iterator();

        while (iterator.hasNext()) {
            HistoryBluetoothDevice bluetoothDevice = iterator.next();
            BluetoothDevice device = BluetoothUtil.getRemoteDevice(bluetoothDevice.getAddress());
            if (isDeviceConnected(device)) {
                boolean isUseSpp = !bleConnector.isConnected(device);
                cacheManager.saveDeviceInfo(device, isUseSpp ? 1 : 0);
            }
        }

        if (connectedDevice != null) {
            markConnectedDeviceInfo(connectedDevice);
        }
    }

    /**
     * Deletes history records whose address and mapped address both miss the bonded device list.
     * Example: a record with address A mapped to B stays when B is bonded. Bluetooth off, or a
     * null bonded list, changes nothing.
     */
    public final void syncHistoryBtDeviceRecord() {
        if (!BluetoothUtil.isBluetoothEnable()) {
            JL_Log.i("Bluetooth_Rcsp", "-syncHistoryBtDeviceRecord- bluetooth close.");
            return;
        }
        List<BluetoothDevice> pairedDevices = BluetoothUtil.getPairedDevices();
        ArrayList historyList = cacheManager.getHistoryList();
        JL_Log.i("Bluetooth_Rcsp", "-syncHistoryBtDeviceRecord- bound list size : "
                + (pairedDevices == null ? 0 : pairedDevices.size()) + ",history list size : " + historyList.size());
        if (pairedDevices != null) {
            ArrayList deleteList = new ArrayList<>();
            int size = historyList.size();
            for (int i = 0; i < size; i++) {
                HistoryBluetoothDevice historyDevice = (HistoryBluetoothDevice) historyList.get(i);
                if (historyDevice == null) {
                    continue;
                }
                String cacheAddr = historyDevice.getAddress();
                String mappedAddr = DeviceHistoryManager.getMappedAddress(cacheAddr);
                JL_Log.i("Bluetooth_Rcsp", "-syncHistoryBtDeviceRecord- historyDevice \uff1a" + historyDevice
                        + "mCacheAddr : " + cacheAddr + " ,mMappedAddr \uff1a " + mappedAddr);
                for (BluetoothDevice bondDevice : pairedDevices) {
                    if (bondDevice == null) {
                        continue;
                    }
                    JL_Log.i("Bluetooth_Rcsp", "-syncHistoryBtDeviceRecord- bondDevice : " + bondDevice);
                    String bondAddr = bondDevice.getAddress();
                    // Setting historyDevice to null marks the record as matched. Only unmatched
                    // records reach the delete list.
                    if (bondAddr.equals(cacheAddr) || bondAddr.equals(mappedAddr)) {
                        historyDevice = null;
                        break;
                    }
                }
                if (historyDevice != null) {
                    JL_Log.i("Bluetooth_Rcsp", "-syncHistoryBtDeviceRecord- mDeleteDevice : " + historyDevice);
                    deleteList.add(historyDevice);
                }
            }
            ArrayList records = cacheManager.getHistoryList();
            // Deletes only when both lists are non-empty and there are no more deletions than
            // records. Later cleanup runs only when removeAll changed the list.
            if (records.size() > 0 && deleteList.size() > 0 && records.size() >= deleteList.size()) {
                boolean removeAll = records.removeAll(deleteList);
                LogHelper.logBoolean("-removeHistoryRecord- isDeleteRecord : ", "Bluetooth_Rcsp", removeAll);
                if (removeAll) {
                    cacheManager.saveHistoryList(records);
                    String cacheBleAddr = PreferencesHelper.getSharedPreferences(DeviceHistoryManager.appContext)
                            .getString("cache_ble_device", "");
                    int deleteSize = deleteList.size();
                    for (int i = 0; i < deleteSize; i++) {
                        HistoryBluetoothDevice deleteDevice = (HistoryBluetoothDevice) deleteList.get(i);
                        if (deleteDevice == null) {
                            continue;
                        }
                        String address = deleteDevice.getAddress();
                        String mappedAddr = DeviceHistoryManager.getMappedAddress(address);
                        // For a record of any type other than 0, the mapped address is compared
                        // with the cached address instead of the record's own.
                        if (deleteDevice.getType() != 0) {
                            address = mappedAddr;
                        }
                        // When the deleted record matches the cached address, that cached address
                        // loses its mapping and its own history record, and the preference key is
                        // removed.
                        if (DeviceHistoryManager.isSameAddress(cacheBleAddr, address)) {
                            JL_Log.i("Bluetooth_Rcsp", "-removeHistoryRecord- removeCacheBluetoothDeviceAddr " + cacheBleAddr);
                            String cachedAddr = PreferencesHelper.getSharedPreferences(DeviceHistoryManager.appContext)
                                    .getString("cache_ble_device", "");
                            if (BluetoothAdapter.checkBluetoothAddress(cachedAddr)) {
                                cacheManager.removeMappedAddress(cachedAddr);
                                HistoryBluetoothDevice cachedDevice = cacheManager.findHistoryDeviceByAddress(
                                        PreferencesHelper.getSharedPreferences(DeviceHistoryManager.appContext)
                                        .getString("cache_ble_device", ""));
                                if (cachedDevice != null) {
                                    ArrayList currentList = cacheManager.getHistoryList();
                                    if (currentList.remove(cachedDevice)) {
                                        cacheManager.saveHistoryList(currentList);
                                    }
                                }
                            }
                            PreferencesHelper.remove(DeviceHistoryManager.appContext, "cache_ble_device");
                        }
                        // The mapping is dropped under address, which for non-zero types already
                        // holds the mapped address. This runs only when the mapped address is a
                        // valid Bluetooth address.
                        if (BluetoothAdapter.checkBluetoothAddress(mappedAddr)) {
                            JL_Log.i("Bluetooth_Rcsp", "-removeHistoryRecord- removeDeviceAddr " + mappedAddr);
                            cacheManager.removeMappedAddress(address);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns whether the device had a BLE link, not whether the data was queued. A missing write
     * queue, a device that fails the checks, empty data, or no stored MTU for the address all
     * report a single failed write of the whole data through WriteResultCallback.onWriteResult.
     */
    public final boolean writeDataToBleDevice(BluetoothDevice device, UUID servUuid, UUID charUuid, byte[] data) {
        BleGattManager bleConnector = this.bleConnector;
        boolean isConnected = bleConnector.isConnected(device);
        if (isConnected) {
            WriteResultCallback callback = new WriteResultCallback(27);
            GattWriteQueue writeQueue = bleConnector.writeQueue;
            boolean isAdded;
            if (writeQueue != null) {
                BleGattManager gattManager = writeQueue.gattManager;
                if (gattManager != null && device != null && gattManager.isConnected(device)
                        && CommonUtil.checkHasConnectPermission(CommonUtil.getMainContext())
                        && BluetoothDevice.DEVICE_TYPE_CLASSIC != device.getType()
                        && servUuid != null && charUuid != null && data.length != 0) {
                    Integer mtu = gattManager.mtuMap.get(device.getAddress());
                    int packetSize;
                    if (mtu == null) {
                        packetSize = 0;
                    } else {
                        packetSize = mtu;
                    }
                    JL_Log.d("l", "addSendTask : " + packetSize);
                    // Splits data into packets of the stored size, with the remainder sent last.
                    // Example: 50 bytes at size 20 gives two 20-byte packets and a final 10-byte
                    // packet copied from offset 40. isAdded holds the result of the last
                    // addSendTask call.
                    if (packetSize > 0) {
                        int length = data.length;
                        int count = length / packetSize;
                        isAdded = false;
                        // split the data into packets of the negotiated size
                        for (int i = 0; i < count; i++) {
                            byte[] packet = new byte[packetSize];
                            System.arraycopy(data, i * packetSize, packet, 0, packetSize);
                            isAdded = writeQueue.addSendTask(device, servUuid, charUuid, packet, callback);
                        }
                        int remain = length % packetSize;
                        if (remain != 0) {
                            byte[] packet = new byte[remain];
                            System.arraycopy(data, length - remain, packet, 0, remain);
                            isAdded = writeQueue.addSendTask(device, servUuid, charUuid, packet, callback);
                        }
                    } else {
                        isAdded = false;
                    }
                } else {
                    isAdded = false;
                }
            } else {
                isAdded = false;
            }
            if (!isAdded) {
                WriteResultCallback.onWriteResult(device, servUuid, charUuid, false, data);
            }
            return isConnected;
        }
        JL_Log.d("Bluetooth_Rcsp",
                "-writeDataToBLEDevice- device[" + BluetoothUtil.printBtDeviceInfo(device) + "] is disconnected.");
        return isConnected;
    }

    /**
     * Each address gets one DeviceSession, made lazily with commandSender. Its worker thread and a
     * Handler on that thread's looper are also started lazily. A task of type 0 is posted as what
     * 1, and any other type as what 2. A task with no device takes this one. A null device is
     * dropped.
     */
    public final void postDeviceMessage(BluetoothDevice device, MessageTask task) {
        if (device != null) {
            String targetKey = device.getAddress();
            DeviceSession writer = (DeviceSession) deviceMap.get(targetKey);
            if (writer == null) {
                writer = new DeviceSession(commandSender);
                deviceMap.put(device.getAddress(), writer);
            }
            if (task.device == null) {
                task.device = device;
            }

            if (task.type == 0) {
                if (writer.worker == null) {
                    writer.start();
                }

                MessageWorkerThread writerThread = writer.worker;
                if (writerThread != null) {
                    if (writerThread.handler == null) {
                        writerThread.handler = new Handler(writerThread.getLooper(), writerThread);
                    }
                    Message msg = writerThread.handler.obtainMessage();
                    msg.what = 1;
                    msg.obj = task;
                    writerThread.handler.sendMessage(msg);
                }
            } else {
                if (writer.worker == null) {
                    writer.start();
                }
                MessageWorkerThread writerThread = writer.worker;
                if (writerThread != null) {
                    if (writerThread.handler == null) {
                        writerThread.handler = new Handler(writerThread.getLooper(), writerThread);
                    }

                    Message msg = writerThread.handler.obtainMessage();
                    msg.what = 2;
                    msg.obj = task;
                    writerThread.handler.sendMessage(msg);
                }
            }

        }
    }

    /**
     * Acts only when the device differs from the current primary. A new device that holds a link
     * has reconnect called on the connector holding that link, its records saved, and the notifier
     * told. The log shows the new value in all cases.
     */
    public final void setConnectedDevice(BluetoothDevice device) {
        if (!BluetoothUtil.deviceEquals(connectedDevice, device)) {
            connectedDevice = device;
            if (isDeviceConnected(device)) {
                if (bleConnector.isConnected(device)) {
                    bleConnector.reconnect(device);
                } else if (sppConnector.isConnected(device)) {
                    sppConnector.reconnect(device);
                }

                markConnectedDeviceInfo(device);
                updateHistoryDeviceList();
                notifier.onDeviceConnected(device);
            }
            String tag = "Bluetooth_Rcsp";
            String str = "-setConnectedDevice- ConnectedDevice : " + BluetoothUtil.printBtDeviceInfo(connectedDevice);
            JL_Log.d(tag, str);
        }
    }

    /**
     * Devices failing isValidDevice are dropped with no notification. Status 3 is only forwarded.
     * Any other status ends a pending switch that involves the device, and clears connectingDevice
     * and its 4112 timeout when the device is the one connecting.
     */
    public final void notifyConnectionStatus(BluetoothDevice device, int status) {
        String tag = "Bluetooth_Rcsp";
        String str = "-notifyConnectionStatus- device : " + BluetoothUtil.printBtDeviceInfo(device) + ", status : " + status;
        JL_Log.e(tag, str);
        if (!isValidDevice(device)) {
            return;
        }
        if (status != 3) {
            if (isChangeSppDevice(device)) {
                setChangeSppTask(null);
            }
            if (DeviceHistoryManager.isSameDevice(device, getConnectingDevice())) {
                connectingDevice = null;
                handler.removeMessages(4112);
            }
            switch (status) {
                // Status 1 makes the device primary when there is none. Otherwise it only
                // refreshes the saved records.
                case 1:
                    if (connectedDevice == null) {
                        setConnectedDevice(device);
                    } else {
                        markConnectedDeviceInfo(device);
                        updateHistoryDeviceList();
                    }

                    JL_Log.i(tag, "-notifyConnectionStatus- CONNECTION_OK, connected List : " + getConnectedDevices().size());
                    break;
                // Statuses 0 and 2 stop the device's session and drop its state. With nothing
                // still connected the primary is cleared. If the lost device was primary, the
                // first still-connected device found scanning the history list from its end
                // becomes primary.
                case 0:
                case 2:
                    removeDevice(device);
                    if (getConnectedDevices().isEmpty()) {
                        setConnectedDevice(null);
                    } else if (BluetoothUtil.deviceEquals(connectedDevice, device)) {
                        ArrayList historyList = cacheManager.getHistoryList();
                        for (int i = historyList.size() - 1; i >= 0; i--) {
                            HistoryBluetoothDevice historyDevice = (HistoryBluetoothDevice) historyList.get(i);
                            if (historyDevice != null) {
                                BluetoothDevice remoteDevice = BluetoothUtil.getRemoteDevice(historyDevice.getAddress());
                                if (isDeviceConnected(remoteDevice)) {
                                    setConnectedDevice(remoteDevice);
                                    break;
                                }
                            }
                        }
                    }
                    updateHistoryDeviceList();
                    break;
                default:
                    break;
            }
        }
        StringBuilder sb = new StringBuilder();
        sb.append("-notifyConnectionStatus- onConnection >>> device : ");
        sb.append(BluetoothUtil.printBtDeviceInfo(device));
        sb.append(", status : ");
        sb.append(status);
        str = sb.toString();
        JL_Log.d(tag, str);
        notifier.onConnectionStatus(device, status);
    }

    /**
     * A stored connectionState of 2 skips the call, so repeated failures are not reported again.
     * The report comes before the disconnect because isValidDevice can depend on the link still
     * being up.
     */
    public final void onConnectFailed(BluetoothDevice device) {
        int state = 0;
        if (device != null) {
            DeviceState deviceState = stateStore.getDeviceEntry(device);
            if (deviceState != null) {
                state = deviceState.connectionState;
            }
        }
        JL_Log.i("Bluetooth_Rcsp", "-onConnectFailed- connectionState = " + state);
        if (state != 2) {
            notifyConnectionStatus(device, 2);
            disconnectBtDevice(device);
        }
    }

    /**
     * Stops and removes the device's session, then drops the stateStore entries under the mapped
     * address (when valid) and the device's own address. The address is read outside the null
     * check, so callers pass a non-null device.
     */
    public final void removeDevice(BluetoothDevice device) {
        if (device != null) {
            DeviceSession writer = (DeviceSession) deviceMap.remove(device.getAddress());
            if (writer != null) {
                writer.stop();
            }
        }

        String mappedAddr = DeviceHistoryManager.getMappedAddress(device.getAddress());
        String tag = "Bluetooth_Rcsp";
        StringBuilder sb = new StringBuilder();
        sb.append("removeDevice : ");
        sb.append(device);
        sb.append(", mMappedAddr = ");
        sb.append(mappedAddr);

        String str = sb.toString();
        JL_Log.d(tag, str);

        if (BluetoothAdapter.checkBluetoothAddress(mappedAddr)) {
            stateStore.removeDevice(mappedAddr);
        }
        stateStore.removeDevice(device.getAddress());
    }

    /**
     * Any earlier switch timeout is removed. Passing null ends the switch with no timer; a task
     * arms a new 30 s timer (arg1 1).
     */
    public final void setChangeSppTask(android.support.v4.media.session.n_2 task) {
        changeSppTask = task;

        // change spp timeout
        handler.removeMessages(4114);
        if (task != null) {
            handler.sendMessageDelayed(handler.obtainMessage(4114, 1, 0), 30000L);
        }
    }

    /**
     * Sends the target-info query built with -1 under config.commandTimeout. The BLE path after
     * MTU setup and an SPP link with no cached info both start here.
     */
    public final void getDeviceInfoWithConnection(BluetoothDevice device) {
        String tag = "Bluetooth_Rcsp";
        String str = "-getDeviceInfoWithConnection-  connectedDevice : " + BluetoothUtil.printBtDeviceInfo(device);
        JL_Log.i(tag, str);
        Command3 cmd = CommandBuilder.buildGetTargetInfoCmd(-1);

        g0_2 callback = new g0_2(this, 2);
        commandSender.sendCommandAsync(device, cmd, config.commandTimeout, callback);
    }

    /** The reply to getDeviceInfoWithConnection: the target info of the new link. */
    @Override
    public final void onCommandResponse(BluetoothDevice device, voice.BaseCommand cmd) {
        if (cmd != null && cmd.status == 0 && cmd.payload instanceof ChipInfo) {
            // Stored first: getDeviceInfo and the EQ read take it from the store.
            stateStore.updateTargetInfo(device, (ChipInfo) cmd.payload);
            handleDeviceTargetInfo(device, (ChipInfo) cmd.payload);
            return;
        }
        // A null reply, a non-zero status, or a payload that is not ChipInfo fails the connect
        // with code 12296 and op code 3.
        BluetoothError error = new BluetoothError(3, 12296, "get target info failed.");
        error.opCode = 3;
        callbackConnectFailed(device, error);
    }

    @Override
    public final void onError(BluetoothDevice device, BluetoothError error) {
        callbackConnectFailed(device, error);
    }

    @Override
    public final void finalize() throws Throwable {
        // destroy also runs when the garbage collector finalizes the manager, in addition to any
        // explicit call.
        destroy();
        super.finalize();
    }

    /**
     * Lists BLE devices first, then SPP devices not already listed, so a device on both links
     * appears once. Each list is read through a copy.
     */
    public final ArrayList getConnectedDevices() {
        ArrayList connectedDevices = new ArrayList();
        List bleDevices = bleConnector.connectedDevices;
        if (!new ArrayList<>(bleDevices).isEmpty()) {
            connectedDevices.addAll(new ArrayList(bleDevices));
        }

        List sppDevices = sppConnector.connectedDevices;
        if (!new ArrayList<>(sppDevices).isEmpty()) {
            Iterator iterator = new ArrayList<>(sppDevices).iterator();
            while (iterator.hasNext()) {
                BluetoothDevice device = (BluetoothDevice) iterator.next();
                if (!connectedDevices.contains(device)) {
                    connectedDevices.add(device);
                }
            }
        }

        return connectedDevices;
    }

    /**
     * Shuts the manager down. It stops scans and sessions, disconnects and forgets every linked
     * device, clears the primary, connecting device and switch, detaches the listeners and
     * releases each connector, and then clears the history and store singletons and unregisters
     * the receiver. The final fields still point at the released objects, so the manager is not
     * reused after this.
     */
    public final void destroy() {
        JL_Log.w("Bluetooth_Rcsp", "-destroy- ");
        boolean isLogFile = JL_Log.getSaveLogFile();
        if (isLogFile) {
            JL_Log.configureLog(null, false, false);
        }

        DeviceScanner scanner = classicConnector;
        if (classicConnector.bleScanning || classicConnector.edrDiscovering) {
            classicConnector.stopBLEScan();
            classicConnector.stopDeviceScan();
        }
        Map map;
        // Loops over a copy of the keys and clears the map afterwards, so stopping a session
        // cannot change the set being walked.
        for (Iterator iterator = new HashSet<>((map = deviceMap).keySet()).iterator(); iterator.hasNext(); ) {
            String key = (String) iterator.next();
            DeviceSession session = (DeviceSession) map.get(key);
            if (session != null) {
                session.stop();
            }
        }

        map.clear();
        ArrayList connectedDevices = getConnectedDevices();
        // Each device is disconnected and then has its session and state removed.
        // getConnectedDevices is read once, before any link goes down.
        for (Iterator iterator = connectedDevices.iterator(); iterator.hasNext(); ) {
            BluetoothDevice device = (BluetoothDevice) iterator.next();
            if (device == null) {
                continue;
            }

            disconnectBtDevice(device);
            removeDevice(device);
        }

        // Clearing the switch also removes its 4114 timeout message.
        setConnectedDevice(null);
        connectingDevice = null;
        setChangeSppTask(null);
        ArrayList bleListeners = bleConnector.notifier.listeners;
        if (bleListener != null && !bleListeners.isEmpty()) {
            bleListeners.remove(bleListener);
        }
        bleConnector.release();
        ArrayList sppListeners = sppConnector.notifier.listeners;
        if (sppListener != null && !sppListeners.isEmpty()) {
            sppListeners.remove(sppListener);
        }
        sppConnector.release();
        ArrayList edrListeners = edrConnector.notifier.listeners;
        if (edrListener != null && !edrListeners.isEmpty()) {
            edrListeners.remove(edrListener);
        }
        edrConnector.release();
        bondManager.removeListener(bondListener);
        bondManager.release();
        ArrayList scanListeners = classicConnector.notifier.listeners;
        if (profileListener != null && !scanListeners.isEmpty()) {
            scanListeners.remove(profileListener);
        }
        classicConnector.release();
        auth.destroy();

        // The history cache and the store lose their contents, and both static instances are
        // nulled, so their next users get fresh instances.
        cacheManager.historyList = null;
        cacheManager.deviceTypes.clear();
        DeviceHistoryManager.appContext = null;
        DeviceHistoryManager.instance = null;

        // The audio focus manager's callback is detached from this manager's notifier, and its
        // handler's pending messages are dropped.
        RcspConnectionManager owner = (RcspConnectionManager) audioPlayer.audioSource;
        CallbackDispatcher playerCallback = (CallbackDispatcher) audioPlayer.focusListener;
        owner.notifier.removeItem(playerCallback);
        ((Handler) audioPlayer.handler).removeCallbacksAndMessages(null);
        ((Map) stateStore.target).clear();
        ChannelHandler.instance = null;
        notifier.clearPending();
        // Nulled after unregistering, so a second destroy, such as the one from finalize, does not
        // unregister the receiver twice.
        if (aclReceiver != null) {
            context.unregisterReceiver(aclReceiver);
            aclReceiver = null;
        }
    }
}
