package search;

import android.bluetooth.BluetoothDevice;

import app.callback2.BtCallbackAdapter;
import app.callback2.BtEventDispatcher;
import command.SearchDevParam;

/**
 * A device-search request from the headset (opcode 25), handed to each listener's onDeviceData.
 * The code comes first, before the device, as QueuedBtCallback builds it.
 */
public final class SearchEvent implements BtEventDispatcher {
    public final int code;
    public final BluetoothDevice device;
    public final SearchDevParam param;

    public SearchEvent(int code, BluetoothDevice device, SearchDevParam param) {
        this.code = code;
        this.device = device;
        this.param = param;
    }

    @Override
    public void dispatch(BtCallbackAdapter callback) {
        callback.onDeviceData(this.device, this.param);
    }
}
