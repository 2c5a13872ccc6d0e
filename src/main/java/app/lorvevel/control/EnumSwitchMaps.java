/*
 * Builds three lookup tables, indexed by ordinal, that turn constants of the ANC filter enum,
 * FlowType and LorvevelMessageID into small case numbers starting at 1. Each table is sized from
 * values() when the class loads, so every ordinal indexes in range, and a slot left at 0 marks a
 * constant with no case number. Every assignment sits in its own try block: if the linked enum
 * lacks a constant, the NoSuchFieldError is caught, that slot stays 0 and the remaining entries
 * are still filled. The FlowType table here is separate from the one in ChipInfoSwitchMap and uses
 * different numbers.
 */
package app.lorvevel.control;

import com.lorvevel.sdk.api.message.LorvevelAncSettings;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;

// Case indices for switches over these enums
public abstract class EnumSwitchMaps {
    /**
     * Created at its declaration, which runs before the static block because it comes first in the
     * text, so the filter entries below can write into it.
     */
    public static final int[] $SwitchMap$com$lorvevel$sdk$api$message$LorvevelAncSettings$UI_ANC_FILTER = new int[LorvevelAncSettings.UI_ANC_FILTER.values().length];
    /**
     * Final with no initializer, so the static block has to assign it exactly once.
     */
    public static final int[] $SwitchMap$control$FlowType;
    /**
     * Like the FlowType table, assigned once in the static block, after the other two tables are
     * filled.
     */
    public static final int[] $SwitchMap$com$lorvevel$sdk$api$utils$LorvevelMessageID;

    static {
        // Filter case numbers follow the order written here: OFF is 1, and ANC1 to ANC4 are 2 to
        // 5.
        try {
            $SwitchMap$com$lorvevel$sdk$api$message$LorvevelAncSettings$UI_ANC_FILTER[LorvevelAncSettings.UI_ANC_FILTER.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$lorvevel$sdk$api$message$LorvevelAncSettings$UI_ANC_FILTER[LorvevelAncSettings.UI_ANC_FILTER.ANC1.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$lorvevel$sdk$api$message$LorvevelAncSettings$UI_ANC_FILTER[LorvevelAncSettings.UI_ANC_FILTER.ANC2.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$lorvevel$sdk$api$message$LorvevelAncSettings$UI_ANC_FILTER[LorvevelAncSettings.UI_ANC_FILTER.ANC3.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$lorvevel$sdk$api$message$LorvevelAncSettings$UI_ANC_FILTER[LorvevelAncSettings.UI_ANC_FILTER.ANC4.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            // The three pass-through filters take 6, 7 and 8; any filter constant other than these
            // eight reads 0.
            $SwitchMap$com$lorvevel$sdk$api$message$LorvevelAncSettings$UI_ANC_FILTER[LorvevelAncSettings.UI_ANC_FILTER.PassThrough1.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$lorvevel$sdk$api$message$LorvevelAncSettings$UI_ANC_FILTER[LorvevelAncSettings.UI_ANC_FILTER.PassThrough2.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$lorvevel$sdk$api$message$LorvevelAncSettings$UI_ANC_FILTER[LorvevelAncSettings.UI_ANC_FILTER.PassThrough3.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        // This array is created in the static block, not at its declaration, so it exists before
        // the first FlowType entry below writes into it.
        $SwitchMap$control$FlowType = new int[FlowType.values().length];
        try {
            // The 32 FlowType cases cover gets, sets and custom commands. For example,
            // GET_ENVIRONMENT_DETECTION_INFO maps to 16 and SET_ENVIRONMENT_DETECTION_STATUS to
            // 31. A new FlowType constant gets 0 here until an entry is added.
            $SwitchMap$control$FlowType[FlowType.GET_DEVICE_INFO.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        // Case numbers differ between tables: 2 here is GET_ANC_SETTINGS, while in
        // ChipInfoSwitchMap 2 is GET_DEVICE_TYPE, which has no entry here and reads 0.
        try {
            $SwitchMap$control$FlowType[FlowType.GET_ANC_SETTINGS.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$control$FlowType[FlowType.GET_AUTO_PLAY_PAUSE_STATUS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$control$FlowType[FlowType.GET_MULTI_AI_STATUS.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$control$FlowType[FlowType.GET_FIND_MY_BUDS.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$control$FlowType[FlowType.GET_GESTURE_STATUS.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$control$FlowType[FlowType.GET_RUNNING_OTA_INFO.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$control$FlowType[FlowType.GET_TWS_CONNECT_STATUS.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$control$FlowType[FlowType.GET_SEALING_STATUS.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$control$FlowType[FlowType.GET_BATTERY_INFO.ordinal()] = 10;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$control$FlowType[FlowType.GET_SMART_SWITCH_STATUS.ordinal()] = 11;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$control$FlowType[FlowType.GET_SHARE_MODE_STATE.ordinal()] = 12;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$control$FlowType[FlowType.GET_PAIRING_MODE_STATE.ordinal()] = 13;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$control$FlowType[FlowType.GET_LINK_HISTORY.ordinal()] = 14;
        } catch (NoSuchFieldError e) {}
        // SEND_CUSTOM_CMD takes 15, in the middle of the get commands, which run from 1 to 14 and
        // from 16 to 18 around it.
        try {
            $SwitchMap$control$FlowType[FlowType.SEND_CUSTOM_CMD.ordinal()] = 15;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$control$FlowType[FlowType.GET_ENVIRONMENT_DETECTION_INFO.ordinal()] = 16;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$control$FlowType[FlowType.GET_ENVIRONMENT_DETECTION_STATUS.ordinal()] = 17;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$control$FlowType[FlowType.GET_TOUCH_STATUS.ordinal()] = 18;
        } catch (NoSuchFieldError e) {}
        // The remaining FlowType entries, 19 to 32, are the SET, RESET and SYNC commands.
        try {
            $SwitchMap$control$FlowType[FlowType.SET_DEVICE_NAME.ordinal()] = 19;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$control$FlowType[FlowType.SET_ANC_SETTINGS.ordinal()] = 20;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$control$FlowType[FlowType.SET_AUTO_PLAY_PAUSE_STATUS.ordinal()] = 21;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$control$FlowType[FlowType.SET_MULTI_AI_STATUS.ordinal()] = 22;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$control$FlowType[FlowType.SET_FIND_MY_BUDS.ordinal()] = 23;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$control$FlowType[FlowType.SET_GESTURE_STATUS.ordinal()] = 24;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$control$FlowType[FlowType.SET_SMART_SWITCH_STATUS.ordinal()] = 25;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$control$FlowType[FlowType.RESET_GESTURE_STATUS.ordinal()] = 26;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$control$FlowType[FlowType.SYNC_CRC_WITH_DEVICE.ordinal()] = 27;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$control$FlowType[FlowType.SET_SHARE_MODE.ordinal()] = 28;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$control$FlowType[FlowType.SET_PAIRING_MODE_STATE.ordinal()] = 29;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$control$FlowType[FlowType.SET_DEVICE_LINK.ordinal()] = 30;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$control$FlowType[FlowType.SET_ENVIRONMENT_DETECTION_STATUS.ordinal()] = 31;
        } catch (NoSuchFieldError e) {}
        // SET_TOUCH_STATUS at 32 is the last FlowType entry; none of the four chip-info types that
        // LorvevelCommonControl.execFlow handles gets a number here.
        try {
            $SwitchMap$control$FlowType[FlowType.SET_TOUCH_STATUS.ordinal()] = 32;
        } catch (NoSuchFieldError e) {}
        // Only eight LorvevelMessageID constants get a case, from TWS_STATUS (1) to
        // UNKNOWN_NOTIFY_FROM_DEVICE (8). Every other message id reads 0.
        $SwitchMap$com$lorvevel$sdk$api$utils$LorvevelMessageID = new int[LorvevelMessageID.values().length];
        // These numbers are independent of the FlowType table: case 3 here is BATTERY_STATUS,
        // whereas 3 in the FlowType table is GET_AUTO_PLAY_PAUSE_STATUS.
        try {
            $SwitchMap$com$lorvevel$sdk$api$utils$LorvevelMessageID[LorvevelMessageID.TWS_STATUS.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$lorvevel$sdk$api$utils$LorvevelMessageID[LorvevelMessageID.ANC_STATUS.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$lorvevel$sdk$api$utils$LorvevelMessageID[LorvevelMessageID.BATTERY_STATUS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$lorvevel$sdk$api$utils$LorvevelMessageID[LorvevelMessageID.SHARE_MODE_STATE.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$lorvevel$sdk$api$utils$LorvevelMessageID[LorvevelMessageID.LINK_DEVICE_STATUS.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$lorvevel$sdk$api$utils$LorvevelMessageID[LorvevelMessageID.PAIRING_MODE_STATE.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        // ENVIRONMENT_DETECTION_INFO takes 7, while ENVIRONMENT_DETECTION_STATUS, which
        // EnvironmentDetectionListener also sends, has no entry and reads 0.
        try {
            $SwitchMap$com$lorvevel$sdk$api$utils$LorvevelMessageID[LorvevelMessageID.ENVIRONMENT_DETECTION_INFO.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        // UNKNOWN_NOTIFY_FROM_DEVICE closes the table at 8; a further message id needs its own try
        // block here to get a number.
        try {
            $SwitchMap$com$lorvevel$sdk$api$utils$LorvevelMessageID[LorvevelMessageID.UNKNOWN_NOTIFY_FROM_DEVICE.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
    }
}
