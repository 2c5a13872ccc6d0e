package app.lorvevel.peq;

/**
 * What the running PEQ action is; its completion is dispatched by this value.
 */
public enum PeqGainMode {
    GetEqSetting,
    LoadUiData,
    SetPEQGroupIdx,
    UpdateAndSave,
    ReplacePEQSetting,
    ReadUiExtData,
    UpdateUiExtData,
    ResetPEQSetting
}
