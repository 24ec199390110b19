/*
 * Checks that buildRequestParams percent-encodes keys and values (a space as %20, & as %26), joins
 * pairs with & in map order, skips an entry with an empty key, writes a null value as nothing
 * after =, and returns an empty string for a null map.
 */
package com.galnotra.sdk.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ConstantTest {

    @Test
    public void requestParamsAreEncodedAndEmptyKeysSkipped() {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("game id", "a&b");
        params.put("", "skipped");
        params.put("level", null);
        assertEquals("game%20id=a%26b&level=", Constant.LogConstants.buildRequestParams(params));
        assertEquals("", Constant.LogConstants.buildRequestParams(null));
    }
}
