/*
 * Builds three static lookup tables that turn an enum constant's ordinal into a fixed small code:
 * one for LorvevelAncSettings.UI_ANC_FILTER, one for FlowType and one for LorvevelMessageID. Each
 * array is sized from its enum's values(), so it has one slot per constant present at run time.
 * The static block writes codes 1, 2, 3 and so on in the order the constants are listed here. A
 * lookup is table[constant.ordinal()], and a result of 0 means the constant was not listed or
 * could not be resolved. The tables are filled once, when the class is initialized, and are public
 * arrays that other code can read.
 */
package app.lorvevel.control;

import com.lorvevel.sdk.api.message.LorvevelAncSettings;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;

/**
 * Declared abstract and given no instance members, so its tables are used through the class name.
 * The JVM runs the field initializer and then the static block once, on first active use of the
 * class, before any reader sees the arrays.
 */
public abstract class BondManager
{

   /**
    * Created in its own initializer, which runs before the static block because static
    * initializers run in source order. That is why this array, unlike the two below, already
    * exists when the block starts writing into it. OFF to PassThrough3 receive codes 1 to 11.
    */
   public static final int[] $SwitchMap$com$lorvevel$sdk$api$message$LorvevelAncSettings$UI_ANC_FILTER = new int[LorvevelAncSettings.UI_ANC_FILTER.values().length];
   /**
    * Indexed by FlowType ordinal. Constants that are not listed below keep 0.
    */
   public static final int[] $SwitchMap$app$lorvevel$control$FlowType;
   /**
    * Indexed by LorvevelMessageID ordinal. Listed IDs get 1 to 18, and every other ID keeps 0.
    */
   public static final int[] $SwitchMap$com$lorvevel$sdk$api$utils$LorvevelMessageID;

   static {
       // Each assignment sits in its own try. If the UI_ANC_FILTER loaded at run time has no
       // constant of that name, the NoSuchFieldError skips just that one entry: its slot stays 0
       // and the following entries are still written. Only NoSuchFieldError is caught, so any
       // other error thrown here ends class initialization.
       try {
           // OFF gets code 1. If OFF were ordinal 0, slot 0 would hold 1, and a lookup through
           // OFF.ordinal() returns 1 wherever OFF sits in the enum.
           $SwitchMap$com$lorvevel$sdk$api$message$LorvevelAncSettings$UI_ANC_FILTER[LorvevelAncSettings.UI_ANC_FILTER.OFF.ordinal()] = 1;
       } catch (NoSuchFieldError e) {}
       try {
           // ANC1 to ANC4 take codes 2 to 5, each one above the previous entry.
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
           // The three HybridPassThrough constants take 6 to 8, and the three PassThrough
           // constants after them take 9 to 11. Codes follow this listing order, not the enum's
           // declaration order.
           $SwitchMap$com$lorvevel$sdk$api$message$LorvevelAncSettings$UI_ANC_FILTER[LorvevelAncSettings.UI_ANC_FILTER.HybridPassThrough1.ordinal()] = 6;
       } catch (NoSuchFieldError e) {}
       try {
           $SwitchMap$com$lorvevel$sdk$api$message$LorvevelAncSettings$UI_ANC_FILTER[LorvevelAncSettings.UI_ANC_FILTER.HybridPassThrough2.ordinal()] = 7;
       } catch (NoSuchFieldError e) {}
       try {
           $SwitchMap$com$lorvevel$sdk$api$message$LorvevelAncSettings$UI_ANC_FILTER[LorvevelAncSettings.UI_ANC_FILTER.HybridPassThrough3.ordinal()] = 8;
       } catch (NoSuchFieldError e) {}
       try {
           $SwitchMap$com$lorvevel$sdk$api$message$LorvevelAncSettings$UI_ANC_FILTER[LorvevelAncSettings.UI_ANC_FILTER.PassThrough1.ordinal()] = 9;
       } catch (NoSuchFieldError e) {}
       try {
           $SwitchMap$com$lorvevel$sdk$api$message$LorvevelAncSettings$UI_ANC_FILTER[LorvevelAncSettings.UI_ANC_FILTER.PassThrough2.ordinal()] = 10;
       } catch (NoSuchFieldError e) {}
       try {
           $SwitchMap$com$lorvevel$sdk$api$message$LorvevelAncSettings$UI_ANC_FILTER[LorvevelAncSettings.UI_ANC_FILTER.PassThrough3.ordinal()] = 11;
       } catch (NoSuchFieldError e) {}
       // This blank final field must be assigned exactly once in the static block. The table is
       // created only after all UI_ANC_FILTER entries are written and before the first FlowType
       // entry, because each try below indexes into it. FlowType.values() gives one slot per
       // constant, so every ordinal() used below is in range.
       $SwitchMap$app$lorvevel$control$FlowType = new int[FlowType.values().length];
       try {
           // FlowType codes run from 1 to 59 without gaps. Codes 1 to 33 go mostly to GET_
           // constants, and 34 to 59 go to SET_ constants and other commands.
           $SwitchMap$app$lorvevel$control$FlowType[FlowType.GET_DEVICE_INFO.ordinal()] = 1;
       } catch (NoSuchFieldError e) {}
       try {
           $SwitchMap$app$lorvevel$control$FlowType[FlowType.GET_ANC_SETTINGS.ordinal()] = 2;
       } catch (NoSuchFieldError e) {}
       try {
           $SwitchMap$app$lorvevel$control$FlowType[FlowType.GET_AUTO_PLAY_PAUSE_STATUS.ordinal()] = 3;
       } catch (NoSuchFieldError e) {}
       try {
           $SwitchMap$app$lorvevel$control$FlowType[FlowType.GET_AUTO_POWER_OFF_STATUS.ordinal()] = 4;
       } catch (NoSuchFieldError e) {}
       try {
           $SwitchMap$app$lorvevel$control$FlowType[FlowType.GET_MULTI_AI_STATUS.ordinal()] = 5;
       } catch (NoSuchFieldError e) {}
       try {
           $SwitchMap$app$lorvevel$control$FlowType[FlowType.GET_FIND_MY_BUDS.ordinal()] = 6;
       } catch (NoSuchFieldError e) {}
       try {
           $SwitchMap$app$lorvevel$control$FlowType[FlowType.GET_GESTURE_STATUS.ordinal()] = 7;
       } catch (NoSuchFieldError e) {}
       try {
           $SwitchMap$app$lorvevel$control$FlowType[FlowType.GET_RUNNING_OTA_INFO.ordinal()] = 8;
       } catch (NoSuchFieldError e) {}
       try {
           $SwitchMap$app$lorvevel$control$FlowType[FlowType.GET_TWS_CONNECT_STATUS.ordinal()] = 9;
       } catch (NoSuchFieldError e) {}
       try {
           $SwitchMap$app$lorvevel$control$FlowType[FlowType.GET_SEALING_STATUS.ordinal()] = 10;
       } catch (NoSuchFieldError e) {}
       try {
           $SwitchMap$app$lorvevel$control$FlowType[FlowType.GET_SEALING_STATUS_WITH_MUSIC.ordinal()] = 11;
       } catch (NoSuchFieldError e) {}
       try {
           $SwitchMap$app$lorvevel$control$FlowType[FlowType.GET_BATTERY_INFO.ordinal()] = 12;
       } catch (NoSuchFieldError e) {}
       try {
           $SwitchMap$app$lorvevel$control$FlowType[FlowType.GET_SMART_SWITCH_STATUS.ordinal()] = 13;
       } catch (NoSuchFieldError e) {}
       try {
           $SwitchMap$app$lorvevel$control$FlowType[FlowType.GET_TOUCH_STATUS.ordinal()] = 14;
       } catch (NoSuchFieldError e) {}
       try {
           // SEND_CUSTOM_CMD takes 15 among the GET_ entries, so the GET_ prefix alone does not
           // tell which constants fall in 1 to 33.
           $SwitchMap$app$lorvevel$control$FlowType[FlowType.SEND_CUSTOM_CMD.ordinal()] = 15;
       } catch (NoSuchFieldError e) {}
       try {
           $SwitchMap$app$lorvevel$control$FlowType[FlowType.GET_SDK_VERSION.ordinal()] = 16;
       } catch (NoSuchFieldError e) {}
       try {
           $SwitchMap$app$lorvevel$control$FlowType[FlowType.GET_SHARE_MODE_STATE.ordinal()] = 17;
       } catch (NoSuchFieldError e) {}
       try {
           $SwitchMap$app$lorvevel$control$FlowType[FlowType.GET_SIDETONE_STATUS.ordinal()] = 18;
       } catch (NoSuchFieldError e) {}
       try {
           $SwitchMap$app$lorvevel$control$FlowType[FlowType.GET_GAME_CHAT_MIX_RATIO.ordinal()] = 19;
       } catch (NoSuchFieldError e) {}
       try {
           $SwitchMap$app$lorvevel$control$FlowType[FlowType.GET_GAME_MIC_VOLUME.ordinal()] = 20;
       } catch (NoSuchFieldError e) {}
       try {
           $SwitchMap$app$lorvevel$control$FlowType[FlowType.GET_ADVANCED_PASSTHROUGH_STATUS.ordinal()] = 21;
       } catch (NoSuchFieldError e) {}
       try {
           $SwitchMap$app$lorvevel$control$FlowType[FlowType.GET_ENVIRONMENT_DETECTION_INFO.ordinal()] = 22;
       } catch (NoSuchFieldError e) {}
       try {
           $SwitchMap$app$lorvevel$control$FlowType[FlowType.GET_ENVIRONMENT_DETECTION_STATUS.ordinal()] = 23;
       } catch (NoSuchFieldError e) {}
       try {
           $SwitchMap$app$lorvevel$control$FlowType[FlowType.GET_EAR_CANAL_COMPENSATION_STATUS.ordinal()] = 24;
       } catch (NoSuchFieldError e) {}
       try {
           $SwitchMap$app$lorvevel$control$FlowType[FlowType.GET_ADAPTIVE_EQ_DETECTION_STATUS.ordinal()] = 25;
       } catch (NoSuchFieldError e) {}
       try {
           $SwitchMap$app$lorvevel$control$FlowType[FlowType.GET_ADAPTIVE_EQ_DETECTION_RUNTIME_STATUS.ordinal()] = 26;
       } catch (NoSuchFieldError e) {}
       try {
           $SwitchMap$app$lorvevel$control$FlowType[FlowType.GET_ADAPTIVE_EQ_INDEX.ordinal()] = 27;
       } catch (NoSuchFieldError e) {}
       try {
           $SwitchMap$app$lorvevel$control$FlowType[FlowType.GET_FULL_ADAPTIVE_ANC_STATUS.ordinal()] = 28;
       } catch (NoSuchFieldError e) {}
       try {
           $SwitchMap$app$lorvevel$control$FlowType[FlowType.GET_ADAPTIVE_EQ_OUT_OF_EAR_DETECTION_STATUS.ordinal()] = 29;
       } catch (NoSuchFieldError e) {}
       try {
           $SwitchMap$app$lorvevel$control$FlowType[FlowType.GET_ADAPTIVE_EQ_SUSPEND_UPDATE_STATUS.ordinal()] = 30;
       } catch (NoSuchFieldError e) {}
       try {
           $SwitchMap$app$lorvevel$control$FlowType[FlowType.GET_FULL_ADAPTIVE_ANC_PERFORMANCE.ordinal()] = 31;
       } catch (NoSuchFieldError e) {}
       try {
           $SwitchMap$app$lorvevel$control$FlowType[FlowType.GET_WIND_INFO.ordinal()] = 32;
       } catch (NoSuchFieldError e) {}
       try {
           $SwitchMap$app$lorvevel$control$FlowType[FlowType.GET_AUDIO_FEATURE_CAPABILITY.ordinal()] = 33;
       } catch (NoSuchFieldError e) {}
       try {
           // SET_DEVICE_NAME opens the second run at 34. From here on, each entry names a SET_,
           // RESET_, SYNC_, START_, STOP_, RESTORE_ or UPDATE_ constant.
           $SwitchMap$app$lorvevel$control$FlowType[FlowType.SET_DEVICE_NAME.ordinal()] = 34;
       } catch (NoSuchFieldError e) {}
       try {
           $SwitchMap$app$lorvevel$control$FlowType[FlowType.SET_ANC_SETTINGS.ordinal()] = 35;
       } catch (NoSuchFieldError e) {}
       try {
           $SwitchMap$app$lorvevel$control$FlowType[FlowType.SET_AUTO_PLAY_PAUSE_STATUS.ordinal()] = 36;
       } catch (NoSuchFieldError e) {}
       try {
           $SwitchMap$app$lorvevel$control$FlowType[FlowType.SET_AUTO_POWER_OFF_STATUS.ordinal()] = 37;
       } catch (NoSuchFieldError e) {}
       try {
           $SwitchMap$app$lorvevel$control$FlowType[FlowType.SET_MULTI_AI_STATUS.ordinal()] = 38;
       } catch (NoSuchFieldError e) {}
       try {
           $SwitchMap$app$lorvevel$control$FlowType[FlowType.SET_FIND_MY_BUDS.ordinal()] = 39;
       } catch (NoSuchFieldError e) {}
       try {
           $SwitchMap$app$lorvevel$control$FlowType[FlowType.SET_GESTURE_STATUS.ordinal()] = 40;
       } catch (NoSuchFieldError e) {}
       try {
           // RESET_GESTURE_STATUS (41) and SYNC_CRC_WITH_DEVICE (42) sit between
           // SET_GESTURE_STATUS (40) and SET_SMART_SWITCH_STATUS (43), so the codes keep listing
           // order rather than grouping by prefix.
           $SwitchMap$app$lorvevel$control$FlowType[FlowType.RESET_GESTURE_STATUS.ordinal()] = 41;
       } catch (NoSuchFieldError e) {}
       try {
           $SwitchMap$app$lorvevel$control$FlowType[FlowType.SYNC_CRC_WITH_DEVICE.ordinal()] = 42;
       } catch (NoSuchFieldError e) {}
       try {
           $SwitchMap$app$lorvevel$control$FlowType[FlowType.SET_SMART_SWITCH_STATUS.ordinal()] = 43;
       } catch (NoSuchFieldError e) {}
       try {
           $SwitchMap$app$lorvevel$control$FlowType[FlowType.SET_TOUCH_STATUS.ordinal()] = 44;
       } catch (NoSuchFieldError e) {}
       try {
           $SwitchMap$app$lorvevel$control$FlowType[FlowType.SET_SHARE_MODE.ordinal()] = 45;
       } catch (NoSuchFieldError e) {}
       try {
           $SwitchMap$app$lorvevel$control$FlowType[FlowType.SET_SIDETONE_STATUS.ordinal()] = 46;
       } catch (NoSuchFieldError e) {}
       try {
           $SwitchMap$app$lorvevel$control$FlowType[FlowType.SET_GAME_CHAT_MIX_RATIO.ordinal()] = 47;
       } catch (NoSuchFieldError e) {}
       try {
           $SwitchMap$app$lorvevel$control$FlowType[FlowType.SET_GAME_MIC_VOLUME.ordinal()] = 48;
       } catch (NoSuchFieldError e) {}
       try {
           $SwitchMap$app$lorvevel$control$FlowType[FlowType.SET_ADVANCED_PASSTHROUGH_STATUS.ordinal()] = 49;
       } catch (NoSuchFieldError e) {}
       try {
           // The four ANC user trigger commands take 50 to 53, in start, stop, restore and update
           // order.
           $SwitchMap$app$lorvevel$control$FlowType[FlowType.START_ANC_USER_TRIGGER.ordinal()] = 50;
       } catch (NoSuchFieldError e) {}
       try {
           $SwitchMap$app$lorvevel$control$FlowType[FlowType.STOP_ANC_USER_TRIGGER.ordinal()] = 51;
       } catch (NoSuchFieldError e) {}
       try {
           $SwitchMap$app$lorvevel$control$FlowType[FlowType.RESTORE_ANC_USER_TRIGGER_COEF.ordinal()] = 52;
       } catch (NoSuchFieldError e) {}
       try {
           $SwitchMap$app$lorvevel$control$FlowType[FlowType.UPDATE_ANC_USER_TRIGGER_COEF.ordinal()] = 53;
       } catch (NoSuchFieldError e) {}
       try {
           $SwitchMap$app$lorvevel$control$FlowType[FlowType.SET_ENVIRONMENT_DETECTION_STATUS.ordinal()] = 54;
       } catch (NoSuchFieldError e) {}
       try {
           $SwitchMap$app$lorvevel$control$FlowType[FlowType.SET_EAR_CANAL_COMPENSATION_STATUS.ordinal()] = 55;
       } catch (NoSuchFieldError e) {}
       try {
           $SwitchMap$app$lorvevel$control$FlowType[FlowType.SET_ADAPTIVE_EQ_DETECTION_STATUS.ordinal()] = 56;
       } catch (NoSuchFieldError e) {}
       try {
           $SwitchMap$app$lorvevel$control$FlowType[FlowType.SET_FULL_ADAPTIVE_ANC_STATUS.ordinal()] = 57;
       } catch (NoSuchFieldError e) {}
       try {
           $SwitchMap$app$lorvevel$control$FlowType[FlowType.SET_ADAPTIVE_EQ_OUT_OF_EAR_DETECTION_STATUS.ordinal()] = 58;
       } catch (NoSuchFieldError e) {}
       try {
           // 59 is the highest FlowType code written here, so valid FlowType codes lie in 1 to 59.
           $SwitchMap$app$lorvevel$control$FlowType[FlowType.SET_ADAPTIVE_EQ_SUSPEND_UPDATE_STATUS.ordinal()] = 59;
       } catch (NoSuchFieldError e) {}
       // Sized from LorvevelMessageID.values(). An ID added to that enum later gets a slot holding 0
       // and falls to the default case.
       $SwitchMap$com$lorvevel$sdk$api$utils$LorvevelMessageID = new int[LorvevelMessageID.values().length];
       try {
           // TWS_STATUS takes 1. As in the other tables, a LorvevelMessageID constant missing at
           // run time leaves its slot 0 instead of stopping the block, so it looks up the same as
           // an unlisted ID.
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
           $SwitchMap$com$lorvevel$sdk$api$utils$LorvevelMessageID[LorvevelMessageID.TOUCH_STATUS.ordinal()] = 5;
       } catch (NoSuchFieldError e) {}
       try {
           $SwitchMap$com$lorvevel$sdk$api$utils$LorvevelMessageID[LorvevelMessageID.ADVANCED_PASSTHROUGH_STATUS.ordinal()] = 6;
       } catch (NoSuchFieldError e) {}
       try {
           $SwitchMap$com$lorvevel$sdk$api$utils$LorvevelMessageID[LorvevelMessageID.ENVIRONMENT_DETECTION_INFO.ordinal()] = 7;
       } catch (NoSuchFieldError e) {}
       try {
           $SwitchMap$com$lorvevel$sdk$api$utils$LorvevelMessageID[LorvevelMessageID.ADAPTIVE_EQ_INDEX.ordinal()] = 8;
       } catch (NoSuchFieldError e) {}
       try {
           $SwitchMap$com$lorvevel$sdk$api$utils$LorvevelMessageID[LorvevelMessageID.ADAPTIVE_EQ_DETECTION_RUNTIME_STATUS.ordinal()] = 9;
       } catch (NoSuchFieldError e) {}
       try {
           $SwitchMap$com$lorvevel$sdk$api$utils$LorvevelMessageID[LorvevelMessageID.WIND_INFO.ordinal()] = 10;
       } catch (NoSuchFieldError e) {}
       try {
           // The five LEAUDIO_ entries take the contiguous codes 11 to 15.
           $SwitchMap$com$lorvevel$sdk$api$utils$LorvevelMessageID[LorvevelMessageID.LEAUDIO_BROADCAST_SOURCE.ordinal()] = 11;
       } catch (NoSuchFieldError e) {}
       try {
           $SwitchMap$com$lorvevel$sdk$api$utils$LorvevelMessageID[LorvevelMessageID.LEAUDIO_SUBGROUP.ordinal()] = 12;
       } catch (NoSuchFieldError e) {}
       try {
           $SwitchMap$com$lorvevel$sdk$api$utils$LorvevelMessageID[LorvevelMessageID.LEAUDIO_BIG_SYNC.ordinal()] = 13;
       } catch (NoSuchFieldError e) {}
       try {
           $SwitchMap$com$lorvevel$sdk$api$utils$LorvevelMessageID[LorvevelMessageID.LEAUDIO_BIS_TERMINATED.ordinal()] = 14;
       } catch (NoSuchFieldError e) {}
       try {
           $SwitchMap$com$lorvevel$sdk$api$utils$LorvevelMessageID[LorvevelMessageID.LEAUDIO_SET_BROADCAST_CODE.ordinal()] = 15;
       } catch (NoSuchFieldError e) {}
       try {
           // ENVIRONMENT_DETECTION_STATUS gets 16, while ENVIRONMENT_DETECTION_INFO got 7. The
           // codes follow this listing, so related names need not have neighbouring codes.
           $SwitchMap$com$lorvevel$sdk$api$utils$LorvevelMessageID[LorvevelMessageID.ENVIRONMENT_DETECTION_STATUS.ordinal()] = 16;
       } catch (NoSuchFieldError e) {}
       try {
           $SwitchMap$com$lorvevel$sdk$api$utils$LorvevelMessageID[LorvevelMessageID.WIND_DETECTION_STATUS.ordinal()] = 17;
       } catch (NoSuchFieldError e) {}
       try {
           // UNKNOWN_NOTIFY_FROM_DEVICE gets its own code 18, which keeps it apart from the 0 that
           // unlisted or unresolved IDs get.
           $SwitchMap$com$lorvevel$sdk$api$utils$LorvevelMessageID[LorvevelMessageID.UNKNOWN_NOTIFY_FROM_DEVICE.ordinal()] = 18;
       } catch (NoSuchFieldError e) {}
   }

}
