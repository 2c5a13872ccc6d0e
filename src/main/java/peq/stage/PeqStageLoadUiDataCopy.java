/*
 * Has the same request and reply handling as PeqStageLoadUiData; the subclass adds nothing.
 */
package peq.stage;

import app.lorvevel.peq.LorvevelPeqSettings;

public final class PeqStageLoadUiDataCopy extends PeqStageLoadUiData {
    public PeqStageLoadUiDataCopy(LorvevelPeqSettings settings, byte[] uiData) {
        super(settings, uiData);
    }
}
