/*
 * Checks how FauQueryBuilder.build merges the base URL's own query, reserved params, a
 * cache_control value, an ext map and a raw common-params query into one HttpUrl. It also checks
 * which source wins when several of them share a key.
 */
package com.galnotra.sdk.gamekit.fau

import okhttp3.HttpUrl.Companion.toHttpUrl
import org.junit.Assert.assertEquals
import org.junit.Test

class FauQueryBuilderTest {

    @Test
    fun laterStepsOverrideEarlierOnesAndExtIsPercentEncoded() {
        // uid comes from three sources here and cache_control from two; the asserts below show
        // which values survive.
        val url = FauQueryBuilder.build(
            baseUrl = "https://fau.example/upload?keep=1".toHttpUrl(),
            reservedParams = mapOf("uid" to "7"),
            cacheControl = "no-cache",
            ext = mapOf("a b" to "x+y", "" to "dropped", "uid" to "ext", "cache_control" to "ext"),
            commonParamsQuery = "app=9&noequals&=empty&uid=common&sig=a%2Fb",
        )
        // keep=1 from the base URL survives the merge.
        assertEquals("1", url.queryParameter("keep"))
        assertEquals("x+y", url.queryParameter("a b"))
        assertEquals("no-cache", url.queryParameter("cache_control"))
        assertEquals("9", url.queryParameter("app"))
        // The common query's %2F stays encoded instead of being decoded to a slash.
        assertEquals(true, url.encodedQuery!!.contains("sig=a%2Fb"))
        // Only the reserved value 7 is left, so neither ext's nor the common query's uid is added
        // beside it.
        assertEquals(listOf("7"), url.queryParameterValues("uid"))
        assertEquals(null, url.queryParameter("noequals"))
        // The space in the ext key becomes %20 and the plus in its value becomes %2B, so the plus
        // is not read back as a space.
        assertEquals(true, url.encodedQuery!!.contains("a%20b=x%2By"))
    }
}
