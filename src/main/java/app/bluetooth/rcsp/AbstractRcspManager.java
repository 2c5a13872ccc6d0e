/*
 * Constructor-only layer that passes the dispatcher and options up to RcspManagerBase, which holds
 * all shared state.
 */
package app.bluetooth.rcsp;

import app.bluetooth.connect.RcspDispatcher;
import app.bluetooth.model.ConnectConfig;

public abstract class AbstractRcspManager extends RcspManagerBase {
    public AbstractRcspManager(RcspDispatcher rcspDispatcher, ConnectConfig options) {
        super(rcspDispatcher, options);
    }
}
