package peq.stage;

import peq.core.PeqSettings;

public final class PeqStageVariantCaseO extends PeqStageVariant {
    public PeqStageVariantCaseO(PeqSettings settings, int variant) {
        super(settings, variant);
    }
}
