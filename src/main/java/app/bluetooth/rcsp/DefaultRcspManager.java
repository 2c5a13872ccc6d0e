/*
 * Pass-through layer between BluetoothRcspManager and AbstractRcspManager; its constructor only
 * forwards the dispatcher and options.
 */
package app.bluetooth.rcsp;

import app.bluetooth.connect.RcspDispatcher;
import app.bluetooth.model.ConnectConfig;

public abstract class DefaultRcspManager extends AbstractRcspManager {
    public DefaultRcspManager(RcspDispatcher rcspDispatcher, ConnectConfig options) {
        super(rcspDispatcher, options);
    }
}
