/*
 * Receives Android Bluetooth broadcasts for an AudioSearchState, in one of two roles picked by the
 * constructor's mode. Mode 0 handles UUID results and A2DP and headset connection-state changes,
 * logging them and passing the states to the shared listener and to notifyProfileState. Any other
 * mode handles discovery start and finish and found devices: it updates the discovering flag and
 * reports each newly seen device that fits scanType. The receiver keeps no state of its own.
 * Everything it reads or changes, such as foundDevices and discovering, lives in the shared
 * AudioSearchState.
 */
package app.bluetooth2;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.ParcelUuid;
import android.os.Parcelable;
import android.text.TextUtils;

import app.audio.search.AudioSearchState;

import scan.ScanResult2;

import util.AudioLogger;
import logging.DeviceFormatter;

public final class BluetoothEventReceiver extends BroadcastReceiver {
    public final int mode;
    public final AudioSearchState manager;

    /**
     * The mode fixes for life which branch of onReceive runs, so each role needs its own instance.
     */
    public BluetoothEventReceiver(AudioSearchState audioSearchState, int mode) {
        this.mode = mode;
        this.manager = audioSearchState;
    }

    @Override // android.content.BroadcastReceiver
    public final void onReceive(Context context, Intent intent) {
        switch (this.mode) {
            case 0:
                AudioSearchState audioSearchState = this.manager;
                if (intent != null) {
                    String action = intent.getAction();
                    BluetoothDevice bluetoothDevice = (BluetoothDevice) intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
                    // Broadcasts with an empty action or without a device extra are ignored.
                    if (!TextUtils.isEmpty(action) && bluetoothDevice != null) {
                        // 65535 marks no match: an action outside the three known ones keeps it,
                        // fails every test below and is ignored.
                        char actionType = 65535;
                        if (action.equals(BluetoothDevice.ACTION_UUID)) {
                            actionType = 0;
                        } else if (action.equals("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED")) {
                            actionType = 1;
                        } else if (action.equals("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED")) {
                            actionType = 2;
                        }
                        // Type 0 (ACTION_UUID) goes to the else branch; types 1 and 2 are the
                        // profile state changes.
                        if (actionType != 0) {
                            if (actionType == 1) {
                                // Failures from logging or the listener are caught and printed, so
                                // they do not leave onReceive.
                                try {
                                    // A missing state extra yields -1, which is still logged and
                                    // forwarded unchanged.
                                    int state = intent.getIntExtra("android.bluetooth.profile.extra.STATE", -1);
                                    AudioLogger.info(audioSearchState.tag, "A2DP#ACTION_CONNECTION_STATE_CHANGED", "device : " + DeviceFormatter.describe(audioSearchState.context, bluetoothDevice) + ", state : " + state);
                                    audioSearchState.listener.onA2dpStateChanged(bluetoothDevice, state);
                                    // 2 is the BluetoothProfile.A2DP value, tagging the state with
                                    // its profile.
                                    audioSearchState.notifyProfileState(bluetoothDevice, 2, state);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else if (actionType == 2) {
                                try {
                                    int state = intent.getIntExtra("android.bluetooth.profile.extra.STATE", -1);
                                    AudioLogger.info(audioSearchState.tag, "HFP#ACTION_CONNECTION_STATE_CHANGED", "device : " + DeviceFormatter.describe(audioSearchState.context, bluetoothDevice) + ", state : " + state);
                                    audioSearchState.listener.onHfpStateChanged(bluetoothDevice, state);
                                    // 1 is the BluetoothProfile.HEADSET value.
                                    audioSearchState.notifyProfileState(bluetoothDevice, 1, state);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            // The UUID list is only converted and logged at debug level; nothing
                            // reaches the listener.
                            Parcelable[] parcelableArrayExtra = intent.getParcelableArrayExtra("android.bluetooth.device.extra.UUID");
                            if (parcelableArrayExtra == null) {
                                AudioLogger.info(audioSearchState.tag, "ACTION_UUID", "No uuids.");
                                return;
                            }
                            ParcelUuid[] parcelUuids = new ParcelUuid[parcelableArrayExtra.length];
                            for (int i = 0; i < parcelableArrayExtra.length; i++) {
                                parcelUuids[i] = ParcelUuid.fromString(parcelableArrayExtra[i].toString());
                                AudioLogger.debug(audioSearchState.tag, "ACTION_UUID", "uuid : " + parcelUuids[i].toString());
                            }
                            return;
                        }
                    }
                    return;
                }
                return;
            default:
                String discoveryAction = intent.getAction();
                if (discoveryAction != null) {
                    char discoveryType = 65535;
                    if (discoveryAction.equals("android.bluetooth.adapter.action.DISCOVERY_FINISHED")) {
                        discoveryType = 0;
                    } else if (discoveryAction.equals("android.bluetooth.adapter.action.DISCOVERY_STARTED")) {
                        discoveryType = 1;
                    } else if (discoveryAction.equals("android.bluetooth.device.action.FOUND")) {
                        discoveryType = 2;
                    }
                    // Finish always clears the flag, while start sets it only when it is not
                    // already set, so setDiscovering(true) is not repeated.
                    if (discoveryType == 0) {
                        AudioLogger.debug(this.manager.tag, "ACTION_DISCOVERY_FINISHED", "---->");
                        this.manager.setDiscovering(false);
                    } else if (discoveryType == 1) {
                        AudioLogger.debug(this.manager.tag, "ACTION_DISCOVERY_STARTED", "---->");
                        if (!this.manager.discovering) {
                            this.manager.setDiscovering(true);
                        }
                    } else if (discoveryType == 2) {
                        BluetoothDevice foundDevice = (BluetoothDevice) intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
                        // Found devices are dropped when shouldSkip reports true for ACTION_FOUND.
                        if (foundDevice != null && !this.manager.shouldSkip("ACTION_FOUND", true)) {
                            // Filter on getType, where 1 is classic-only and 2 is LE-only.
                            // scanType 1 accepts all but LE-only devices, scanType 0 accepts all
                            // but classic-only ones, scanType 2 accepts everything and any other
                            // scanType accepts nothing. For example, a dual-mode device (type 3)
                            // passes under scanType 0, 1 and 2.
                            boolean matchesType = false;
                            if (this.manager.scanType == 1 && foundDevice.getType() != 2) {
                                matchesType = true;
                            }
                            if (this.manager.scanType == 0 && foundDevice.getType() != 1) {
                                matchesType = true;
                            }
                            if (this.manager.scanType == 2) {
                                matchesType = true;
                            }
                            // RSSI defaults to 0 when the extra is absent.
                            short rssi = intent.getShortExtra("android.bluetooth.device.extra.RSSI", (short) 0);
                            // foundDevices removes duplicates, so a device reaches onDeviceFound
                            // only once while it stays in the list.
                            if (matchesType && !this.manager.foundDevices.contains(foundDevice)) {
                                this.manager.foundDevices.add(foundDevice);
                                ScanResult2 scanResult = new ScanResult2();
                                scanResult.rssi = rssi;
                                scanResult.discovered = true;
                                this.manager.listener.onDeviceFound(foundDevice, scanResult);
                            }
                        }
                    }
                }
                return;
        }
    }
}
