package app.lorvevel.control;

// Case indices for the switch in LorvevelCommonControl.handleMessage
public abstract class ChipInfoSwitchMap {
    /**
     * Sized to the current FlowType values, so each ordinal has a slot. Only the four chip-info
     * commands get a non-zero case number.
     */
    public static final int[] $SwitchMap$control$FlowType = new int[FlowType.values().length];

    static {
        try {
            $SwitchMap$control$FlowType[FlowType.GET_CHIP_NAME.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$control$FlowType[FlowType.GET_DEVICE_TYPE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$control$FlowType[FlowType.GET_NVDM_VERSION.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$control$FlowType[FlowType.GET_DEVICE_ROLE.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
    }
}
