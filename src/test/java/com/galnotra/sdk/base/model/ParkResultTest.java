/*
 * Shows that ParkResult.success gives err 0, an empty message and the data. ParkResult.failure
 * copies err and msg from the given IEnum and carries no data.
 */
package com.galnotra.sdk.base.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ParkResultTest {

    @Test
    public void successCarriesDataAndFailureCarriesTheEnumsCodeAndMessage() {
        ParkResult<String> ok = ParkResult.success("data");
        assertEquals(0, ok.getErr());
        assertEquals("", ok.getMsg());
        assertEquals("data", ok.getData());

        ParkResult<String> failed = ParkResult.failure(new IEnum() {
            @Override public String getMsg() { return "no network"; }
            @Override public int getErr() { return 100; }
        });
        assertEquals(100, failed.getErr());
        assertEquals("no network", failed.getMsg());
        assertNull(failed.getData());
    }
}
