/*
 * Declares per-device event callbacks. Each method takes the originating BluetoothDevice first,
 * then one or more payload values. Single-payload commands such as DeviceAddressCommand,
 * DeviceVolumeCommand and WriteCommand deliver through invoke onto onAddress, onFloat and
 * onBytesWithInt. Implementers that need only a few events can extend DeviceCallbackAdapter, whose
 * methods are all empty.
 */
package app.callback2;

import android.bluetooth.BluetoothDevice;

import app.bluetooth.AddrResult;
import app.compat.ConfigInfo;
import app.audio.AudioInfo;
import app.audio.TimeoutInfo;
import com.google.android.gms.common.api.internal.c1_2;
import app.notice.NoticeInfo;
import app.events.EventA;
import app.state.StateStack;
import btinfo.BtInfoList;
import app.capability.CapabilityInfo;
import voice.VoiceMode;
import app.values.ResultInfo;
import app.values.ValueInfo;
import app.results.ResultB;
import app.tags.StateTag;
import app.status.StatusA;
import app.status.StatusB;
import codec.CodecInfo;
import link.LinkInfo;
import record.HandleInfo;
import record.RecordInfo;
import setting.SettingInfo;

import java.util.ArrayList;

public abstract interface DeviceCallback {
    public abstract void onAddress(BluetoothDevice device, ValueInfo valueInfo);

    public abstract void onBond(BluetoothDevice device, AudioInfo audioInfo);

    /**
     * Receives WriteCommand's code and byte array; the array is the reference the command was
     * built with, not a copy.
     */
    public abstract void onBytesWithInt(BluetoothDevice device, int value, byte[] data);

    public abstract void onCapability(BluetoothDevice device, CapabilityInfo capabilityInfo);

    public abstract void onCodec(BluetoothDevice device, CodecInfo audioInfo);

    public abstract void onConfig(BluetoothDevice device, ConfigInfo configInfo);

    /**
     * Receives DeviceDataCommand's long value and byte array in that order.
     */
    public abstract void onData(BluetoothDevice device, long value, byte[] data);

    public abstract void onDeviceInfo(BluetoothDevice device, com.google.android.gms.common.api.internal.v_2 deviceInfo);

    /**
     * Takes the same payload type as onDeviceInfo, so implementations tell the two events apart
     * only by which method is called.
     */
    public abstract void onDeviceInfoUpdate(BluetoothDevice device, com.google.android.gms.common.api.internal.v_2 deviceInfo);

    public abstract void onEventA(BluetoothDevice device, SettingInfo eventA);

    /**
     * Shares SettingInfo with onEventA; the method called is the only thing that distinguishes the
     * two events.
     */
    public abstract void onEventB(BluetoothDevice device, SettingInfo eventA);

    public abstract void onFeature(BluetoothDevice device, StateStack stateStack);

    public abstract void onFlag(BluetoothDevice device, boolean flag);

    /**
     * Reached from ResultUpdateCommand, whose payload is cast to String; a null payload arrives
     * here as a null name.
     */
    public abstract void onFlagName(BluetoothDevice device, boolean flag, String name);

    /**
     * Receives DeviceVolumeCommand's float value.
     */
    public abstract void onFloat(BluetoothDevice device, float value);

    public abstract void onHandle(BluetoothDevice device, c1_2 result);

    public abstract void onHandleB(BluetoothDevice device, HandleInfo resultInfo);

    public abstract void onHeadset(BluetoothDevice device, RecordInfo valueInfo);

    public abstract void onIntC(BluetoothDevice device, int value);

    public abstract void onIntChanged(BluetoothDevice device, int value);

    public abstract void onIntD(BluetoothDevice device, int value);

    public abstract void onIntPair(BluetoothDevice device, int key, int value);

    /**
     * The three list callbacks take raw ArrayLists, so element types are not checked at compile
     * time.
     */
    public abstract void onListA(BluetoothDevice device, ArrayList items);

    public abstract void onListB(BluetoothDevice device, ArrayList items);

    public abstract void onListC(BluetoothDevice device, ArrayList items);

    /**
     * Shares RecordInfo with onHeadset.
     */
    public abstract void onMode(BluetoothDevice device, RecordInfo valueInfo);

    public abstract void onName(BluetoothDevice device, String data);

    public abstract void onNotice(BluetoothDevice device, NoticeInfo noticeInfo);

    public abstract void onRecord(BluetoothDevice device, AddrResult addrResult);

    public abstract void onResult(BluetoothDevice device, ResultB result);

    public abstract void onSettings(BluetoothDevice device, VoiceMode voiceMode);

    public abstract void onStateTag(BluetoothDevice device, LinkInfo stateTag);

    public abstract void onStatusA(BluetoothDevice device, StatusA statusA);

    public abstract void onStatusB(BluetoothDevice device, StatusB statusB);

    public abstract void onStatusC(BluetoothDevice device, BtInfoList btInfoList);

    public abstract void onTimeout(BluetoothDevice device, TimeoutInfo timeoutInfo);
}
