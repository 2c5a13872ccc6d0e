/*
 * Handles DeviceCallbackAdapter events according to a kind fixed at construction. Kind 0 relays
 * every callback, with the same arguments and references, to the same-named method of
 * manager.sessionRegistry. Any other kind drops them all except onTimeout. BluetoothRcspManager
 * registers one kind-1 and one kind-0 adapter on the inherited commandQueue, so each event reaches
 * sessionRegistry once, through the kind-0 adapter. In a kind-1 adapter, onTimeout with a type-1
 * event checks manager.deviceMap by device address and casts the event to PrimaryEvent, and either
 * step can throw ClassCastException.
 */
package app.bluetooth.rcsp;

import android.bluetooth.BluetoothDevice;

import app.notice.NoticeInfo;
import app.bluetooth.AddrResult;
import app.callback2.DeviceCallbackAdapter;
import app.compat.ConfigInfo;
import codec.CodecInfo;
import app.audio.AudioInfo;
import app.audio.TimeoutInfo;
import event.PrimaryEvent;
import app.state.StateStack;
import btinfo.BtInfoList;
import app.capability.CapabilityInfo;
import link.LinkInfo;
import app.status.StatusB;
import record.HandleInfo;
import app.results.ResultB;
import app.status.StatusA;
import record.RecordInfo;
import app.values.ValueInfo;
import setting.SettingInfo;
import voice.VoiceMode;

import com.google.android.gms.common.api.internal.c1_2;
import com.google.android.gms.common.api.internal.v_2;

import java.util.ArrayList;

public final class ListenerAdapter extends DeviceCallbackAdapter {
    /**
     * Set once in the constructor and final. 0 selects forwarding; every other value takes the
     * default branch, which returns at once except in onTimeout.
     */
    public final int kind;
    /**
     * Owner whose sessionRegistry receives forwarded events and whose deviceMap onTimeout reads.
     */
    public final BluetoothRcspManager manager;

    public ListenerAdapter(BluetoothRcspManager bluetoothRcspManager, int i) {
        this.kind = i;
        this.manager = bluetoothRcspManager;
    }

    /**
     * There is no null or range check on the value; kind 0 passes it through exactly as received.
     */
    @Override
    public void onIntChanged(BluetoothDevice bluetoothDevice, int i) {
        switch (this.kind) {
            case 0:
                this.manager.sessionRegistry.onIntChanged(bluetoothDevice, i);
                return;
            default:
                return;
        }
    }

    /**
     * The CapabilityInfo reference is handed on as is; this method makes no copy, so
     * sessionRegistry sees the caller's object.
     */
    @Override
    public void onCapability(BluetoothDevice bluetoothDevice, CapabilityInfo capability) {
        switch (this.kind) {
            case 0:
                this.manager.sessionRegistry.onCapability(bluetoothDevice, capability);
                return;
            default:
                return;
        }
    }

    @Override
    public void onFeature(BluetoothDevice bluetoothDevice, StateStack featureData) {
        switch (this.kind) {
            case 0:
                this.manager.sessionRegistry.onFeature(bluetoothDevice, featureData);
                return;
            default:
                return;
        }
    }

    /**
     * Shares its parameter types with onDeviceInfoUpdate, but the two reach different
     * sessionRegistry methods, so keep each override with its own target.
     */
    @Override
    public void onDeviceInfo(BluetoothDevice bluetoothDevice, v_2 v_2Var) {
        switch (this.kind) {
            case 0:
                this.manager.sessionRegistry.onDeviceInfo(bluetoothDevice, v_2Var);
                return;
            default:
                return;
        }
    }

    @Override
    public void onCodec(BluetoothDevice bluetoothDevice, CodecInfo deviceEvent) {
        switch (this.kind) {
            case 0:
                this.manager.sessionRegistry.onCodec(bluetoothDevice, deviceEvent);
                return;
            default:
                return;
        }
    }

    @Override
    public void onSettings(BluetoothDevice bluetoothDevice, VoiceMode voiceMode) {
        switch (this.kind) {
            case 0:
                this.manager.sessionRegistry.onSettings(bluetoothDevice, voiceMode);
                return;
            default:
                return;
        }
    }

    /**
     * onHeadset and onMode both carry RecordInfo; only the callback name decides which
     * sessionRegistry method runs.
     */
    @Override
    public void onHeadset(BluetoothDevice bluetoothDevice, RecordInfo statusInfo) {
        switch (this.kind) {
            case 0:
                this.manager.sessionRegistry.onHeadset(bluetoothDevice, statusInfo);
                return;
            default:
                return;
        }
    }

    /**
     * The long and the byte array keep their order, and a null array is forwarded as null because
     * nothing here checks it.
     */
    @Override
    public void onData(BluetoothDevice bluetoothDevice, long j, byte[] bArr) {
        switch (this.kind) {
            case 0:
                this.manager.sessionRegistry.onData(bluetoothDevice, j, bArr);
                return;
            default:
                return;
        }
    }

    /**
     * onListA, onListB and onListC take raw ArrayLists. Element types are not checked here, so a
     * mismatch only shows up inside sessionRegistry.
     */
    @Override
    public void onListA(BluetoothDevice bluetoothDevice, ArrayList arrayList) {
        switch (this.kind) {
            case 0:
                this.manager.sessionRegistry.onListA(bluetoothDevice, arrayList);
                return;
            default:
                return;
        }
    }

    @Override
    public void onName(BluetoothDevice bluetoothDevice, String str) {
        switch (this.kind) {
            case 0:
                this.manager.sessionRegistry.onName(bluetoothDevice, str);
                return;
            default:
                return;
        }
    }

    /**
     * onStatusA, onStatusB and onStatusC each take a different type, and each maps to its matching
     * sessionRegistry method.
     */
    @Override
    public void onStatusB(BluetoothDevice bluetoothDevice, StatusB notifyMessage) {
        switch (this.kind) {
            case 0:
                this.manager.sessionRegistry.onStatusB(bluetoothDevice, notifyMessage);
                return;
            default:
                return;
        }
    }

    @Override
    public void onNotice(BluetoothDevice bluetoothDevice, NoticeInfo notice) {
        switch (this.kind) {
            case 0:
                this.manager.sessionRegistry.onNotice(bluetoothDevice, notice);
                return;
            default:
                return;
        }
    }

    /**
     * Both ints are passed in the order received; swapping them here would change what
     * sessionRegistry gets.
     */
    @Override
    public void onIntPair(BluetoothDevice bluetoothDevice, int i, int i2) {
        switch (this.kind) {
            case 0:
                this.manager.sessionRegistry.onIntPair(bluetoothDevice, i, i2);
                return;
            default:
                return;
        }
    }

    @Override
    public void onDeviceInfoUpdate(BluetoothDevice bluetoothDevice, v_2 v_2Var) {
        switch (this.kind) {
            case 0:
                this.manager.sessionRegistry.onDeviceInfoUpdate(bluetoothDevice, v_2Var);
                return;
            default:
                return;
        }
    }

    /**
     * onEventA and onEventB share SettingInfo; as with the list callbacks, only the method name
     * separates the two streams.
     */
    @Override
    public void onEventA(BluetoothDevice bluetoothDevice, SettingInfo linkInfo) {
        switch (this.kind) {
            case 0:
                this.manager.sessionRegistry.onEventA(bluetoothDevice, linkInfo);
                return;
            default:
                return;
        }
    }

    @Override
    public void onAddress(BluetoothDevice bluetoothDevice, ValueInfo statusInfo) {
        switch (this.kind) {
            case 0:
                this.manager.sessionRegistry.onAddress(bluetoothDevice, statusInfo);
                return;
            default:
                return;
        }
    }

    @Override
    public void onFlag(BluetoothDevice bluetoothDevice, boolean z) {
        switch (this.kind) {
            case 0:
                this.manager.sessionRegistry.onFlag(bluetoothDevice, z);
                return;
            default:
                return;
        }
    }

    @Override
    public void onConfig(BluetoothDevice bluetoothDevice, ConfigInfo deviceConfig) {
        switch (this.kind) {
            case 0:
                this.manager.sessionRegistry.onConfig(bluetoothDevice, deviceConfig);
                return;
            default:
                return;
        }
    }

    @Override
    public void onEventB(BluetoothDevice bluetoothDevice, SettingInfo linkInfo) {
        switch (this.kind) {
            case 0:
                this.manager.sessionRegistry.onEventB(bluetoothDevice, linkInfo);
                return;
            default:
                return;
        }
    }

    @Override
    public void onMode(BluetoothDevice bluetoothDevice, RecordInfo statusInfo) {
        switch (this.kind) {
            case 0:
                this.manager.sessionRegistry.onMode(bluetoothDevice, statusInfo);
                return;
            default:
                return;
        }
    }

    @Override
    public void onResult(BluetoothDevice bluetoothDevice, ResultB resultInfo) {
        switch (this.kind) {
            case 0:
                this.manager.sessionRegistry.onResult(bluetoothDevice, resultInfo);
                return;
            default:
                return;
        }
    }

    /**
     * The int comes before the byte array, matching the order of the sessionRegistry call.
     */
    @Override
    public void onBytesWithInt(BluetoothDevice bluetoothDevice, int i, byte[] bArr) {
        switch (this.kind) {
            case 0:
                this.manager.sessionRegistry.onBytesWithInt(bluetoothDevice, i, bArr);
                return;
            default:
                return;
        }
    }

    @Override
    public void onListB(BluetoothDevice bluetoothDevice, ArrayList arrayList) {
        switch (this.kind) {
            case 0:
                this.manager.sessionRegistry.onListB(bluetoothDevice, arrayList);
                return;
            default:
                return;
        }
    }

    @Override
    public void onFloat(BluetoothDevice bluetoothDevice, float f) {
        switch (this.kind) {
            case 0:
                this.manager.sessionRegistry.onFloat(bluetoothDevice, f);
                return;
            default:
                return;
        }
    }

    /**
     * onHandle and onHandleB take different types and reach separate sessionRegistry methods.
     */
    @Override
    public void onHandleB(BluetoothDevice bluetoothDevice, HandleInfo notifyState) {
        switch (this.kind) {
            case 0:
                this.manager.sessionRegistry.onHandleB(bluetoothDevice, notifyState);
                return;
            default:
                return;
        }
    }

    @Override
    public void onStatusC(BluetoothDevice bluetoothDevice, BtInfoList btInfoList) {
        switch (this.kind) {
            case 0:
                this.manager.sessionRegistry.onStatusC(bluetoothDevice, btInfoList);
                return;
            default:
                return;
        }
    }

    @Override
    public void onHandle(BluetoothDevice bluetoothDevice, c1_2 c1_2Var) {
        switch (this.kind) {
            case 0:
                this.manager.sessionRegistry.onHandle(bluetoothDevice, c1_2Var);
                return;
            default:
                return;
        }
    }

    @Override
    public void onStatusA(BluetoothDevice bluetoothDevice, StatusA statusDetail) {
        switch (this.kind) {
            case 0:
                this.manager.sessionRegistry.onStatusA(bluetoothDevice, statusDetail);
                return;
            default:
                return;
        }
    }

    @Override
    public void onBond(BluetoothDevice bluetoothDevice, AudioInfo deviceEvent) {
        switch (this.kind) {
            case 0:
                this.manager.sessionRegistry.onBond(bluetoothDevice, deviceEvent);
                return;
            default:
                return;
        }
    }

    /**
     * onIntC and onIntD, like onIntChanged, take a lone int; each keeps its own target, so they
     * cannot share one handler.
     */
    @Override
    public void onIntC(BluetoothDevice bluetoothDevice, int i) {
        switch (this.kind) {
            case 0:
                this.manager.sessionRegistry.onIntC(bluetoothDevice, i);
                return;
            default:
                return;
        }
    }

    @Override
    public void onIntD(BluetoothDevice bluetoothDevice, int i) {
        switch (this.kind) {
            case 0:
                this.manager.sessionRegistry.onIntD(bluetoothDevice, i);
                return;
            default:
                return;
        }
    }

    @Override
    public void onListC(BluetoothDevice bluetoothDevice, ArrayList arrayList) {
        switch (this.kind) {
            case 0:
                this.manager.sessionRegistry.onListC(bluetoothDevice, arrayList);
                return;
            default:
                return;
        }
    }

    @Override
    public void onRecord(BluetoothDevice bluetoothDevice, AddrResult addrResult) {
        switch (this.kind) {
            case 0:
                this.manager.sessionRegistry.onRecord(bluetoothDevice, addrResult);
                return;
            default:
                return;
        }
    }

    /**
     * The flag and the string arrive in one call and are forwarded together as a pair.
     */
    @Override
    public void onFlagName(BluetoothDevice bluetoothDevice, boolean z, String str) {
        switch (this.kind) {
            case 0:
                this.manager.sessionRegistry.onFlagName(bluetoothDevice, z, str);
                return;
            default:
                return;
        }
    }

    /**
     * The only override whose default branch does work, and the only one declared final.
     */
    @Override
    public final void onTimeout(BluetoothDevice bluetoothDevice, TimeoutInfo eventBase) {
        switch (this.kind) {
            case 0:
                this.manager.sessionRegistry.onTimeout(bluetoothDevice, eventBase);
                return;
            default:
                // Only event type 1 does anything for kinds other than 0. Example: a kind-1
                // adapter that gets a type-1 event for a device whose address is a key in
                // deviceMap throws. With a null device the map is skipped and only the
                // PrimaryEvent cast runs, which throws if the event is of another class.
                if (eventBase.type == 1) {
                    // A null device skips the lookup, so getAddress() is never called on null.
                    if (bluetoothDevice != null && this.manager.deviceMap.get(bluetoothDevice.getAddress()) != null) {
                        throw new ClassCastException();
                    }
                    // 校验事件类型
                    PrimaryEvent primaryEvent = (PrimaryEvent) eventBase;
                }
                return;
        }
    }

    /**
     * Like every other forwarding method, it returns at once for any kind but 0.
     */
    @Override
    public void onStateTag(BluetoothDevice bluetoothDevice, LinkInfo stateTag) {
        switch (this.kind) {
            case 0:
                this.manager.sessionRegistry.onStateTag(bluetoothDevice, stateTag);
                return;
            default:
                return;
        }
    }
}
