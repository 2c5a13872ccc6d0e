/*
 * Turns every DeviceCallback notification into a queued task. Each override packs the device and
 * its arguments into one event or command object and hands it to the inherited postTask, and does
 * no other work of its own. Several overrides share one event class and differ only by the integer
 * tag they pass, so the tag is what later tells those events apart. Three integer callbacks go
 * through DeviceInvocation, whose opcodes 3, 4 and 5 call onIntChanged, onIntC and onIntD back on
 * a DeviceCallback receiver. The constructor's int is passed straight to BaseControl.
 */
package app.bluetooth.dispatch;

import android.bluetooth.BluetoothDevice;

import com.google.android.gms.common.api.internal.c1_2;
import com.google.android.gms.common.api.internal.v_2;

import app.bluetooth.AddrResult;
import app.bluetooth.control.BaseControl;
import app.callback2.BooleanEvent;
import app.callback2.BtStateEvent;
import app.callback2.ConnectedInfoEvent;
import app.callback2.ConnectionEvent;
import app.callback2.DeviceBondCommand;
import app.callback2.DeviceCallback;
import app.callback2.DeviceCapabilityCommand;
import app.callback2.DeviceDataCommand;
import app.callback2.DeviceDataEvent;
import app.callback2.DeviceFlagEvent;
import app.callback2.DeviceLinkCommand;
import app.callback2.DeviceListEvent;
import app.callback2.DeviceNoticeCommand;
import app.callback2.DeviceRecordCommand;
import app.callback2.DeviceRecordEvent;
import app.callback2.DeviceResultCommand;
import app.callback2.DeviceStateCommand;
import app.callback2.DeviceStateEvent;
import app.callback2.DeviceStatusCommand;
import app.callback2.DeviceStatusEvent;
import app.callback2.DeviceTimeoutCommand;
import app.callback2.DeviceUpdateEvent;
import app.callback2.DeviceVolumeCommand;
import app.callback2.DeviceAddressCommand;
import app.callback2.LinkEvent;
import app.callback2.NameEvent;
import app.callback2.ResultUpdateCommand;
import app.callback2.ServiceEvent;
import app.callback2.WriteCommand;
import app.compat.ConfigInfo;
import record.RecordInfo;
import record.HandleInfo;
import codec.CodecInfo;
import app.audio.TimeoutInfo;
import app.notice.NoticeInfo;
import setting.SettingInfo;
import app.state.StateStack;
import btinfo.BtInfoList;
import app.capability.CapabilityInfo;
import voice.VoiceMode;
import app.results.ResultB;
import link.LinkInfo;
import app.status.StatusA;
import app.status.StatusB;
import app.values.ValueInfo;
import app.audio.AudioInfo;

import java.util.ArrayList;

/**
 * The class declares no fields, so it depends only on what BaseControl sets up from the
 * constructor argument and on postTask.
 */
public final class ClientCallbackDispatcher extends BaseControl implements DeviceCallback {
    public ClientCallbackDispatcher(final int handler) {
        super(handler);
    }

    @Override
    public void onData(final BluetoothDevice device, final long value, final byte[] array) {
        // The array reference is handed on together with the long value, and this method makes no
        // copy of it.
        postTask(new DeviceDataCommand(device, value, array));
    }

    @Override
    public void onFlagName(final BluetoothDevice device, final boolean value, final String str) {
        postTask(new ResultUpdateCommand(device, value, str));
    }

    @Override
    public void onIntD(final BluetoothDevice device, final int value) {
        // Opcode 5 makes DeviceInvocation call onIntD on its receiver, so the queued task replays
        // this same callback with the same device and value.
        postTask(new DeviceInvocation(device, value, 5));
    }

    @Override
    public void onFloat(final BluetoothDevice device, final float value) {
        postTask(new DeviceVolumeCommand(device, value));
    }

    @Override
    public void onStateTag(final BluetoothDevice device, final LinkInfo linkInfo) {
        postTask(new LinkEvent(device, linkInfo));
    }

    @Override
    public void onIntChanged(final BluetoothDevice device, final int value) {
        // Opcode 3 maps to DeviceInvocation's onIntChanged branch.
        postTask(new DeviceInvocation(device, value, 3));
    }

    @Override
    public void onIntC(final BluetoothDevice device, final int value) {
        // Opcode 4 maps to the onIntC branch, so a different opcode here would call a different
        // DeviceCallback method.
        postTask(new DeviceInvocation(device, value, 4));
    }

    @Override
    public void onFeature(final BluetoothDevice device, final StateStack stateStack) {
        postTask(new ConnectedInfoEvent(device, stateStack));
    }

    @Override
    public void onFlag(final BluetoothDevice device, final boolean value) {
        // BooleanEvent tag 2 is used here, while ServerCallbackDispatcher builds the same class
        // with tag 3 for its onFlagChanged.
        postTask(new BooleanEvent(device, value, 2));
    }

    @Override
    public void onName(final BluetoothDevice device, final String name) {
        postTask(new NameEvent(device, name));
    }

    @Override
    public void onStatusB(final BluetoothDevice device, final StatusB statusInfo) {
        postTask(new DeviceStatusCommand(device, statusInfo));
    }

    @Override
    public void onRecord(final BluetoothDevice device, final AddrResult addrResult) {
        postTask(new DeviceRecordCommand(device, addrResult));
    }

    @Override
    public void onCapability(final BluetoothDevice device, final CapabilityInfo capabilityInfo) {
        postTask(new DeviceCapabilityCommand(device, capabilityInfo));
    }

    @Override
    public void onResult(final BluetoothDevice device, final ResultB resultInfo) {
        postTask(new DeviceLinkCommand(device, resultInfo));
    }

    @Override
    public void onDeviceInfo(final BluetoothDevice device, final v_2 entry) {
        // onDeviceInfo and onDeviceInfoUpdate build the same ServiceEvent and differ only in the
        // tag: 3 here and 2 below.
        postTask(new ServiceEvent(device, entry, 3));
    }

    @Override
    public void onDeviceInfoUpdate(final BluetoothDevice device, final v_2 entry) {
        postTask(new ServiceEvent(device, entry, 2));
    }

    @Override
    public void onListC(final BluetoothDevice device, final ArrayList list) {
        // The three list callbacks share DeviceListEvent, with tags 5, 4 and 3 for onListC,
        // onListB and onListA. The raw ArrayList is passed on as is.
        postTask(new DeviceListEvent(device, list, 5));
    }

    @Override
    public void onListB(final BluetoothDevice device, final ArrayList list) {
        postTask(new DeviceListEvent(device, list, 4));
    }

    @Override
    public void onListA(final BluetoothDevice device, final ArrayList list) {
        postTask(new DeviceListEvent(device, list, 3));
    }

    @Override
    public void onStatusC(final BluetoothDevice device, final BtInfoList btInfoList) {
        postTask(new DeviceStateCommand(device, btInfoList));
    }

    @Override
    public void onHandleB(final BluetoothDevice device, final HandleInfo handleInfo) {
        postTask(new BtStateEvent(device, handleInfo));
    }

    @Override
    public void onStatusA(final BluetoothDevice device, final StatusA resultStatus) {
        postTask(new DeviceResultCommand(device, resultStatus));
    }

    @Override
    public void onSettings(final BluetoothDevice device, final VoiceMode voiceMode) {
        postTask(new DeviceStateEvent(device, voiceMode));
    }

    @Override
    public void onBytesWithInt(final BluetoothDevice device, final int value, final byte[] array) {
        // The int and the array reach WriteCommand in the same order they arrive.
        postTask(new WriteCommand(device, value, array));
    }

    @Override
    public void onTimeout(final BluetoothDevice device, final TimeoutInfo timeoutInfo) {
        postTask(new DeviceTimeoutCommand(device, timeoutInfo));
    }

    @Override
    public void onBond(final BluetoothDevice device, final AudioInfo codecInfo) {
        postTask(new DeviceBondCommand(device, codecInfo));
    }

    @Override
    public void onHeadset(final BluetoothDevice device, final RecordInfo addressInfo) {
        // onHeadset and onMode both carry a RecordInfo but go to different classes:
        // DeviceDataEvent here, and DeviceUpdateEvent for onMode.
        postTask(new DeviceDataEvent(device, addressInfo));
    }

    @Override
    public void onHandle(final BluetoothDevice device, final c1_2 connection) {
        postTask(new ConnectionEvent(device, connection));
    }

    @Override
    public void onMode(final BluetoothDevice device, final RecordInfo addressInfo) {
        postTask(new DeviceUpdateEvent(device, addressInfo));
    }

    @Override
    public void onIntPair(final BluetoothDevice device, final int value1, final int value2) {
        // The class is written with its full package because it is not imported here. Tag 3
        // separates it from GattCallbackDispatcher's onStateTransition, which builds the same
        // BondStateEvent with tag 2.
        postTask(new dispatch.BondStateEvent(device, value1, value2, 3));
    }

    @Override
    public void onAddress(final BluetoothDevice device, final ValueInfo addressInfo) {
        postTask(new DeviceAddressCommand(device, addressInfo));
    }

    @Override
    public void onNotice(final BluetoothDevice device, final NoticeInfo noticeInfo) {
        postTask(new DeviceNoticeCommand(device, noticeInfo));
    }

    @Override
    public void onEventB(final BluetoothDevice device, final SettingInfo eventInfo) {
        // onEventB and onEventA share DeviceRecordEvent, with tags 3 and 2.
        postTask(new DeviceRecordEvent(device, eventInfo, 3));
    }

    @Override
    public void onEventA(final BluetoothDevice device, final SettingInfo eventInfo) {
        postTask(new DeviceRecordEvent(device, eventInfo, 2));
    }

    @Override
    public void onCodec(final BluetoothDevice device, final CodecInfo codecInfo) {
        postTask(new DeviceFlagEvent(device, codecInfo));
    }

    @Override
    public void onConfig(final BluetoothDevice device, final ConfigInfo configInfo) {
        postTask(new DeviceStatusEvent(device, configInfo));
    }
}
