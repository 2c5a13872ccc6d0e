package com.lorvevel.sdk.api.control;

/**
 * Base of the SDK's controls: listeners that receive every pushed device notification.
 */
public interface LorvevelBaseControl {
    void registerGlobalListener(LorvevelDeviceListener listener);

    void unregisterGlobalListener(LorvevelDeviceListener listener);
}
