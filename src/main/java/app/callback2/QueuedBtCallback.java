/*
 * Turns each incoming Bluetooth callback into an event object and hands it to the main thread.
 * Each override wraps its arguments into a BtEventDispatcher and passes it to post, adding a kind
 * number where one event class serves several callbacks. post wraps that event, together with the
 * shared queue, in a TaskWorker. On the main thread it runs the worker at once; from any other
 * thread it posts the worker to a main-looper Handler. Every callback override is final, so
 * subclasses cannot change what gets queued.
 */
package app.callback2;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;

import app.bluetooth.control.DeviceEvent;
import app.bluetooth.control.DeviceOnlyEvent;
import app.bluetooth.control.FlagEvent;
import app.bluetooth.AddrResult;
import app.compat.ConfigInfo;
import app.text.TaskWorker;
import bond.BondProfileInfo;
import btinfo.BtInfoList;
import app.capability.CapabilityInfo;
import codec.CodecInfo;
import app.audio.TimeoutInfo;
import command.SearchDevParam;
import com.google.android.gms.common.api.internal.c1_2;
import com.google.android.gms.common.api.internal.v_2;
import app.bluetooth.model.ConnectOptions;
import model.DeviceStatus;
import dispatch.BondStateEvent;
import dispatch.DeviceProfileEvent;
import link.LinkInfo;
import app.results.ResultB;
import app.notice.NoticeInfo;
import record.HandleInfo;
import record.RecordInfo;
import search.SearchEvent;
import setting.SettingInfo;
import app.state.StateStack;
import app.status.StatusA;
import app.status.StatusB;
import app.values.ValueInfo;
import app.audio.AudioInfo;
import voice.BaseCommand;
import voice.BluetoothError;
import voice.VoiceMode;

import java.util.ArrayList;

public final class QueuedBtCallback extends BtCallbackAdapter {
    /**
     * Bound to the main looper in the constructor, so work posted through it runs on the main
     * thread in the order it was posted.
     */
    public final Handler handler;
    /**
     * Handed unchanged to each TaskWorker. Every worker runs on the main thread, so whatever the
     * workers do with this unsynchronized list happens on that thread.
     */
    public final ArrayList queue = new ArrayList();

    public QueuedBtCallback() {
        // Looper.getMainLooper works from any thread, so this callback can be created off the main
        // thread and still deliver there.
        this.handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public final void onDeviceStatus(BluetoothDevice dev, DeviceStatus status) {
        DeviceFlagCommand cmd = new DeviceFlagCommand(dev, status, 0);
        post(cmd);
    }

    /**
     * The int callbacks share DeviceEvent and differ only by kind: 11 onIntC, 12 onIntChanged, 13
     * onIntD, 14 onConnectionState, 15 onControlValue, 16 onStatusCode, 17 onStateValue, 18
     * onReasonCode and 19 onVolumeLevel. The other two arguments have the same types in every
     * case, so a reused kind would make two callbacks indistinguishable.
     */
    @Override
    public final void onVolumeLevel(BluetoothDevice dev, int volume) {
        BtEventDispatcher cmd = new DeviceEvent(dev, volume, 19);
        post(cmd);
    }

    @Override
    public final void onIntChanged(BluetoothDevice dev, int controlType) {
        BtEventDispatcher cmd = new DeviceEvent(dev, controlType, 12);
        post(cmd);
    }

    @Override
    public final void onCapability(BluetoothDevice dev, CapabilityInfo capabilityInfo) {
        DeviceCapabilityCommand cmd = new DeviceCapabilityCommand(dev, capabilityInfo);
        post(cmd);
    }

    @Override
    public final void onFeature(BluetoothDevice dev, StateStack state) {
        BtEventDispatcher cmd = new ConnectedInfoEvent(dev, state);
        post(cmd);
    }

    /**
     * Kind 0 here, and kind 1 in onDeviceInfoUpdate, keep the two v_2 callbacks apart inside
     * ServiceEvent.
     */
    @Override
    public final void onDeviceInfo(BluetoothDevice dev, v_2 feature) {
        BtEventDispatcher cmd = new ServiceEvent(dev, feature, 0);
        post(cmd);
    }

    @Override
    public final void onCodec(BluetoothDevice dev, CodecInfo flag) {
        DeviceFlagEvent cmd = new DeviceFlagEvent(dev, flag);
        post(cmd);
    }

    @Override
    public final void onSettings(BluetoothDevice dev, VoiceMode state) {
        BtEventDispatcher cmd = new DeviceStateEvent(dev, state);
        post(cmd);
    }

    @Override
    public final void onStateValue(BluetoothDevice dev, int controlType) {
        BtEventDispatcher cmd = new DeviceEvent(dev, controlType, 17);
        post(cmd);
    }

    @Override
    public final void onHeadset(BluetoothDevice dev, RecordInfo info) {
        BtEventDispatcher cmd = new DeviceDataEvent(dev, info);
        post(cmd);
    }

    /**
     * The long offset travels with the data array into one DeviceDataCommand.
     */
    @Override
    public final void onData(BluetoothDevice dev, long offset, byte[] data) {
        DeviceDataCommand cmd = new DeviceDataCommand(dev, offset, data);
        post(cmd);
    }

    /**
     * DeviceListEvent kinds are 1 here, 0 in onListB and 2 in onListC. These follow the numbering
     * of dispatch, not that of invoke.
     */
    @Override
    public final void onListA(BluetoothDevice dev, ArrayList devices) {
        BtEventDispatcher cmd = new DeviceListEvent(dev, devices, 1);
        post(cmd);
    }

    @Override
    public final void onName(BluetoothDevice dev, String name) {
        BtEventDispatcher cmd = new NameEvent(dev, name);
        post(cmd);
    }

    /**
     * DeviceCommand kind 1 is used for a received command, while onCommandResponse builds kind 0
     * from the same argument types.
     */
    @Override
    public final void onCommandReceived(BluetoothDevice dev, BaseCommand cmd) {
        BtEventDispatcher commandWrapper = new DeviceCommand(dev, cmd, 1);
        post(commandWrapper);
    }

    @Override
    public final void onStatusB(BluetoothDevice dev, StatusB statusInfo) {
        DeviceStatusCommand cmd = new DeviceStatusCommand(dev, statusInfo);
        post(cmd);
    }

    @Override
    public final void onNotice(BluetoothDevice dev, NoticeInfo info) {
        DeviceNoticeCommand cmd = new DeviceNoticeCommand(dev, info);
        post(cmd);
    }

    /**
     * Both ints pass through unchanged in order, and kind 1 is fixed for this callback.
     */
    @Override
    public final void onIntPair(BluetoothDevice dev, int param1, int param2) {
        BtEventDispatcher cmd = new BondStateEvent(dev, param1, param2, 1);
        post(cmd);
    }

    @Override
    public final void onDeviceInfoUpdate(BluetoothDevice dev, v_2 feature) {
        BtEventDispatcher cmd = new ServiceEvent(dev, feature, 1);
        post(cmd);
    }

    /**
     * onEventA uses DeviceRecordEvent kind 1. Its dispatch lands in onSettingInfo and, through
     * BtCallbackAdapter, comes back to onEventA. onEventB uses kind 0, which is dispatched
     * straight to onEventB.
     */
    @Override
    public final void onEventA(BluetoothDevice dev, SettingInfo setting) {
        BtEventDispatcher cmd = new DeviceRecordEvent(dev, setting, 1);
        post(cmd);
    }

    @Override
    public final void onAddress(BluetoothDevice dev, ValueInfo info) {
        DeviceAddressCommand cmd = new DeviceAddressCommand(dev, info);
        post(cmd);
    }

    /**
     * BooleanEvent kind 0 is used here and kind 1 in onFlagChanged. dispatch sends them back to
     * onFlag and onFlagChanged respectively.
     */
    @Override
    public final void onFlag(BluetoothDevice dev, boolean result) {
        BtEventDispatcher cmd = new BooleanEvent(dev, result, 0);
        post(cmd);
    }

    @Override
    public final void onConfig(BluetoothDevice dev, ConfigInfo info) {
        BtEventDispatcher cmd = new DeviceStatusEvent(dev, info);
        post(cmd);
    }

    @Override
    public final void onCommandResponse(BluetoothDevice dev, BaseCommand cmd) {
        BtEventDispatcher commandWrapper = new DeviceCommand(dev, cmd, 0);
        post(commandWrapper);
    }

    @Override
    public final void onEventB(BluetoothDevice dev, SettingInfo setting) {
        BtEventDispatcher cmd = new DeviceRecordEvent(dev, setting, 0);
        post(cmd);
    }

    /**
     * DeviceProfileEvent kinds 2 and 3 separate onConnectOptions from onConnectOptionsChanged.
     */
    @Override
    public final void onConnectOptions(BluetoothDevice dev, ConnectOptions options) {
        BtEventDispatcher cmd = new DeviceProfileEvent(dev, options, 2);
        post(cmd);
    }

    @Override
    public final void onMode(BluetoothDevice dev, RecordInfo info) {
        DeviceUpdateEvent cmd = new DeviceUpdateEvent(dev, info);
        post(cmd);
    }

    @Override
    public final void onBondProfile(BluetoothDevice dev, BondProfileInfo info) {
        BtEventDispatcher cmd = new ProfileEvent(dev, info);
        post(cmd);
    }

    @Override
    public final void onResult(BluetoothDevice dev, ResultB linkData) {
        DeviceLinkCommand cmd = new DeviceLinkCommand(dev, linkData);
        post(cmd);
    }

    @Override
    public final void onBytesWithInt(BluetoothDevice dev, int param1, byte[] data) {
        BtEventDispatcher cmd = new WriteCommand(dev, param1, data);
        post(cmd);
    }

    @Override
    public final void onStatusCode(BluetoothDevice dev, int controlType) {
        BtEventDispatcher cmd = new DeviceEvent(dev, controlType, 16);
        post(cmd);
    }

    @Override
    public final void onListB(BluetoothDevice dev, ArrayList devices) {
        BtEventDispatcher cmd = new DeviceListEvent(dev, devices, 0);
        post(cmd);
    }

    @Override
    public final void onReasonCode(BluetoothDevice dev, int volume) {
        BtEventDispatcher cmd = new DeviceEvent(dev, volume, 18);
        post(cmd);
    }

    /**
     * FlagEvent takes its kind first: 4 for onVoiceState and 5 for onVoiceStateChanged. Both
     * booleans follow in their original order.
     */
    @Override
    public final void onVoiceState(boolean voice, boolean mode) {
        BtEventDispatcher cmd = new FlagEvent(4, voice, mode);
        post(cmd);
    }

    /**
     * DeviceBytesCommand mode 0 is used for received bytes. onRawDataSent uses mode 1 with the
     * same argument types, so the mode is the only thing separating the two.
     */
    @Override
    public final void onRawDataReceived(BluetoothDevice dev, byte[] data) {
        int mode = 0;
        DeviceBytesCommand cmd = new DeviceBytesCommand(dev, mode, data);
        post(cmd);
    }

    @Override
    public final void onConnectionState(BluetoothDevice dev, int state) {
        BtEventDispatcher cmd = new DeviceEvent(dev, state, 14);
        post(cmd);
    }

    /**
     * DeviceOnlyEvent carries just the device. Kinds 3, 4 and 5 go with onDeviceFound,
     * onDeviceReset and onDeviceReady.
     */
    @Override
    public final void onDeviceFound(BluetoothDevice dev) {
        BtEventDispatcher cmd = new DeviceOnlyEvent(dev, 3);
        post(cmd);
    }

    /**
     * There is no device argument here, so the event carries only the error and kind 1.
     */
    @Override
    public final void onError(BluetoothError error) {
        BtEventDispatcher cmd = new dispatch.BluetoothErrorEvent(error, 1);
        post(cmd);
    }

    @Override
    public final void onFloat(BluetoothDevice dev, float volume) {
        DeviceVolumeCommand cmd = new DeviceVolumeCommand(dev, volume);
        post(cmd);
    }

    /**
     * SearchEvent takes its kind first, here 5, then the device and the search parameters.
     */
    @Override
    public final void onDeviceData(BluetoothDevice dev, SearchDevParam cmd) {
        BtEventDispatcher cmdWrapper = new SearchEvent(5, dev, cmd);
        post(cmdWrapper);
    }

    @Override
    public final void onStatusA(BluetoothDevice dev, StatusA statusDetail) {
        DeviceResultCommand cmd = new DeviceResultCommand(dev, statusDetail);
        post(cmd);
    }

    @Override
    public final void onStatusC(BluetoothDevice dev, BtInfoList info) {
        DeviceStateCommand cmd = new DeviceStateCommand(dev, info);
        post(cmd);
    }

    @Override
    public final void onFlagChanged(BluetoothDevice dev, boolean result) {
        BtEventDispatcher cmd = new BooleanEvent(dev, result, 1);
        post(cmd);
    }

    @Override
    public final void onControlValue(BluetoothDevice dev, int controlType) {
        BtEventDispatcher cmd = new DeviceEvent(dev, controlType, 15);
        post(cmd);
    }

    @Override
    public final void onHandle(BluetoothDevice dev, c1_2 status) {
        BtEventDispatcher cmd = new ConnectionEvent(dev, status);
        post(cmd);
    }

    // Runs the event at once when already on the main thread, otherwise posts it there.
    public void post(BtEventDispatcher cmd) {
        Thread thread = Thread.currentThread();
        // The worker is built once and then either run inline or posted, so both paths do the same
        // work with the same queue and event.
        TaskWorker worker = new TaskWorker(14, this.queue, cmd);
        long threadId1 = thread.getId();
        Looper mainLooper = Looper.getMainLooper();
        Thread loopThread = mainLooper.getThread();
        long threadId2 = loopThread.getId();
        // Comparing thread ids picks the path. On the main thread the event runs before post
        // returns, so it can overtake events that other threads have already posted but the looper
        // has not yet run.
        if (threadId1 == threadId2) {
            worker.run();
        } else {
            // From any other thread the worker joins the main looper's message queue. post returns
            // at once, and the event runs later.
            this.handler.post(worker);
        }
    }

    @Override
    public final void onConnectOptionsChanged(BluetoothDevice dev, ConnectOptions options) {
        BtEventDispatcher cmd = new DeviceProfileEvent(dev, options, 3);
        post(cmd);
    }

    @Override
    public final void onVoiceStateChanged(boolean voice, boolean mode) {
        BtEventDispatcher cmd = new FlagEvent(5, voice, mode);
        post(cmd);
    }

    @Override
    public final void onHandleB(BluetoothDevice dev, HandleInfo state) {
        BtEventDispatcher cmd = new BtStateEvent(dev, state);
        post(cmd);
    }

    @Override
    public final void onBond(BluetoothDevice dev, AudioInfo flag) {
        DeviceBondCommand cmd = new DeviceBondCommand(dev, flag);
        post(cmd);
    }

    @Override
    public final void onIntC(BluetoothDevice dev, int controlType) {
        BtEventDispatcher cmd = new DeviceEvent(dev, controlType, 11);
        post(cmd);
    }

    @Override
    public final void onRawDataSent(BluetoothDevice dev, byte[] data) {
        int mode = 1;
        DeviceBytesCommand cmd = new DeviceBytesCommand(dev, mode, data);
        post(cmd);
    }

    @Override
    public final void onIntD(BluetoothDevice dev, int controlType) {
        BtEventDispatcher cmd = new DeviceEvent(dev, controlType, 13);
        post(cmd);
    }

    @Override
    public final void onDeviceReady(BluetoothDevice dev) {
        DeviceOnlyEvent cmd = new DeviceOnlyEvent(dev, 5);
        post(cmd);
    }

    @Override
    public final void onListC(BluetoothDevice dev, ArrayList devices) {
        BtEventDispatcher cmd = new DeviceListEvent(dev, devices, 2);
        post(cmd);
    }

    @Override
    public final void onDeviceReset(BluetoothDevice dev) {
        BtEventDispatcher cmd = new DeviceOnlyEvent(dev, 4);
        post(cmd);
    }

    @Override
    public final void onRecord(BluetoothDevice dev, AddrResult info) {
        BtEventDispatcher cmd = new DeviceRecordCommand(dev, info);
        post(cmd);
    }

    /**
     * The boolean and the string go into one ResultUpdateCommand in argument order.
     */
    @Override
    public final void onFlagName(BluetoothDevice dev, boolean latencyMode, String result) {
        ResultUpdateCommand cmd = new ResultUpdateCommand(dev, latencyMode, result);
        post(cmd);
    }

    @Override
    public final void onTimeout(BluetoothDevice dev, TimeoutInfo timeoutInfo) {
        DeviceTimeoutCommand cmd = new DeviceTimeoutCommand(dev, timeoutInfo);
        post(cmd);
    }

    @Override
    public final void onStateTag(BluetoothDevice dev, LinkInfo linkInfo) {
        BtEventDispatcher cmd = new LinkEvent(dev, linkInfo);
        post(cmd);
    }
}
