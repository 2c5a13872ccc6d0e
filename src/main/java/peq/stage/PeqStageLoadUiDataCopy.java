package peq.stage;

import peq.core.PeqSettings;

public final class PeqStageLoadUiDataCopy extends PeqStageLoadUiData {
    public PeqStageLoadUiDataCopy(PeqSettings settings, byte[] uiData) {
        super(settings, uiData);
    }
}
