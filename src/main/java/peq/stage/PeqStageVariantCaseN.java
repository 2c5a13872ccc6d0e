package peq.stage;

import peq.core.PeqSettings;

public final class PeqStageVariantCaseN extends PeqStageVariant {
    public PeqStageVariantCaseN(PeqSettings settings, int variant) {
        super(settings, variant);
    }
}
