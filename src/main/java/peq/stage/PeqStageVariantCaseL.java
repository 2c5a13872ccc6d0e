package peq.stage;

import peq.core.PeqSettings;

public final class PeqStageVariantCaseL extends PeqStageVariant {
    public PeqStageVariantCaseL(PeqSettings settings, int variant) {
        super(settings, variant);
    }
}
