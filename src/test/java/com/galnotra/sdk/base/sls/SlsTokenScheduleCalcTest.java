/*
 * Checks the SLS token schedule math: the renewal delay computed from a max-age string and a floor
 * delay, and the retry interval computed from a retry count.
 */
package com.galnotra.sdk.base.sls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SlsTokenScheduleCalcTest {

    @Test
    public void renewsAt95PercentOfTheMaxAge() {
        // The padded "3600" is trimmed and parsed: 3600 s × 1000 × 0.95 = 3,420,000 ms. That is
        // above the 20,000 ms floor, so no jitter is added.
        assertEquals(3420000L, SlsTokenScheduleCalc.computeNextDelay(" 3600 ", 20000L));
    }

    @Test
    public void aDelayAtOrBelowTheFloorIsRaisedWithJitter() {
        for (String maxAge : new String[] {null, "", "abc", "10"}) {
            long next = SlsTokenScheduleCalc.computeNextDelay(maxAge, 20000L);
            // Unparsable input counts as 0. For "10", base is 9,500 ms, at or below the floor, so
            // the delay must fall in [29,500, 129,500).
            long base = (long) (SlsTokenScheduleCalc.parseOrZero(maxAge) * 1000L * 0.95);
            assertTrue(maxAge + " -> " + next, next >= base + 20000L && next < base + 120000L);
        }
    }

    @Test
    public void intervalCountsAtLeastOneRetry() {
        // A count of 0 is treated as one retry, giving 20,000 ms; 3 gives 60,000 ms, or 20,000 ms
        // per retry.
        assertEquals(20000L, SlsTokenScheduleCalc.computeInterval(0));
        assertEquals(60000L, SlsTokenScheduleCalc.computeInterval(3));
    }
}
