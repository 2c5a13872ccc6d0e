package data;

import anc.FullAdaptiveAncStatus;

/**
 * The ANC status as the AB1562 environment listener names it: the full adaptive ANC status.
 */
public class AncStatusData extends FullAdaptiveAncStatus {
}
