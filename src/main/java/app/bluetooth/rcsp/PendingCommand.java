/*
 * Wraps one command send so it can run later as a Runnable. run() sends the stored device, command
 * and timeout through the dispatcher of the manager held in handle.callback, and reports to the
 * second DeviceHandle.
 */
package app.bluetooth.rcsp;

import android.bluetooth.BluetoothDevice;

import voice.BaseCommand;

public final class PendingCommand implements Runnable {

    public final DeviceHandle handle;
    public final BluetoothDevice device;
    public final BaseCommand command;
    public final int timeout;
    public final DeviceHandle callback;

    public PendingCommand(DeviceHandle deviceHandle, BluetoothDevice bluetoothDevice, BaseCommand baseCommand, int i, DeviceHandle deviceHandle2) {
        this.handle = deviceHandle;
        this.device = bluetoothDevice;
        this.command = baseCommand;
        this.timeout = i;
        this.callback = deviceHandle2;
    }

    /**
     * handle.callback must be an RcspManagerBase, or the cast throws ClassCastException when run
     * executes.
     */
    @Override
    public final void run() {
        ((RcspManagerBase) this.handle.callback).connection.sendCommandAsync(this.device, this.command, this.timeout, this.callback);
    }
}
