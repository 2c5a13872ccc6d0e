package peq.stage;

import peq.core.PeqSettings;

public final class PeqStageVariantCase extends PeqStageVariant {
    public PeqStageVariantCase(PeqSettings settings, int variant) {
        super(settings, variant);
    }
}
