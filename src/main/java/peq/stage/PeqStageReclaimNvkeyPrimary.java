package peq.stage;

import peq.core.PeqSettings;

public final class PeqStageReclaimNvkeyPrimary extends PeqStageReclaimNvkey {
    public PeqStageReclaimNvkeyPrimary(PeqSettings settings, PeqSaveKind saveKind) {
        super(settings, saveKind);
        ackRequired = true;
    }
}
