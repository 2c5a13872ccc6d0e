package peq.stage;

import peq.core.PeqSettings;

public final class PeqStageVariantCaseM extends PeqStageVariant {
    public PeqStageVariantCaseM(PeqSettings settings, int variant) {
        super(settings, variant);
    }
}
