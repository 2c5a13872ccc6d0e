package ble;

import java.util.concurrent.Executor;

/**
 * The executor that a window-layout listener is called on.
 */
public interface BleConnector extends Executor {
}
