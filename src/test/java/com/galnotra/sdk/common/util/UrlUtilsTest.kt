/*
 * Checks areSameOrigin, which compares the scheme, host and port of two URLs and ignores path and
 * query.
 */
package com.galnotra.sdk.common.util

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class UrlUtilsTest {

    @Test
    fun sameOriginComparesSchemeHostAndPort() {
        // Host case is ignored, and an explicit 443 equals the https default.
        assertTrue(UrlUtils.areSameOrigin("https://Login.example.com/a?x=1", "https://login.example.com:443/b"))
        assertFalse(UrlUtils.areSameOrigin("http://login.example.com/a", "https://login.example.com/a"))
        // A non-default port makes a different origin.
        assertFalse(UrlUtils.areSameOrigin("https://login.example.com:8443/", "https://login.example.com/"))
        assertFalse(UrlUtils.areSameOrigin("https://evil.example.org/", "https://login.example.com/"))
        // A null URL is never the same origin.
        assertFalse(UrlUtils.areSameOrigin(null, "https://login.example.com/"))
    }
}
