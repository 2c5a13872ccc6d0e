/*
 * Builds the process-wide RCSP manager. getInstance lazily creates one instance from the static
 * appContext and defaultOptions, and the constructor attaches it to the shared RcspDispatcher. The
 * constructor registers listeners on three callback lists: the dispatcher's commandSender, the
 * inherited commandQueue and its own eventBus. CallbackForwarder, StateCallbackForwarder and the
 * kind-0 ListenerAdapter relay events from those lists into sessionRegistry. One ConnectConfig is
 * then applied to the device manager and all of its connectors, and readiness is read from the
 * dispatcher's device store through getDeviceSession and reported by updateDeviceState.
 */
package app.bluetooth.rcsp;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.jieli.bluetooth.utils.JL_Log;

import app.bluetooth.connect.CallbackDispatcher;
import app.bluetooth.connect.RcspConnectionManager;
import app.bluetooth.connect.RcspDispatcher;
import app.bluetooth.dispatch.ServerCallbackDispatcher;
import app.callback2.QueuedBtCallback;
import app.bluetooth.model.ConnectConfig;
import app.bluetooth.model.DeviceState;

import java.util.HashMap;

/**
 * 蓝牙Rcsp管理器
 */
public final class BluetoothRcspManager extends DefaultRcspManager implements h8.j_2 {

    /**
     * Declared volatile so the unlocked read in getInstance sees a fully constructed manager.
     */
    public static volatile BluetoothRcspManager instance;
    /**
     * Must be set before the first getInstance call, which throws NullPointerException while it is
     * null.
     */
    public static Context appContext;
    /**
     * When still null, the first construction fills it with a config whose connectionType is 0.
     * The constructor applies this static value to the device manager, not the options parameter.
     */
    public static ConnectConfig defaultOptions;

    /**
     * Raw map that ListenerAdapter.onTimeout looks up by the device address string.
     */
    public final HashMap deviceMap = new HashMap<>();
    public final CallbackForwarder callbackForwarder;
    public final CallbackDispatcher connectionCallback;
    public final ListenerAdapter eventAdapter;
    public final StateCallbackForwarder stateForwarder;
    public final ListenerAdapter listenerAdapter;
    /**
     * Sink for CallbackForwarder, StateCallbackForwarder and the kind-0 ListenerAdapter.
     */
    public final QueuedBtCallback sessionRegistry;
    public final ServerCallbackDispatcher eventBus;

    public BluetoothRcspManager(Context context, ConnectConfig options) {
        // obtainDispatcher is static because it has to run before super(). Every manager built
        // here shares RcspDispatcher.instance.
        super(obtainDispatcher(context), options);
        this.connectionCallback = new CallbackDispatcher(this, 2);
        this.eventAdapter = new ListenerAdapter(this, 1);
        this.eventBus = new ServerCallbackDispatcher(1);
        // On commandSender, listeners are registered in this order: eventCallback from the base
        // constructor, then connectionCallback, then callbackForwarder.
        this.connection.commandSender.addIfAbsent(this.connectionCallback);
        this.commandQueue.addIfAbsent(this.eventAdapter);
        CallbackForwarder callbackForwarder = new CallbackForwarder(this);
        this.callbackForwarder = callbackForwarder;
        this.listenerAdapter = new ListenerAdapter(this, 0);
        this.stateForwarder = new StateCallbackForwarder(this);
        this.sessionRegistry = new QueuedBtCallback();
        this.connection.commandSender.addIfAbsent(callbackForwarder);
        this.eventBus.addIfAbsent(this.stateForwarder);
        this.commandQueue.addIfAbsent(this.listenerAdapter);
        // Later instances reuse the stored object instead of creating a new default.
        if (defaultOptions == null) {
            ConnectConfig config = ConnectConfig.create();
            config.connectionType = 0;
            defaultOptions = config;
        }
        RcspDispatcher rcspDispatcher = this.connection;
        ConnectConfig bluetoothOption = defaultOptions;
        RcspConnectionManager configVO = rcspDispatcher.deviceManager;
        JL_Log.i("y", "---configure--- option : " + bluetoothOption);
        if (bluetoothOption == null) {
            bluetoothOption = ConnectConfig.create();
        }
        JL_Log.d("Bluetooth_Rcsp", "[setBluetoothOption] >>> " + bluetoothOption);
        // The manager, the BLE, SPP and classic connectors and the dispatcher all get the same
        // config object, so a field change on it is seen by all of them.
        configVO.config = bluetoothOption;
        configVO.bleConnector.config = bluetoothOption;
        configVO.sppConnector.config = bluetoothOption;
        configVO.classicConnector.config = bluetoothOption;
        rcspDispatcher.connectionConfig = configVO.config;
        configVO.syncHistoryBtDeviceRecord();
        h8.j_2.INSTANCE.set(this);
    }

    @Override
    public final void b(BluetoothDevice device, voice.BaseCommand command, android.support.v4.media.session.n_2 callback) {
        sendCommand(device, command, callback);
    }

    /** The device's target info as the store holds it, with its EQ info. */
    public final response.ChipInfo getDeviceInfo(BluetoothDevice device) {
        return connection.channelHandler.getDeviceConfig(device);
    }

    // 在调用父类构造之前获取或创建共享的分发器单例
    private static RcspDispatcher obtainDispatcher(Context context) {
        // Double-checked creation. The Context from the first call is kept, and contexts passed
        // later are ignored.
        if (RcspDispatcher.instance == null) {
            synchronized (RcspDispatcher.class) {
                if (RcspDispatcher.instance == null) {
                    RcspDispatcher.instance = new RcspDispatcher(context);
                }
            }
        }
        return RcspDispatcher.instance;
    }

    /**
     * Builds the singleton on first call. Later calls return that same instance whatever
     * appContext or defaultOptions hold by then.
     */
    public static BluetoothRcspManager getInstance() {
        if (instance == null) {
            synchronized (BluetoothRcspManager.class) {
                if (instance == null) {
                    Context context = appContext;
                    if (context == null) {
                        throw new NullPointerException("Please call the 'init()' method to initialize first.");
                    }
                    instance = new BluetoothRcspManager(context, defaultOptions);
                }
            }
        }
        return instance;
    }

    /**
     * A null session means nothing happens. onDeviceReady fires when either the BLE or the SPP state
     * equals 1.
     */
    public final void updateDeviceState(BluetoothDevice bluetoothDevice) {
        DeviceState deviceSession = getDeviceSession(bluetoothDevice);
        if (deviceSession == null) {
            return;
        }
        if (deviceSession.bleState == 1 || deviceSession.sppState == 1) {
            this.sessionRegistry.onDeviceReady(bluetoothDevice);
        }
    }

    public final DeviceState getDeviceSession(BluetoothDevice bluetoothDevice) {
        // Callers must handle a null result; updateDeviceState returns early on it.
        return this.connection.deviceStore.getDeviceEntry(bluetoothDevice);
    }

    public final BluetoothDevice getConnectedDevice() {
        return this.connection.deviceManager.getLastConnectedDevice();
    }
}
