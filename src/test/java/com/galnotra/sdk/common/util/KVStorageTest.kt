package com.galnotra.sdk.common.util

import android.app.Application
import org.robolectric.RuntimeEnvironment
import com.galnotra.sdk.base.config.SDKConfig
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class KVStorageTest {

    @Before
    fun setUp() {
        SDKConfig.init(RuntimeEnvironment.getApplication(), false)
    }

    @Test
    fun expiredValuesAreRemovedAndFreshOnesKept() {
        val storage = KVStorage("test")
        storage.putStringWithExpiration("token", "abc")
        assertEquals("abc", storage.getStringWithExpiration("token", "none", 60_000))

        // A value older than maxAge is dropped and the default comes back, also on a later read.
        storage.sharedPreferences.edit().putLong("token.__updatedAt", System.currentTimeMillis() - 10_000).apply()
        assertEquals("none", storage.getStringWithExpiration("token", "none", 5_000))
        assertEquals("none", storage.getStringWithExpiration("token", "none", 60_000))

        // A value stored without a time never expires; two instances with one name share data.
        storage.edit().putString("plain", "p").apply()
        assertEquals("p", KVStorage("test").getStringWithExpiration("plain", null, 1))
    }
}
