package peq.stage;

import app.lorvevel.peq.LorvevelPeqSettings;

public final class PeqStageLoadUiExtDataCopy extends PeqStageLoadUiExtData {
    public PeqStageLoadUiExtDataCopy(LorvevelPeqSettings settings, byte[] uiExtData) {
        super(settings, uiExtData);
    }
    public PeqStageLoadUiExtDataCopy(LorvevelPeqSettings settings, byte[] uiExtData, int unused) {
        super(settings, uiExtData, unused);
    }
}
