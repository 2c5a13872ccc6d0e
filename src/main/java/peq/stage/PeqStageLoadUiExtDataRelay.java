package peq.stage;

import app.lorvevel.peq.LorvevelPeqSettings;

public final class PeqStageLoadUiExtDataRelay extends PeqStageLoadUiExtData {
    public PeqStageLoadUiExtDataRelay(LorvevelPeqSettings settings, byte[] uiExtData) {
        super(settings, uiExtData);
    }
    public PeqStageLoadUiExtDataRelay(LorvevelPeqSettings settings, byte[] uiExtData, int unused) {
        super(settings, uiExtData, unused);
    }
}
