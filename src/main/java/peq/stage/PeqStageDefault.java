/*
 * Variant-10 stage, which merges and writes back subsets, with acknowledgement required.
 */
package peq.stage;

import app.lorvevel.peq.LorvevelPeqSettings;

public final class PeqStageDefault extends PeqStageVariant {
    public PeqStageDefault(LorvevelPeqSettings settings) {
        super(settings, 10);
        ackRequired = true;
    }
}
