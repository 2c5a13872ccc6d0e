/*
 * Builds three int tables, one each for LorvevelAncSettings.UI_ANC_FILTER, FlowType and
 * LorvevelMessageID, that turn a constant's ordinal() into a small fixed case number starting at
 * 1. The static initializer runs once, when the class is first initialized. For each enum in turn
 * it creates an array sized from values() and then fills it. A lookup reads
 * table[constant.ordinal()], and a slot never assigned reads 0. The class has no methods; its only
 * state is the three public static final array references.
 */
package app.lorvevel.control;

import com.lorvevel.sdk.api.message.LorvevelAncSettings;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;

// Ordinal-to-case lookup tables used by switch statements over these enums.
public abstract class DeviceEnumSwitchMaps {
	/**
	 * Sized by values().length at run time, so every UI_ANC_FILTER constant's ordinal is an
	 * in-range index; slots for constants not assigned below hold 0.
	 */
	public static final int[] $SwitchMap$com$lorvevel$sdk$api$message$LorvevelAncSettings$UI_ANC_FILTER = new int[LorvevelAncSettings.UI_ANC_FILTER.values().length];
	/**
	 * Left blank here and assigned once in the static block, after the UI_ANC_FILTER entries, as a
	 * final field must be before initialization ends.
	 */
	public static final int[] $SwitchMap$q4$FlowType;
	/**
	 * Assigned last in the static block, after every FlowType entry, and sized the same way from
	 * LorvevelMessageID.values().
	 */
	public static final int[] $SwitchMap$com$lorvevel$sdk$api$utils$LorvevelMessageID;

	static {
		// Each assignment sits in its own try that catches NoSuchFieldError. If the UI_ANC_FILTER
		// class loaded at run time lacks a referenced constant, only that slot stays 0 and the
		// remaining entries are still written.
		try {
			// Example: if OFF has ordinal 0, slot 0 gets 1, so table[OFF.ordinal()] yields 1
			// wherever OFF sits in the enum.
			$SwitchMap$com$lorvevel$sdk$api$message$LorvevelAncSettings$UI_ANC_FILTER[LorvevelAncSettings.UI_ANC_FILTER.OFF.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			// Numbers follow listing order: OFF is 1, ANC1 to ANC4 are 2 through 5, and
			// PassThrough1 to PassThrough3 are 6 through 8.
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
			$SwitchMap$com$lorvevel$sdk$api$message$LorvevelAncSettings$UI_ANC_FILTER[LorvevelAncSettings.UI_ANC_FILTER.PassThrough1.ordinal()] = 6;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$lorvevel$sdk$api$message$LorvevelAncSettings$UI_ANC_FILTER[LorvevelAncSettings.UI_ANC_FILTER.PassThrough2.ordinal()] = 7;
		} catch (NoSuchFieldError e) {}
		try {
			// PassThrough3 gets 8, the last UI_ANC_FILTER number; values 1 through 8 are each used
			// once, so no two filters share a case number.
			$SwitchMap$com$lorvevel$sdk$api$message$LorvevelAncSettings$UI_ANC_FILTER[LorvevelAncSettings.UI_ANC_FILTER.PassThrough3.ordinal()] = 8;
		} catch (NoSuchFieldError e) {}
		// The array must exist before the assignments below. With a null reference each store
		// would throw NullPointerException, which the NoSuchFieldError handlers do not catch, and
		// class initialization would fail.
		$SwitchMap$q4$FlowType = new int[FlowType.values().length];
		try {
			// Keyed by ordinal() read at run time, so reordering or inserting FlowType
			// constants needs no change here. Only the case number tied to each constant matters.
			$SwitchMap$q4$FlowType[FlowType.GET_DEVICE_INFO.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			// A switch over table[e.ordinal()] picks its branch by these numbers, so changing one,
			// or giving two constants the same number, changes which branch a constant reaches.
			$SwitchMap$q4$FlowType[FlowType.GET_ANC_SETTINGS.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$q4$FlowType[FlowType.GET_AUTO_PLAY_PAUSE_STATUS.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$q4$FlowType[FlowType.GET_AUTO_POWER_OFF_STATUS.ordinal()] = 4;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$q4$FlowType[FlowType.GET_MULTI_AI_STATUS.ordinal()] = 5;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$q4$FlowType[FlowType.GET_FIND_MY_BUDS.ordinal()] = 6;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$q4$FlowType[FlowType.GET_GESTURE_STATUS.ordinal()] = 7;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$q4$FlowType[FlowType.GET_RUNNING_OTA_INFO.ordinal()] = 8;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$q4$FlowType[FlowType.GET_TWS_CONNECT_STATUS.ordinal()] = 9;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$q4$FlowType[FlowType.GET_SEALING_STATUS.ordinal()] = 10;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$q4$FlowType[FlowType.GET_SEALING_STATUS_WITH_MUSIC.ordinal()] = 11;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$q4$FlowType[FlowType.GET_BATTERY_INFO.ordinal()] = 12;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$q4$FlowType[FlowType.GET_SMART_SWITCH_STATUS.ordinal()] = 13;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$q4$FlowType[FlowType.GET_TOUCH_STATUS.ordinal()] = 14;
		} catch (NoSuchFieldError e) {}
		try {
			// SEND_CUSTOM_CMD takes 15 among the GET_ constants; numbers 1 through 31 go to it and
			// to the GET_ entries.
			$SwitchMap$q4$FlowType[FlowType.SEND_CUSTOM_CMD.ordinal()] = 15;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$q4$FlowType[FlowType.GET_SDK_VERSION.ordinal()] = 16;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$q4$FlowType[FlowType.GET_SHARE_MODE_STATE.ordinal()] = 17;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$q4$FlowType[FlowType.GET_SIDETONE_STATUS.ordinal()] = 18;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$q4$FlowType[FlowType.GET_ADVANCED_PASSTHROUGH_STATUS.ordinal()] = 19;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$q4$FlowType[FlowType.GET_ENVIRONMENT_DETECTION_INFO.ordinal()] = 20;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$q4$FlowType[FlowType.GET_ENVIRONMENT_DETECTION_STATUS.ordinal()] = 21;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$q4$FlowType[FlowType.GET_EAR_CANAL_COMPENSATION_STATUS.ordinal()] = 22;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$q4$FlowType[FlowType.GET_ADAPTIVE_EQ_DETECTION_STATUS.ordinal()] = 23;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$q4$FlowType[FlowType.GET_ADAPTIVE_EQ_DETECTION_RUNTIME_STATUS.ordinal()] = 24;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$q4$FlowType[FlowType.GET_ADAPTIVE_EQ_INDEX.ordinal()] = 25;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$q4$FlowType[FlowType.GET_FULL_ADAPTIVE_ANC_STATUS.ordinal()] = 26;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$q4$FlowType[FlowType.GET_ADAPTIVE_EQ_OUT_OF_EAR_DETECTION_STATUS.ordinal()] = 27;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$q4$FlowType[FlowType.GET_ADAPTIVE_EQ_SUSPEND_UPDATE_STATUS.ordinal()] = 28;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$q4$FlowType[FlowType.GET_FULL_ADAPTIVE_ANC_PERFORMANCE.ordinal()] = 29;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$q4$FlowType[FlowType.GET_WIND_INFO.ordinal()] = 30;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$q4$FlowType[FlowType.GET_AUDIO_FEATURE_CAPABILITY.ordinal()] = 31;
		} catch (NoSuchFieldError e) {}
		try {
			// From 32 on, numbers go to the SET_, RESET_, SYNC_, START_, STOP_, RESTORE_ and
			// UPDATE_ constants, running without gaps to 55.
			$SwitchMap$q4$FlowType[FlowType.SET_DEVICE_NAME.ordinal()] = 32;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$q4$FlowType[FlowType.SET_ANC_SETTINGS.ordinal()] = 33;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$q4$FlowType[FlowType.SET_AUTO_PLAY_PAUSE_STATUS.ordinal()] = 34;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$q4$FlowType[FlowType.SET_AUTO_POWER_OFF_STATUS.ordinal()] = 35;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$q4$FlowType[FlowType.SET_MULTI_AI_STATUS.ordinal()] = 36;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$q4$FlowType[FlowType.SET_FIND_MY_BUDS.ordinal()] = 37;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$q4$FlowType[FlowType.SET_GESTURE_STATUS.ordinal()] = 38;
		} catch (NoSuchFieldError e) {}
		try {
			// RESET_GESTURE_STATUS (39) and SYNC_CRC_WITH_DEVICE (40) sit inside the run of SET_
			// constants, so numbers follow listing order here, not name prefix.
			$SwitchMap$q4$FlowType[FlowType.RESET_GESTURE_STATUS.ordinal()] = 39;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$q4$FlowType[FlowType.SYNC_CRC_WITH_DEVICE.ordinal()] = 40;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$q4$FlowType[FlowType.SET_SMART_SWITCH_STATUS.ordinal()] = 41;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$q4$FlowType[FlowType.SET_TOUCH_STATUS.ordinal()] = 42;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$q4$FlowType[FlowType.SET_SHARE_MODE.ordinal()] = 43;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$q4$FlowType[FlowType.SET_SIDETONE_STATUS.ordinal()] = 44;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$q4$FlowType[FlowType.SET_ADVANCED_PASSTHROUGH_STATUS.ordinal()] = 45;
		} catch (NoSuchFieldError e) {}
		try {
			// START_ANC_USER_TRIGGER through UPDATE_ANC_USER_TRIGGER_COEF hold 46 to 49, between
			// SET_ADVANCED_PASSTHROUGH_STATUS at 45 and SET_ENVIRONMENT_DETECTION_STATUS at 50.
			$SwitchMap$q4$FlowType[FlowType.START_ANC_USER_TRIGGER.ordinal()] = 46;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$q4$FlowType[FlowType.STOP_ANC_USER_TRIGGER.ordinal()] = 47;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$q4$FlowType[FlowType.RESTORE_ANC_USER_TRIGGER_COEF.ordinal()] = 48;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$q4$FlowType[FlowType.UPDATE_ANC_USER_TRIGGER_COEF.ordinal()] = 49;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$q4$FlowType[FlowType.SET_ENVIRONMENT_DETECTION_STATUS.ordinal()] = 50;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$q4$FlowType[FlowType.SET_EAR_CANAL_COMPENSATION_STATUS.ordinal()] = 51;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$q4$FlowType[FlowType.SET_ADAPTIVE_EQ_DETECTION_STATUS.ordinal()] = 52;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$q4$FlowType[FlowType.SET_FULL_ADAPTIVE_ANC_STATUS.ordinal()] = 53;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$q4$FlowType[FlowType.SET_ADAPTIVE_EQ_OUT_OF_EAR_DETECTION_STATUS.ordinal()] = 54;
		} catch (NoSuchFieldError e) {}
		try {
			// 55 is the highest FlowType number. A FlowType constant added without its own line
			// here, given an unused number such as 56, reads 0.
			$SwitchMap$q4$FlowType[FlowType.SET_ADAPTIVE_EQ_SUSPEND_UPDATE_STATUS.ordinal()] = 55;
		} catch (NoSuchFieldError e) {}
		// Created only after all FlowType entries are written, and follows the same rule: allocate
		// first, then fill.
		$SwitchMap$com$lorvevel$sdk$api$utils$LorvevelMessageID = new int[LorvevelMessageID.values().length];
		try {
			// TWS_STATUS maps to 1; numbers 1 through 16 run consecutively in the order the
			// entries are listed.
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
			// ADAPTIVE_EQ_INDEX and ADAPTIVE_EQ_DETECTION_RUNTIME_STATUS, at 8 and 9, are the only
			// ADAPTIVE_EQ_ message constants mapped here.
			$SwitchMap$com$lorvevel$sdk$api$utils$LorvevelMessageID[LorvevelMessageID.ADAPTIVE_EQ_INDEX.ordinal()] = 8;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$lorvevel$sdk$api$utils$LorvevelMessageID[LorvevelMessageID.ADAPTIVE_EQ_DETECTION_RUNTIME_STATUS.ordinal()] = 9;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$lorvevel$sdk$api$utils$LorvevelMessageID[LorvevelMessageID.WIND_INFO.ordinal()] = 10;
		} catch (NoSuchFieldError e) {}
		try {
			// The five LEAUDIO_ constants take the contiguous numbers 11 through 15.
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
			// Last mapped entry. LorvevelMessageID constants not listed here, including ones added
			// later, keep slot value 0 and reach only a default branch.
			$SwitchMap$com$lorvevel$sdk$api$utils$LorvevelMessageID[LorvevelMessageID.UNKNOWN_NOTIFY_FROM_DEVICE.ordinal()] = 16;
		} catch (NoSuchFieldError e) {}
	}
}
