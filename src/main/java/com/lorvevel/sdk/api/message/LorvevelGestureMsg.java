/*
 * Wraps a list of gesture settings as a base message tagged GESTURE_STATUS, keeping the list
 * reference as its content.
 */
package com.lorvevel.sdk.api.message;

import com.lorvevel.sdk.api.utils.LorvevelMessageID;

import java.util.List;

/**
 * The gesture-to-action map read from the device.
 */
public class LorvevelGestureMsg extends LorvevelBaseMsg {
    public LorvevelGestureMsg(List<LorvevelGestureSettings> content) {
        setMessageId(LorvevelMessageID.GESTURE_STATUS);
        setMsgContent(content);
    }
}
