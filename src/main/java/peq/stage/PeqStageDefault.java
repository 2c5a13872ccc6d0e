package peq.stage;

import peq.core.PeqSettings;

public final class PeqStageDefault extends PeqStageVariant {
    public PeqStageDefault(PeqSettings settings) {
        super(settings, 10);
        ackRequired = true;
    }
}
