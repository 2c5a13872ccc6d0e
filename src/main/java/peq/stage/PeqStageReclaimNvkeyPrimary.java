/*
 * Uses the same reclaim request and reply handling as PeqStageReclaimNvkey, but requires an
 * acknowledgement.
 */
package peq.stage;

import app.lorvevel.peq.LorvevelPeqSettings;

public final class PeqStageReclaimNvkeyPrimary extends PeqStageReclaimNvkey {
    public PeqStageReclaimNvkeyPrimary(LorvevelPeqSettings settings, PeqSaveKind saveKind) {
        super(settings, saveKind);
        ackRequired = true;
    }
}
