/*
 * Root of the RCSP manager chain. It owns the client callback list commandQueue, a main-thread
 * Handler and a CallbackDispatcher registered on the dispatcher's commandSender, and it sends
 * commands through the dispatcher with a timeout taken from options. connection, dispatcher and
 * bluetoothHelper all refer to the one RcspDispatcher passed in.
 */
package app.bluetooth.rcsp;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.g0_2;

import app.bluetooth.connect.CallbackDispatcher;
import app.bluetooth.connect.RcspConnectionManager;
import app.bluetooth.connect.RcspDispatcher;
import app.bluetooth.dispatch.ClientCallbackDispatcher;
import callback.ErrorHandler;
import app.bluetooth.model.ConnectConfig;
import voice.BaseCommand;

/**
 * RCSP管理器基类，封装命令发送和回调注册
 */
public abstract class RcspManagerBase {

  public final ClientCallbackDispatcher commandQueue;
  /**
   * Bound to the main looper, so it can be built on any thread.
   */
  public final Handler mainHandler;
  public final CallbackDispatcher eventCallback;
  public final RcspDispatcher connection;
  /** The same dispatcher, as OtaConnectController and the OTA task read it. */
  public final RcspDispatcher dispatcher;
  public final RcspDispatcher bluetoothHelper;
  public final ConnectConfig options;
  public final g0_2 resultLiveData;

  public RcspManagerBase(RcspDispatcher rcspDispatcher, ConnectConfig options) {
    commandQueue = new ClientCallbackDispatcher(1);
    mainHandler = new Handler(Looper.getMainLooper());
    eventCallback = new CallbackDispatcher(this, 1);
    connection = rcspDispatcher;
    dispatcher = rcspDispatcher;
    bluetoothHelper = rcspDispatcher;
    this.options = options;
    resultLiveData = new g0_2(commandQueue, 15);
    // Registered in the base constructor, so eventCallback comes before any listener a subclass
    // adds to commandSender.
    connection.commandSender.addIfAbsent(eventCallback);
  }

  public final RcspConnectionManager getConnectionManager() {
    return this.connection.deviceManager;
  }

  public final void sendCommand(BluetoothDevice bluetoothDevice, BaseCommand baseCommand, ErrorHandler errorHandler) {
    // options must be non-null here. The timeout is read on every call, so a changed
    // options.timeout applies to the next send.
    int i = this.options.timeout;
    DeviceHandle deviceHandle = new DeviceHandle(this, i, errorHandler);
    connection.sendCommandAsync(bluetoothDevice, baseCommand, i, deviceHandle);
  }
}
