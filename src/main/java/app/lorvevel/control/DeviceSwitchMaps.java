/*
 * Builds three int tables once, at class initialization, that turn an enum constant into a small
 * dense case key, so switch code can read table[constant.ordinal()] and branch on a plain integer.
 * Each table is sized from its enum's values().length, so every ordinal has a slot, and each slot
 * stays 0 until a listed constant writes its key. Every write has its own try/catch for
 * NoSuchFieldError, so a constant absent from the enum class loaded at runtime leaves only its own
 * slot at 0 while the rest still fill. The ANC filter table is allocated by its field initializer,
 * then the static block fills it, allocates and fills the flow table, and finally the message
 * table.
 */
package app.lorvevel.control;

import com.lorvevel.sdk.api.message.LorvevelAncSettings;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;

/**
 * Ordinal-to-case lookup tables for switch statements over these enums.
 */
public abstract class DeviceSwitchMaps {
    /**
     * Indexed by FlowType.ordinal() and holding keys 1 to 67 in the order the static block lists
     * them. A FlowType that is not listed, or whose write failed, reads 0. As a blank final it is
     * assigned exactly once, inside the static block.
     */
    public static final int[] FLOW_TYPE_SWITCH_MAP;
    /**
     * Indexed by LorvevelMessageID.ordinal(), with the same rule as the other tables: 0 means
     * unmapped and 1 to 19 are case keys.
     */
    public static final int[] MESSAGE_ID_SWITCH_MAP;
    /**
     * Indexed by LorvevelAncSettings.UI_ANC_FILTER.ordinal() and holding keys 1 to 14. It is
     * allocated here because static initializers run in source order, so the array already exists
     * when the static block begins writing into it.
     */
    public static final int[] ANC_FILTER_SWITCH_MAP = new int[LorvevelAncSettings.UI_ANC_FILTER.values().length];

    static {
        // A reference to an enum constant that the loaded class lacks throws NoSuchFieldError when
        // it is resolved. Catching it per entry stops one missing constant from aborting class
        // initialization, which would otherwise surface as ExceptionInInitializerError and leave
        // all three tables unusable.
        try {
            // Worked example: if OFF has ordinal 0, this stores 1 at index 0, and a switch that
            // reads the table for OFF lands on case 1.
            ANC_FILTER_SWITCH_MAP[LorvevelAncSettings.UI_ANC_FILTER.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            ANC_FILTER_SWITCH_MAP[LorvevelAncSettings.UI_ANC_FILTER.ANC1.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            ANC_FILTER_SWITCH_MAP[LorvevelAncSettings.UI_ANC_FILTER.ANC2.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            ANC_FILTER_SWITCH_MAP[LorvevelAncSettings.UI_ANC_FILTER.ANC3.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            ANC_FILTER_SWITCH_MAP[LorvevelAncSettings.UI_ANC_FILTER.ANC4.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }
        try {
            // Keys follow the order of this list, not the enum's ordinals. The pass-through
            // filters take 6 to 14 wherever they sit in the enum, so reordering the enum changes
            // only which slot receives a key, never the key itself.
            ANC_FILTER_SWITCH_MAP[LorvevelAncSettings.UI_ANC_FILTER.HybridPassThrough1.ordinal()] = 6;
        } catch (NoSuchFieldError e) {
        }
        try {
            ANC_FILTER_SWITCH_MAP[LorvevelAncSettings.UI_ANC_FILTER.HybridPassThrough2.ordinal()] = 7;
        } catch (NoSuchFieldError e) {
        }
        try {
            ANC_FILTER_SWITCH_MAP[LorvevelAncSettings.UI_ANC_FILTER.HybridPassThrough3.ordinal()] = 8;
        } catch (NoSuchFieldError e) {
        }
        try {
            ANC_FILTER_SWITCH_MAP[LorvevelAncSettings.UI_ANC_FILTER.PassThrough1.ordinal()] = 9;
        } catch (NoSuchFieldError e) {
        }
        try {
            ANC_FILTER_SWITCH_MAP[LorvevelAncSettings.UI_ANC_FILTER.PassThrough2.ordinal()] = 10;
        } catch (NoSuchFieldError e) {
        }
        try {
            ANC_FILTER_SWITCH_MAP[LorvevelAncSettings.UI_ANC_FILTER.PassThrough3.ordinal()] = 11;
        } catch (NoSuchFieldError e) {
        }
        try {
            ANC_FILTER_SWITCH_MAP[LorvevelAncSettings.UI_ANC_FILTER.VividPassThrough1.ordinal()] = 12;
        } catch (NoSuchFieldError e) {
        }
        try {
            ANC_FILTER_SWITCH_MAP[LorvevelAncSettings.UI_ANC_FILTER.VividPassThrough2.ordinal()] = 13;
        } catch (NoSuchFieldError e) {
        }
        try {
            // VividPassThrough3 takes the last key, 14. A filter constant that has no line here
            // keeps 0, which a consuming switch sees as matching no numbered case.
            ANC_FILTER_SWITCH_MAP[LorvevelAncSettings.UI_ANC_FILTER.VividPassThrough3.ordinal()] = 14;
        } catch (NoSuchFieldError e) {
        }
        // The allocation has to come before the writes below. The field is a blank final, so the
        // compiler rejects any use of it before this assignment. Sizing from values() gives a slot
        // for every FlowType ordinal, so the lookup never indexes past the end.
        FLOW_TYPE_SWITCH_MAP = new int[FlowType.values().length];
        try {
            // Worked example: the lookup for GET_DEVICE_INFO reads 1 at that constant's ordinal,
            // while an unlisted FlowType reads the default 0.
            FLOW_TYPE_SWITCH_MAP[FlowType.GET_DEVICE_INFO.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            FLOW_TYPE_SWITCH_MAP[FlowType.GET_ANC_SETTINGS.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            FLOW_TYPE_SWITCH_MAP[FlowType.GET_AUTO_PLAY_PAUSE_STATUS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            FLOW_TYPE_SWITCH_MAP[FlowType.GET_AUTO_POWER_OFF_STATUS.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            FLOW_TYPE_SWITCH_MAP[FlowType.GET_MULTI_AI_STATUS.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }
        try {
            FLOW_TYPE_SWITCH_MAP[FlowType.GET_FIND_MY_BUDS.ordinal()] = 6;
        } catch (NoSuchFieldError e) {
        }
        try {
            FLOW_TYPE_SWITCH_MAP[FlowType.GET_GESTURE_STATUS.ordinal()] = 7;
        } catch (NoSuchFieldError e) {
        }
        try {
            FLOW_TYPE_SWITCH_MAP[FlowType.GET_RUNNING_OTA_INFO.ordinal()] = 8;
        } catch (NoSuchFieldError e) {
        }
        try {
            FLOW_TYPE_SWITCH_MAP[FlowType.GET_TWS_CONNECT_STATUS.ordinal()] = 9;
        } catch (NoSuchFieldError e) {
        }
        try {
            FLOW_TYPE_SWITCH_MAP[FlowType.GET_SEALING_STATUS.ordinal()] = 10;
        } catch (NoSuchFieldError e) {
        }
        try {
            FLOW_TYPE_SWITCH_MAP[FlowType.GET_SEALING_STATUS_WITH_MUSIC.ordinal()] = 11;
        } catch (NoSuchFieldError e) {
        }
        try {
            FLOW_TYPE_SWITCH_MAP[FlowType.GET_BATTERY_INFO.ordinal()] = 12;
        } catch (NoSuchFieldError e) {
        }
        try {
            FLOW_TYPE_SWITCH_MAP[FlowType.GET_SMART_SWITCH_STATUS.ordinal()] = 13;
        } catch (NoSuchFieldError e) {
        }
        try {
            FLOW_TYPE_SWITCH_MAP[FlowType.GET_TOUCH_STATUS.ordinal()] = 14;
        } catch (NoSuchFieldError e) {
        }
        try {
            // SEND_CUSTOM_CMD sits among the GET entries and takes key 15. Keys run strictly in
            // sequence through the list, so inserting a line here would shift every later key, and
            // code that switches on those numbers would have to shift with it.
            FLOW_TYPE_SWITCH_MAP[FlowType.SEND_CUSTOM_CMD.ordinal()] = 15;
        } catch (NoSuchFieldError e) {
        }
        try {
            FLOW_TYPE_SWITCH_MAP[FlowType.GET_SDK_VERSION.ordinal()] = 16;
        } catch (NoSuchFieldError e) {
        }
        try {
            FLOW_TYPE_SWITCH_MAP[FlowType.GET_SHARE_MODE_STATE.ordinal()] = 17;
        } catch (NoSuchFieldError e) {
        }
        try {
            FLOW_TYPE_SWITCH_MAP[FlowType.GET_SIDETONE_STATUS.ordinal()] = 18;
        } catch (NoSuchFieldError e) {
        }
        try {
            FLOW_TYPE_SWITCH_MAP[FlowType.GET_GAME_CHAT_MIX_RATIO.ordinal()] = 19;
        } catch (NoSuchFieldError e) {
        }
        try {
            FLOW_TYPE_SWITCH_MAP[FlowType.GET_GAME_MIC_VOLUME.ordinal()] = 20;
        } catch (NoSuchFieldError e) {
        }
        try {
            FLOW_TYPE_SWITCH_MAP[FlowType.GET_DYNAMIC_LR_STATUS.ordinal()] = 21;
        } catch (NoSuchFieldError e) {
        }
        try {
            FLOW_TYPE_SWITCH_MAP[FlowType.GET_ADVANCED_PASSTHROUGH_STATUS.ordinal()] = 22;
        } catch (NoSuchFieldError e) {
        }
        try {
            FLOW_TYPE_SWITCH_MAP[FlowType.GET_ENVIRONMENT_DETECTION_INFO.ordinal()] = 23;
        } catch (NoSuchFieldError e) {
        }
        try {
            FLOW_TYPE_SWITCH_MAP[FlowType.GET_ENVIRONMENT_DETECTION_STATUS.ordinal()] = 24;
        } catch (NoSuchFieldError e) {
        }
        try {
            FLOW_TYPE_SWITCH_MAP[FlowType.GET_EAR_CANAL_COMPENSATION_STATUS.ordinal()] = 25;
        } catch (NoSuchFieldError e) {
        }
        try {
            FLOW_TYPE_SWITCH_MAP[FlowType.GET_ADAPTIVE_EQ_DETECTION_STATUS.ordinal()] = 26;
        } catch (NoSuchFieldError e) {
        }
        try {
            FLOW_TYPE_SWITCH_MAP[FlowType.GET_ADAPTIVE_EQ_DETECTION_RUNTIME_STATUS.ordinal()] = 27;
        } catch (NoSuchFieldError e) {
        }
        try {
            FLOW_TYPE_SWITCH_MAP[FlowType.GET_ADAPTIVE_EQ_INDEX.ordinal()] = 28;
        } catch (NoSuchFieldError e) {
        }
        try {
            FLOW_TYPE_SWITCH_MAP[FlowType.GET_FULL_ADAPTIVE_ANC_STATUS.ordinal()] = 29;
        } catch (NoSuchFieldError e) {
        }
        try {
            FLOW_TYPE_SWITCH_MAP[FlowType.GET_ADAPTIVE_EQ_OUT_OF_EAR_DETECTION_STATUS.ordinal()] = 30;
        } catch (NoSuchFieldError e) {
        }
        try {
            FLOW_TYPE_SWITCH_MAP[FlowType.GET_ADAPTIVE_EQ_SUSPEND_UPDATE_STATUS.ordinal()] = 31;
        } catch (NoSuchFieldError e) {
        }
        try {
            FLOW_TYPE_SWITCH_MAP[FlowType.GET_FULL_ADAPTIVE_ANC_PERFORMANCE.ordinal()] = 32;
        } catch (NoSuchFieldError e) {
        }
        try {
            FLOW_TYPE_SWITCH_MAP[FlowType.GET_WIND_INFO.ordinal()] = 33;
        } catch (NoSuchFieldError e) {
        }
        try {
            FLOW_TYPE_SWITCH_MAP[FlowType.GET_AUDIO_FEATURE_CAPABILITY.ordinal()] = 34;
        } catch (NoSuchFieldError e) {
        }
        try {
            FLOW_TYPE_SWITCH_MAP[FlowType.GET_NVKEY_RESP_NVID.ordinal()] = 35;
        } catch (NoSuchFieldError e) {
        }
        try {
            FLOW_TYPE_SWITCH_MAP[FlowType.GET_WIND_DETECTION_STATUS.ordinal()] = 36;
        } catch (NoSuchFieldError e) {
        }
        try {
            // SET_DEVICE_NAME opens the second range at 37, right after GET_WIND_DETECTION_STATUS
            // at 36. Keys 1 to 36 are all GET entries apart from SEND_CUSTOM_CMD, and 37 to 67
            // cover the setters and the other commands.
            FLOW_TYPE_SWITCH_MAP[FlowType.SET_DEVICE_NAME.ordinal()] = 37;
        } catch (NoSuchFieldError e) {
        }
        try {
            FLOW_TYPE_SWITCH_MAP[FlowType.SET_ANC_SETTINGS.ordinal()] = 38;
        } catch (NoSuchFieldError e) {
        }
        try {
            FLOW_TYPE_SWITCH_MAP[FlowType.SET_AUTO_PLAY_PAUSE_STATUS.ordinal()] = 39;
        } catch (NoSuchFieldError e) {
        }
        try {
            FLOW_TYPE_SWITCH_MAP[FlowType.SET_AUTO_POWER_OFF_STATUS.ordinal()] = 40;
        } catch (NoSuchFieldError e) {
        }
        try {
            FLOW_TYPE_SWITCH_MAP[FlowType.SET_MULTI_AI_STATUS.ordinal()] = 41;
        } catch (NoSuchFieldError e) {
        }
        try {
            FLOW_TYPE_SWITCH_MAP[FlowType.SET_FIND_MY_BUDS.ordinal()] = 42;
        } catch (NoSuchFieldError e) {
        }
        try {
            FLOW_TYPE_SWITCH_MAP[FlowType.SET_GESTURE_STATUS.ordinal()] = 43;
        } catch (NoSuchFieldError e) {
        }
        try {
            FLOW_TYPE_SWITCH_MAP[FlowType.RESET_GESTURE_STATUS.ordinal()] = 44;
        } catch (NoSuchFieldError e) {
        }
        try {
            FLOW_TYPE_SWITCH_MAP[FlowType.SYNC_CRC_WITH_DEVICE.ordinal()] = 45;
        } catch (NoSuchFieldError e) {
        }
        try {
            FLOW_TYPE_SWITCH_MAP[FlowType.SET_SMART_SWITCH_STATUS.ordinal()] = 46;
        } catch (NoSuchFieldError e) {
        }
        try {
            FLOW_TYPE_SWITCH_MAP[FlowType.SET_TOUCH_STATUS.ordinal()] = 47;
        } catch (NoSuchFieldError e) {
        }
        try {
            FLOW_TYPE_SWITCH_MAP[FlowType.SET_SHARE_MODE.ordinal()] = 48;
        } catch (NoSuchFieldError e) {
        }
        try {
            FLOW_TYPE_SWITCH_MAP[FlowType.SET_SIDETONE_STATUS.ordinal()] = 49;
        } catch (NoSuchFieldError e) {
        }
        try {
            FLOW_TYPE_SWITCH_MAP[FlowType.SET_GAME_CHAT_MIX_RATIO.ordinal()] = 50;
        } catch (NoSuchFieldError e) {
        }
        try {
            FLOW_TYPE_SWITCH_MAP[FlowType.SET_GAME_MIC_VOLUME.ordinal()] = 51;
        } catch (NoSuchFieldError e) {
        }
        try {
            FLOW_TYPE_SWITCH_MAP[FlowType.SET_ADVANCED_PASSTHROUGH_STATUS.ordinal()] = 52;
        } catch (NoSuchFieldError e) {
        }
        try {
            // START, STOP, RESTORE and UPDATE of the ANC user trigger take the consecutive keys 53
            // to 56. Each is guarded on its own, so one missing constant does not zero the other
            // three.
            FLOW_TYPE_SWITCH_MAP[FlowType.START_ANC_USER_TRIGGER.ordinal()] = 53;
        } catch (NoSuchFieldError e) {
        }
        try {
            FLOW_TYPE_SWITCH_MAP[FlowType.STOP_ANC_USER_TRIGGER.ordinal()] = 54;
        } catch (NoSuchFieldError e) {
        }
        try {
            FLOW_TYPE_SWITCH_MAP[FlowType.RESTORE_ANC_USER_TRIGGER_COEF.ordinal()] = 55;
        } catch (NoSuchFieldError e) {
        }
        try {
            FLOW_TYPE_SWITCH_MAP[FlowType.UPDATE_ANC_USER_TRIGGER_COEF.ordinal()] = 56;
        } catch (NoSuchFieldError e) {
        }
        try {
            FLOW_TYPE_SWITCH_MAP[FlowType.SET_ENVIRONMENT_DETECTION_STATUS.ordinal()] = 57;
        } catch (NoSuchFieldError e) {
        }
        try {
            FLOW_TYPE_SWITCH_MAP[FlowType.SET_EAR_CANAL_COMPENSATION_STATUS.ordinal()] = 58;
        } catch (NoSuchFieldError e) {
        }
        try {
            FLOW_TYPE_SWITCH_MAP[FlowType.SET_ADAPTIVE_EQ_DETECTION_STATUS.ordinal()] = 59;
        } catch (NoSuchFieldError e) {
        }
        try {
            FLOW_TYPE_SWITCH_MAP[FlowType.SET_FULL_ADAPTIVE_ANC_STATUS.ordinal()] = 60;
        } catch (NoSuchFieldError e) {
        }
        try {
            FLOW_TYPE_SWITCH_MAP[FlowType.SET_ADAPTIVE_EQ_OUT_OF_EAR_DETECTION_STATUS.ordinal()] = 61;
        } catch (NoSuchFieldError e) {
        }
        try {
            FLOW_TYPE_SWITCH_MAP[FlowType.SET_ADAPTIVE_EQ_SUSPEND_UPDATE_STATUS.ordinal()] = 62;
        } catch (NoSuchFieldError e) {
        }
        try {
            FLOW_TYPE_SWITCH_MAP[FlowType.SET_NVKEY_RESP_NVID.ordinal()] = 63;
        } catch (NoSuchFieldError e) {
        }
        try {
            // SUSPEND_DSP and RESUME_DSP take 64 and 65. Like every entry, each writes only its
            // own ordinal's slot, so the two never collide even if the enum orders them
            // differently.
            FLOW_TYPE_SWITCH_MAP[FlowType.SUSPEND_DSP.ordinal()] = 64;
        } catch (NoSuchFieldError e) {
        }
        try {
            FLOW_TYPE_SWITCH_MAP[FlowType.RESUME_DSP.ordinal()] = 65;
        } catch (NoSuchFieldError e) {
        }
        try {
            FLOW_TYPE_SWITCH_MAP[FlowType.SET_WIND_DETECTION_STATUS.ordinal()] = 66;
        } catch (NoSuchFieldError e) {
        }
        try {
            // SET_PURE_ANC_GAIN takes 67, the highest flow key, which matches the 67 entries in
            // this run. Every key from 1 to 67 is used exactly once, so no two FlowType constants
            // share a case.
            FLOW_TYPE_SWITCH_MAP[FlowType.SET_PURE_ANC_GAIN.ordinal()] = 67;
        } catch (NoSuchFieldError e) {
        }
        // This uses the same sizing rule as the flow table. LorvevelMessageID is read from the SDK
        // at runtime, so the array length follows whatever constant count the loaded enum has, and
        // any constant this block does not list reads 0.
        MESSAGE_ID_SWITCH_MAP = new int[LorvevelMessageID.values().length];
        try {
            // Only the message IDs listed in this block get a nonzero key. Every other
            // LorvevelMessageID reads as 0.
            MESSAGE_ID_SWITCH_MAP[LorvevelMessageID.TWS_STATUS.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            MESSAGE_ID_SWITCH_MAP[LorvevelMessageID.ANC_STATUS.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            MESSAGE_ID_SWITCH_MAP[LorvevelMessageID.BATTERY_STATUS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            MESSAGE_ID_SWITCH_MAP[LorvevelMessageID.SHARE_MODE_STATE.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            MESSAGE_ID_SWITCH_MAP[LorvevelMessageID.TOUCH_STATUS.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }
        try {
            MESSAGE_ID_SWITCH_MAP[LorvevelMessageID.ADVANCED_PASSTHROUGH_STATUS.ordinal()] = 6;
        } catch (NoSuchFieldError e) {
        }
        try {
            // ENVIRONMENT_DETECTION_INFO takes 7, while ENVIRONMENT_DETECTION_STATUS appears later
            // with 17. Keys follow list position, so related IDs need not sit next to each other.
            MESSAGE_ID_SWITCH_MAP[LorvevelMessageID.ENVIRONMENT_DETECTION_INFO.ordinal()] = 7;
        } catch (NoSuchFieldError e) {
        }
        try {
            MESSAGE_ID_SWITCH_MAP[LorvevelMessageID.ADAPTIVE_EQ_INDEX.ordinal()] = 8;
        } catch (NoSuchFieldError e) {
        }
        try {
            MESSAGE_ID_SWITCH_MAP[LorvevelMessageID.ADAPTIVE_EQ_DETECTION_RUNTIME_STATUS.ordinal()] = 9;
        } catch (NoSuchFieldError e) {
        }
        try {
            MESSAGE_ID_SWITCH_MAP[LorvevelMessageID.WIND_INFO.ordinal()] = 10;
        } catch (NoSuchFieldError e) {
        }
        try {
            // Keys 11 to 15 go to five LEAUDIO_ IDs in a row. Because each write is guarded
            // separately, a loaded LorvevelMessageID that lacks one of them leaves only that slot
            // at 0.
            MESSAGE_ID_SWITCH_MAP[LorvevelMessageID.LEAUDIO_BROADCAST_SOURCE.ordinal()] = 11;
        } catch (NoSuchFieldError e) {
        }
        try {
            MESSAGE_ID_SWITCH_MAP[LorvevelMessageID.LEAUDIO_SUBGROUP.ordinal()] = 12;
        } catch (NoSuchFieldError e) {
        }
        try {
            MESSAGE_ID_SWITCH_MAP[LorvevelMessageID.LEAUDIO_BIG_SYNC.ordinal()] = 13;
        } catch (NoSuchFieldError e) {
        }
        try {
            MESSAGE_ID_SWITCH_MAP[LorvevelMessageID.LEAUDIO_BIS_TERMINATED.ordinal()] = 14;
        } catch (NoSuchFieldError e) {
        }
        try {
            MESSAGE_ID_SWITCH_MAP[LorvevelMessageID.LEAUDIO_BIG_INFO.ordinal()] = 15;
        } catch (NoSuchFieldError e) {
        }
        try {
            // GROUP_CHAT_NOTIFY_LIST_INFO takes 16. It sits between the LEAUDIO_ run and the two
            // detection statuses, and it shifts neither of them, because each key is a literal
            // rather than a running count.
            MESSAGE_ID_SWITCH_MAP[LorvevelMessageID.GROUP_CHAT_NOTIFY_LIST_INFO.ordinal()] = 16;
        } catch (NoSuchFieldError e) {
        }
        try {
            MESSAGE_ID_SWITCH_MAP[LorvevelMessageID.ENVIRONMENT_DETECTION_STATUS.ordinal()] = 17;
        } catch (NoSuchFieldError e) {
        }
        try {
            // WIND_DETECTION_STATUS takes 18. The flow table has a related but separate entry,
            // GET_WIND_DETECTION_STATUS at 36. The two tables are indexed by different enums, so
            // equal or similar names never share a slot.
            MESSAGE_ID_SWITCH_MAP[LorvevelMessageID.WIND_DETECTION_STATUS.ordinal()] = 18;
        } catch (NoSuchFieldError e) {
        }
        try {
            // UNKNOWN_NOTIFY_FROM_DEVICE takes key 19 like any listed ID. That keeps it distinct
            // from the 0 that unlisted IDs read, so a switch can tell a known "unknown notify"
            // apart from a message ID the table does not cover.
            MESSAGE_ID_SWITCH_MAP[LorvevelMessageID.UNKNOWN_NOTIFY_FROM_DEVICE.ordinal()] = 19;
        } catch (NoSuchFieldError e) {
        }
    }
}
