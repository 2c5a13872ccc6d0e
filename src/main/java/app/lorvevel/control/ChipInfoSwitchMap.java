package app.lorvevel.control;

// Case indices for the switch in LorvevelCommonControl.handleMessage
public abstract class ChipInfoSwitchMap {
    /**
     * Sized to the current CommandType values, so each ordinal has a slot. Only the four chip-info
     * commands get a non-zero case number.
     */
    public static final int[] $SwitchMap$control$CommandType = new int[CommandType.values().length];

    static {
        try {
            $SwitchMap$control$CommandType[CommandType.GET_CHIP_NAME.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$control$CommandType[CommandType.GET_DEVICE_TYPE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$control$CommandType[CommandType.GET_NVDM_VERSION.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$control$CommandType[CommandType.GET_DEVICE_ROLE.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
    }
}
