/*
 * Implements every DeviceCallback method with an empty body, so a subclass overrides only the
 * events it cares about and silently ignores the rest. The class is abstract although it declares
 * no abstract methods, so it must be subclassed before use. A command whose invoke receives such a
 * subclass reaches the overridden method, or does nothing if that method was left alone.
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

public abstract class DeviceCallbackAdapter implements DeviceCallback {
    @Override
    public void onAddress(BluetoothDevice device, ValueInfo info) {
    }

    @Override
    public void onBond(BluetoothDevice device, AudioInfo info) {
    }

    /**
     * Ignores WriteCommand's code and bytes unless overridden; the array is the command's own
     * reference, so an override that changes it also changes the command's data.
     */
    @Override
    public void onBytesWithInt(BluetoothDevice device, int value, byte[] data) {
    }

    @Override
    public void onCapability(BluetoothDevice device, CapabilityInfo capabilityInfo) {
    }

    @Override
    public void onCodec(BluetoothDevice device, CodecInfo info) {
    }

    @Override
    public void onConfig(BluetoothDevice device, ConfigInfo configInfo) {
    }

    /**
     * Default for DeviceDataCommand events; the long and the byte array are dropped.
     */
    @Override
    public void onData(BluetoothDevice device, long value, byte[] data) {
    }

    /**
     * onDeviceInfo and onDeviceInfoUpdate share a payload type; override both if an update is to
     * be handled like the first report.
     */
    @Override
    public void onDeviceInfo(BluetoothDevice device, com.google.android.gms.common.api.internal.v_2 deviceInfo) {
    }

    @Override
    public void onDeviceInfoUpdate(BluetoothDevice device, com.google.android.gms.common.api.internal.v_2 deviceInfo) {
    }

    @Override
    public void onEventA(BluetoothDevice device, SettingInfo eventA) {
    }

    @Override
    public void onEventB(BluetoothDevice device, SettingInfo eventA) {
    }

    @Override
    public void onFeature(BluetoothDevice device, StateStack stateStack) {
    }

    @Override
    public void onFlag(BluetoothDevice device, boolean flag) {
    }

    /**
     * Default for ResultUpdateCommand events; name may be null when the command's payload was
     * null.
     */
    @Override
    public void onFlagName(BluetoothDevice device, boolean flag, String name) {
    }

    /**
     * Default for DeviceVolumeCommand events.
     */
    @Override
    public void onFloat(BluetoothDevice device, float value) {
    }

    @Override
    public void onHandle(BluetoothDevice device, c1_2 result) {
    }

    @Override
    public void onHandleB(BluetoothDevice device, HandleInfo resultInfo) {
    }

    @Override
    public void onHeadset(BluetoothDevice device, RecordInfo info) {
    }

    @Override
    public void onIntC(BluetoothDevice device, int value) {
    }

    @Override
    public void onIntChanged(BluetoothDevice device, int value) {
    }

    @Override
    public void onIntD(BluetoothDevice device, int value) {
    }

    @Override
    public void onIntPair(BluetoothDevice device, int key, int value) {
    }

    /**
     * The list callbacks receive raw ArrayLists, so an override must cast the elements itself.
     */
    @Override
    public void onListA(BluetoothDevice device, ArrayList items) {
    }

    @Override
    public void onListB(BluetoothDevice device, ArrayList items) {
    }

    @Override
    public void onListC(BluetoothDevice device, ArrayList items) {
    }

    @Override
    public void onMode(BluetoothDevice device, RecordInfo info) {
    }

    @Override
    public void onName(BluetoothDevice device, String name) {
    }

    @Override
    public void onNotice(BluetoothDevice device, NoticeInfo noticeInfo) {
    }

    @Override
    public void onRecord(BluetoothDevice device, AddrResult addrResult) {
    }

    /**
     * Default for DeviceLinkCommand, which delivers a ResultB here.
     */
    @Override
    public void onResult(BluetoothDevice device, ResultB resultB) {
    }

    @Override
    public void onSettings(BluetoothDevice device, VoiceMode voiceMode) {
    }

    @Override
    public void onStateTag(BluetoothDevice device, LinkInfo stateTag) {
    }

    /**
     * StatusA, StatusB and BtInfoList events from DeviceResultCommand, DeviceStatusCommand and
     * DeviceStateCommand land in these three defaults.
     */
    @Override
    public void onStatusA(BluetoothDevice device, StatusA statusA) {
    }

    @Override
    public void onStatusB(BluetoothDevice device, StatusB statusB) {
    }

    @Override
    public void onStatusC(BluetoothDevice device, BtInfoList btInfoList) {
    }

    /**
     * Default for DeviceTimeoutCommand events.
     */
    @Override
    public void onTimeout(BluetoothDevice device, TimeoutInfo timeoutInfo) {
    }
}
