/*
 * Routes Bluetooth broadcasts to one of several owner objects, chosen by an integer type fixed at
 * construction. Each branch casts the stored target to its expected class and filters the intent
 * by action and extras. It then calls back into that owner or changes its fields, such as its
 * handler, UUID cache, listeners, scan flags and dispatchers. One instance serves one owner, so
 * the code that registers it must pass a matching target and type and register the actions that
 * branch reads; a mismatched pair fails with a ClassCastException at the first broadcast.
 */
package app.bluetooth.connect;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.ParcelUuid;
import android.os.Parcelable;
import android.text.TextUtils;

import com.jieli.bluetooth.utils.BluetoothUtil;
import com.jieli.bluetooth.utils.CommonUtil;
import com.jieli.bluetooth.utils.JL_Log;

import app.bluetooth.dispatch.GattCallbackDispatcher;
import voice.BluetoothError;
import app.host.GeneralHost;
import io.flutter.plugins.urllauncher.WebViewActivity;
import logging.AudioLogger;
import app.bluetooth2.ScanBase;
import spp.SppClient;
import util.LogUtil;

import java.util.Objects;

// Shared receiver: the type picks which owner object handles the broadcast.
public final class AclReceiver extends BroadcastReceiver {
    /**
     * Owner that receives the work. Its runtime class must match type, since onReceive casts it
     * without checking.
     */
    public final Object target;
    /**
     * Selects the onReceive branch. Values 0 to 7 pick a named owner, and any other value falls
     * through to the SppClient branch.
     */
    public final int type;

    /**
     * Type mapping: 0 BluetoothDeviceState, 1 DeviceScanner, 2 RcspConnectionManager, 3 ConnectManager, 4
     * SppConnectManager, 5 WebViewActivity, 6 GeneralHost, 7 ScanBase, and any other value
     * SppClient.
     */
    public AclReceiver(Object target, int type) {
        // Both values are stored as given. Nothing checks that target's class fits type until a
        // broadcast arrives.
        this.type = type;
        this.target = target;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Shared loop index for the UUID copy loops in branches 0 and 4. Only one branch runs per
        // call, so it starts at zero for whichever loop uses it.
        int i = 0;
        switch (this.type) {
            case 0:
                BluetoothDeviceState edrConnector = (BluetoothDeviceState) this.target;
                if (intent != null) {
                    String action = intent.getAction();
                    // The device extra is checked together with the action before any sub-case
                    // runs, so intents without a device are dropped by this branch.
                    BluetoothDevice bluetoothDevice = (BluetoothDevice) intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
                    if (!TextUtils.isEmpty(action) && bluetoothDevice != null) {
                        // The action is already known to be non-empty here. The call only restates
                        // that before switching on the String.
                        Objects.requireNonNull(action);
                        switch (action) {
                            case "android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED":
                                try {
                                    // -1 marks a missing state extra. Only a present state is
                                    // forwarded: a state of 2 reaches handleA2dpState, while a
                                    // missing extra is only logged.
                                    int a2dpState = intent.getIntExtra("android.bluetooth.profile.extra.STATE", -1);
                                    JL_Log.i("Bluetooth_Rcsp", "onReceive: a2dp ACTION_CONNECTION_STATE_CHANGED device : " + BluetoothUtil.printBtDeviceInfo(bluetoothDevice) + ", state : " + a2dpState);
                                    if (a2dpState != -1) {
                                        BluetoothDeviceState.handleA2dpState(edrConnector, bluetoothDevice, a2dpState);
                                    }
                                } catch (Exception e) {
                                    // A failure while logging or handling the state is printed and
                                    // swallowed, so one bad broadcast does not escape onReceive.
                                    e.printStackTrace();
                                }
                                break;
                            case "android.bluetooth.a2dp.profile.action.PLAYING_STATE_CHANGED":
                                // Playing-state changes are only logged; the 11 default is what
                                // the log shows when the extra is absent.
                                JL_Log.i("Bluetooth_Rcsp", "A2DP  ACTION_PLAYING_STATE_CHANGED : " + intent.getIntExtra("android.bluetooth.profile.extra.STATE", 11));
                                break;
                            case "android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED":
                                try {
                                    int hfpState = intent.getIntExtra("android.bluetooth.profile.extra.STATE", -1);
                                    JL_Log.i("Bluetooth_Rcsp", "onReceive: hfp ACTION_CONNECTION_STATE_CHANGED device : " + BluetoothUtil.printBtDeviceInfo(bluetoothDevice) + ", state : " + hfpState);
                                    // Unlike the A2DP case, the HFP state is forwarded even when
                                    // it is the -1 default, so handleHfpState receives that value
                                    // too.
                                    BluetoothDeviceState.handleHfpState(edrConnector, bluetoothDevice, hfpState);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            case "android.bluetooth.device.action.UUID":
                                // The UUID extra may be null. Both paths still write the cache, so
                                // a previous list for this device is replaced either way.
                                Parcelable[] parcelableArrayExtra = intent.getParcelableArrayExtra("android.bluetooth.device.extra.UUID");
                                if (parcelableArrayExtra == null) {
                                    edrConnector.uuidCache.updateUuids(bluetoothDevice, null);
                                    // Only the device currently being connected, and only if it
                                    // has not already connected, moves on to handleUuidsReady.
                                    // Repeated UUID broadcasts after connection are ignored.
                                    if (BluetoothUtil.deviceEquals(bluetoothDevice, edrConnector.connectingDevice) && !edrConnector.hasConnected(bluetoothDevice)) {
                                        edrConnector.handleUuidsReady(bluetoothDevice, 0);
                                    }
                                    JL_Log.i("Bluetooth_Rcsp", "onReceive: ACTION_UUID no uuids");
                                } else {
                                    ParcelUuid[] uuids = new ParcelUuid[parcelableArrayExtra.length];
                                    while (i < parcelableArrayExtra.length) {
                                        // Each entry is rebuilt from its string form into a
                                        // ParcelUuid of the same index, so three parcelables give
                                        // uuids[0] to uuids[2].
                                        uuids[i] = ParcelUuid.fromString(parcelableArrayExtra[i].toString());
                                        JL_Log.i("Bluetooth_Rcsp", "onReceive: ACTION_UUID " + uuids[i].toString());
                                        i++;
                                    }
                                    // As in the null path, the cache is written before
                                    // handleUuidsReady is called for the connecting device.
                                    edrConnector.uuidCache.updateUuids(bluetoothDevice, uuids);
                                    if (BluetoothUtil.deviceEquals(bluetoothDevice, edrConnector.connectingDevice) && !edrConnector.hasConnected(bluetoothDevice)) {
                                        edrConnector.handleUuidsReady(bluetoothDevice, 0);
                                    }
                                }
                                break;
                        }
                    }
                }
                break;
            case 1:
                // Only adapter state changes matter to this owner; null intents and other actions
                // are ignored.
                if (intent != null && "android.bluetooth.adapter.action.STATE_CHANGED".equals(intent.getAction())) {
                    int adapterState = intent.getIntExtra("android.bluetooth.adapter.extra.STATE", 0);
                    // A missing extra yields 0, which the first test rejects. Only STATE_OFF
                    // triggers the reset below.
                    if (adapterState != 0 && adapterState == BluetoothAdapter.STATE_OFF) {
                        DeviceScanner classicConnector = (DeviceScanner) this.target;
                        // Queued callbacks and messages are dropped first, so work posted before
                        // the adapter went off does not run against the cleared flags and device
                        // lists.
                        classicConnector.handler.removeCallbacksAndMessages(null);
                        classicConnector.bleScanning = false;
                        classicConnector.edrDiscovering = false;
                        classicConnector.bleDevices.clear();
                        classicConnector.classicDevices.clear();
                        // resetState runs last, after both scan flags and both device lists are
                        // cleared.
                        classicConnector.resetState();
                    }
                }
                break;
            case 2:
                // The dispatcher is fetched before the null check, so it is read even for intents
                // that are then ignored.
                GattCallbackDispatcher gattCallbackDispatcher = ((RcspConnectionManager) this.target).notifier;
                if (intent != null) {
                    String action = intent.getAction();
                    if (!TextUtils.isEmpty(action)) {
                        Objects.requireNonNull(action);
                        // An ACL connect passes 2 and an ACL disconnect passes 0 to
                        // onPairingRequest, and any other action does nothing. The device extra is
                        // passed on as read.
                        if (!action.equals("android.bluetooth.device.action.ACL_CONNECTED")) {
                            if (action.equals("android.bluetooth.device.action.ACL_DISCONNECTED")) {
                                BluetoothDevice disconnectedDevice = (BluetoothDevice) intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
                                JL_Log.i("Bluetooth_Rcsp", "-BluetoothReceiver- ACTION_ACL_DISCONNECTED, device : " + BluetoothUtil.printBtDeviceInfo(disconnectedDevice));
                                gattCallbackDispatcher.onPairingRequest(disconnectedDevice, 0);
                            }
                        } else {
                            BluetoothDevice connectedDevice = (BluetoothDevice) intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
                            JL_Log.i("Bluetooth_Rcsp", "-BluetoothReceiver- ACTION_ACL_CONNECTED, device : " + BluetoothUtil.printBtDeviceInfo(connectedDevice));
                            gattCallbackDispatcher.onPairingRequest(connectedDevice, 2);
                        }
                    }
                }
                break;
            case 3:
                ConnectManager bondManager = (ConnectManager) this.target;
                if (intent != null) {
                    String action = intent.getAction();
                    if (!TextUtils.isEmpty(action)) {
                        Objects.requireNonNull(action);
                        // Adapter changes and bond changes share this branch; the negated test
                        // sends bond changes down the first path.
                        if (!action.equals("android.bluetooth.adapter.action.STATE_CHANGED")) {
                            if (action.equals("android.bluetooth.device.action.BOND_STATE_CHANGED")) {
                                BluetoothDevice bondDevice = (BluetoothDevice) intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
                                // The connect permission is checked before getBondState, which on
                                // newer Android versions needs that permission. Without it the
                                // broadcast is dropped.
                                if (bondDevice != null && CommonUtil.checkHasConnectPermission(bondManager.context)) {
                                    // The bond state is read live from the device, not from the
                                    // broadcast's state extra.
                                    int bondState = bondDevice.getBondState();
                                    JL_Log.i("Bluetooth_Rcsp", "recv action :ACTION_BOND_STATE_CHANGED ... device : " + BluetoothUtil.printBtDeviceInfo(bondDevice) + " ,bound : " + bondState);
                                    // Only final states end a pending bond. BOND_NONE or
                                    // BOND_BONDED cancel message 1014 when it is queued for this
                                    // same device and then notify the listener, while BOND_BONDING
                                    // goes only to the dispatcher.
                                    if (bondState == BluetoothDevice.BOND_NONE || bondState == BluetoothDevice.BOND_BONDED) {
                                        if (bondManager.handler.hasMessages(1014) && BluetoothUtil.deviceEquals(bondDevice, bondManager.pendingDevice)) {
                                            bondManager.handler.removeMessages(1014);
                                            bondManager.pendingDevice = null;
                                        }
                                        DeviceListener deviceListener = bondManager.listener;
                                        if (deviceListener != null) {
                                            deviceListener.notifyDevice(bondDevice);
                                        }
                                    }
                                    // Every bond state, including BOND_BONDING, is passed to the
                                    // dispatcher after the listener handling above.
                                    bondManager.dispatcher.onNotificationState(bondDevice, bondState);
                                }
                            }
                        } else {
                            // -1 marks a missing state extra, and such intents change nothing.
                            int adapterState = intent.getIntExtra("android.bluetooth.adapter.extra.STATE", -1);
                            if (adapterState != -1) {
                                if (adapterState == BluetoothAdapter.STATE_OFF) {
                                    DeviceListener deviceListener = bondManager.listener;
                                    if (deviceListener != null) {
                                        JL_Log.i("Bluetooth_Rcsp", "---stopThread---");
                                        // The listener is stopped and its last device forgotten
                                        // before the final notifyDevice(null) call.
                                        deviceListener.running = false;
                                        deviceListener.lastDevice = null;
                                        deviceListener.notifyDevice(null);
                                    }
                                    // Any pending connect is failed with the adapter-closed error
                                    // before the pending device and its 1014 message are cleared.
                                    // If nothing is pending, the failure call receives null.
                                    bondManager.notifyConnectFailed(bondManager.pendingDevice, new BluetoothError(1, 4099, "bluetooth adapter is close."));
                                    BluetoothDevice pending = bondManager.pendingDevice;
                                    if (bondManager.handler.hasMessages(1014) && BluetoothUtil.deviceEquals(pending, bondManager.pendingDevice)) {
                                        bondManager.handler.removeMessages(1014);
                                        bondManager.pendingDevice = null;
                                    }
                                }
                                // Every valid adapter state reaches the dispatcher, and only
                                // STATE_ON gives true. For example, STATE_TURNING_ON reports false
                                // together with the BLE support flag.
                                boolean enabled = adapterState == BluetoothAdapter.STATE_ON;
                                bondManager.dispatcher.onScanResultsFlag(enabled, BluetoothUtil.hasBle(bondManager.context));
                            }
                        }
                    }
                }
                break;
            case 4:
                SppConnectManager sppConnector = (SppConnectManager) this.target;
                if (intent != null) {
                    String action = intent.getAction();
                    // Only UUID results matter to the SPP owner; other actions are ignored.
                    if (!TextUtils.isEmpty(action) && "android.bluetooth.device.action.UUID".equals(action)) {
                        BluetoothDevice sppDevice = (BluetoothDevice) intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
                        if (sppDevice != null) {
                            Parcelable[] sppUuidExtra = intent.getParcelableArrayExtra("android.bluetooth.device.extra.UUID");
                            // With or without UUIDs, the connecting device gets handleUuidReady.
                            // Unlike branch 0, the UUIDs are only logged here and are not stored.
                            if (sppUuidExtra == null) {
                                if (BluetoothUtil.deviceEquals(sppDevice, sppConnector.connectingDevice)) {
                                    sppConnector.handleUuidReady(sppDevice);
                                }
                                JL_Log.i("Bluetooth_Rcsp", "-BluetoothSppReceiver- onReceive: ACTION_UUID no uuids");
                            } else {
                                ParcelUuid[] sppUuids = new ParcelUuid[sppUuidExtra.length];
                                while (i < sppUuidExtra.length) {
                                    // The same string round-trip as in branch 0 fills sppUuids at
                                    // matching indexes, but the array is used only for logging.
                                    sppUuids[i] = ParcelUuid.fromString(sppUuidExtra[i].toString());
                                    JL_Log.i("Bluetooth_Rcsp", "-BluetoothSppReceiver- onReceive: ACTION_UUID " + sppUuids[i].toString());
                                    i++;
                                }
                                if (BluetoothUtil.deviceEquals(sppDevice, sppConnector.connectingDevice)) {
                                    sppConnector.handleUuidReady(sppDevice);
                                }
                            }
                        }
                    }
                }
                break;
            case 5:
                // Only the app-defined close action finishes the activity; any other action is
                // ignored.
                if ("close action".equals(intent.getAction())) {
                    ((WebViewActivity) this.target).finish();
                }
                break;
            case 6:
                GeneralHost generalHost = (GeneralHost) this.target;
                // The owner's tag is read once and used for every log line in this branch.
                String tag = generalHost.tag;
                String hostAction = intent.getAction();
                // Three actions are handled, namely A2DP connection, LE Audio connection and
                // adapter state, and any other action does nothing.
                if (hostAction.equals("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED")) {
                    // A missing state defaults to 0, the disconnected value, so such a broadcast
                    // for the linked device is handled as a disconnect.
                    int a2dpState = intent.getIntExtra("android.bluetooth.profile.extra.STATE", 0);
                    generalHost.logger.d(tag, "variable = mA2dpListener: ACTION_CONNECTION_STATE_CHANGED");
                    LogUtil.debugValue("variable = state: ", a2dpState, generalHost.logger, tag);
                    BluetoothDevice device = (BluetoothDevice) intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
                    // An event counts only when linkInfo exists and its address matches the
                    // device's address, ignoring case.
                    if (device != null && generalHost.linkInfo != null) {
                        generalHost.logger.d(tag, "variable = BDA: " + device.getAddress());
                        if (device.getAddress().equalsIgnoreCase(generalHost.linkInfo.address) && a2dpState == 0) {
                            generalHost.logger.d(tag, "state = BluetoothA2dp STATE_DISCONNECTED");
                            generalHost.handleDisconnected();
                        }
                    }
                } else if (hostAction.equals("android.bluetooth.action.LE_AUDIO_CONNECTION_STATE_CHANGED")) {
                    int leAudioState = intent.getIntExtra("android.bluetooth.profile.extra.STATE", 0);
                    generalHost.logger.d(tag, "variable = mLeaListener: ACTION_LE_AUDIO_CONNECTION_STATE_CHANGED");
                    LogUtil.debugValue("variable = state: ", leAudioState, generalHost.logger, tag);
                    BluetoothDevice device = (BluetoothDevice) intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
                    if (device != null && generalHost.linkInfo != null) {
                        generalHost.logger.d(tag, "variable = BDA: " + device.getAddress());
                        // LE Audio disconnects are skipped while leAudioPending is set, so a state
                        // of 0 during that window leaves the link untouched.
                        if (device.getAddress().equalsIgnoreCase(generalHost.linkInfo.address) && leAudioState == 0 && !generalHost.leAudioPending) {
                            generalHost.logger.d(tag, "state = BluetoothLeAudio STATE_DISCONNECTED");
                            generalHost.handleDisconnected();
                        }
                    }
                } else if (hostAction.equals("android.bluetooth.adapter.action.STATE_CHANGED")) {
                    // A missing extra defaults to STATE_OFF and so disconnects. TURNING_OFF and
                    // OFF both call handleDisconnected, so a normal shutdown reaches it twice.
                    switch (intent.getIntExtra("android.bluetooth.adapter.extra.STATE", BluetoothAdapter.STATE_OFF)) {
                        case BluetoothAdapter.STATE_OFF:
                            generalHost.logger.d(tag, "state = BluetoothAdapter STATE_OFF");
                            generalHost.handleDisconnected();
                            break;
                        case BluetoothAdapter.STATE_TURNING_ON:
                            generalHost.logger.d(tag, "state = BluetoothAdapter STATE_TURNING_ON");
                            break;
                        case BluetoothAdapter.STATE_ON:
                            generalHost.logger.d(tag, "state = BluetoothAdapter STATE_ON");
                            break;
                        case BluetoothAdapter.STATE_TURNING_OFF:
                            generalHost.logger.d(tag, "state = BluetoothAdapter STATE_TURNING_OFF");
                            generalHost.handleDisconnected();
                            break;
                    }
                }
                break;
            case 7:
                ScanBase scanBase = (ScanBase) this.target;
                if (intent != null && "android.bluetooth.adapter.action.STATE_CHANGED".equals(intent.getAction())) {
                    // The state comes from the adapter itself, not from the intent extra, and a
                    // null adapter skips the update.
                    BluetoothAdapter bluetoothAdapter = scanBase.adapter;
                    if (bluetoothAdapter != null) {
                        int state = bluetoothAdapter.getState();
                        AudioLogger.e(scanBase.tag, "ACTION_STATE_CHANGED", "state : " + state);
                        // Only OFF and ON reach the dispatcher, with scanFlag passed through
                        // unchanged; the turning states are only logged.
                        if (BluetoothAdapter.STATE_OFF == state) {
                            scanBase.dispatcher.onScanResultsFlag(false, scanBase.scanFlag);
                        } else if (BluetoothAdapter.STATE_ON == state) {
                            scanBase.dispatcher.onScanResultsFlag(true, scanBase.scanFlag);
                        }
                    }
                }
                break;
            default:
                SppClient lorvevelSppClient = (SppClient) this.target;
                // Only A2DP connection changes are handled, compared against the raw action
                // string.
                if (intent.getAction().equals("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED")) {
                    int a2dpState = intent.getIntExtra("android.bluetooth.profile.extra.STATE", 0);
                    lorvevelSppClient.logger.d("LorvevelSPP", "variable = mA2dpListener: ACTION_CONNECTION_STATE_CHANGED");
                    LogUtil.debugValue("variable = state: ", a2dpState, lorvevelSppClient.logger, "LorvevelSPP");
                    BluetoothDevice device = (BluetoothDevice) intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
                    // Both the broadcast device and the client's own device must be present before
                    // the addresses are compared, ignoring case.
                    if (device != null && lorvevelSppClient.device != null) {
                        lorvevelSppClient.logger.d("LorvevelSPP", "variable = BDA: " + device.getAddress());
                        if (device.getAddress().equalsIgnoreCase(lorvevelSppClient.device.address)) {
                            // State 1 is only logged and state 2 calls onConnected, while other
                            // states, including disconnect, do nothing here.
                            if (a2dpState == 1) {
                                lorvevelSppClient.logger.d("LorvevelSPP", "state = BluetoothA2dp STATE_CONNECTING");
                            } else if (a2dpState == 2) {
                                lorvevelSppClient.logger.d("LorvevelSPP", "state = BluetoothA2dp STATE_CONNECTED");
                                lorvevelSppClient.onConnected();
                            }
                        }
                    }
                }
                break;
        }
    }
}
