package peq.stage;

import peq.core.PeqSettings;

public final class PeqStageLoadUiExtDataCopy extends PeqStageLoadUiExtData {
    public PeqStageLoadUiExtDataCopy(PeqSettings settings, byte[] uiExtData) {
        super(settings, uiExtData);
    }
    public PeqStageLoadUiExtDataCopy(PeqSettings settings, byte[] uiExtData, int unused) {
        super(settings, uiExtData, unused);
    }
}
