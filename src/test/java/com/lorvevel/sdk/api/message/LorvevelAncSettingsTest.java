/*
 * Checks that queryGain, given a filter's ordinal, returns the ANC gain for the ANC filters, the
 * passthrough gain for the passthrough filters and zero for OFF.
 */
package com.lorvevel.sdk.api.message;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The controls report an ANC status with the gain queryGain gives for the filter in use.
 */
public class LorvevelAncSettingsTest {

    @Test
    public void gainFollowsTheFilterFamily() {
        LorvevelAncSettings settings = new LorvevelAncSettings();
        settings.setAncGain(1.5d);
        settings.setPassthruGain(0.8d);

        assertEquals(1.5d, settings.queryGain(LorvevelAncSettings.UI_ANC_FILTER.ANC1.ordinal()), 0.0d);
        assertEquals(1.5d, settings.queryGain(LorvevelAncSettings.UI_ANC_FILTER.ANC4.ordinal()), 0.0d);
        assertEquals(0.8d, settings.queryGain(LorvevelAncSettings.UI_ANC_FILTER.PassThrough1.ordinal()), 0.0d);
        assertEquals(0.8d, settings.queryGain(LorvevelAncSettings.UI_ANC_FILTER.VividPassThrough3.ordinal()), 0.0d);
        // OFF is in neither family, so it yields neither stored gain; a delta of 0.0 demands an
        // exact match.
        assertEquals(0.0d, settings.queryGain(LorvevelAncSettings.UI_ANC_FILTER.OFF.ordinal()), 0.0d);
    }
}
