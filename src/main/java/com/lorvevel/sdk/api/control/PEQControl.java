package com.lorvevel.sdk.api.control;

import com.lorvevel.sdk.api.message.LorvevelEQPayload;

/**
 * The SDK's parametric EQ control: read, set, replace and reset EQ presets.
 */
public interface PEQControl {
    Object getLorvevelPeqMgr();

    void getAllEQSettings(LorvevelDeviceListener listener);

    void getRunningEQSetting(LorvevelDeviceListener listener);

    void replaceEQSetting(int categoryId, int categoryIdTo, LorvevelDeviceListener listener);

    void resetEQSetting(int index, LorvevelDeviceListener listener);

    void setEQSetting(int index, LorvevelEQPayload eqPayload, boolean saveOrNot, LorvevelDeviceListener listener);
}
