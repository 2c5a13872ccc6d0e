/*
 * Adds no behaviour and acts exactly as PeqStageVariant for the given variant.
 */
package peq.stage;

import app.lorvevel.peq.LorvevelPeqSettings;

public final class PeqStageVariantCaseL extends PeqStageVariant {
    public PeqStageVariantCaseL(LorvevelPeqSettings settings, int variant) {
        super(settings, variant);
    }
}
