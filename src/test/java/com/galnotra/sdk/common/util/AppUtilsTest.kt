/*
 * Checks the rules AppUtils applies when writing config values into a Bundle, and its lookup of
 * installed packages.
 */
package com.galnotra.sdk.common.util

import android.app.Application
import android.os.Bundle
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AppUtilsTest {

    @Test
    fun configValuesFollowTheirStoreRules() {
        val bundle = Bundle()
        // Only the int 1 stores true. The read of the key set from 2 uses a default of true and
        // still gets false, so false was written rather than nothing.
        AppUtils.putBoolValueToConfig(bundle, "on", 1)
        AppUtils.putBoolValueToConfig(bundle, "two", 2)
        assertTrue(bundle.getBoolean("on"))
        assertFalse(bundle.getBoolean("two", true))

        bundle.putInt("count", 5)
        // Writing zero does not overwrite the existing 5.
        AppUtils.putIntValueToConfig(bundle, "count", 0)
        assertEquals(5, bundle.getInt("count"))

        // A null string is stored as an empty one.
        AppUtils.putStringValueToConfig(bundle, "name", null)
        assertEquals("", bundle.getString("name"))
    }

    @Test
    fun packageInstalledOnlyForKnownPackages() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(AppUtils.isPackageInstalled(app, app.packageName))
        assertFalse(AppUtils.isPackageInstalled(app, "com.example.not.installed"))
        // A null context answers false instead of throwing.
        assertFalse(AppUtils.isPackageInstalled(null, app.packageName))
    }
}
