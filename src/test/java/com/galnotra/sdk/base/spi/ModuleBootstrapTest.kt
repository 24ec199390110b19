/*
 * Checks that ModuleBootstrap.bootstrap, given a context from a default SDKInternalContext
 * builder, completes in the test build and leaves the SLS token service registered.
 */
package com.galnotra.sdk.base.spi

import android.app.Application
import com.galnotra.sdk.base.sls.SlsTokenService
import com.galnotra.sdk.context.SDKInternalContext
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ModuleBootstrapTest {

    @Test
    fun theModulesInTheBuildRegisterTheirServicesAndMissingOnesAreSkipped() {
        val context = SDKInternalContext.Builder().build()
        ModuleBootstrap.bootstrap(context)
        // ServiceManager.instance is the Kotlin property view of getInstance(). The lookup is by
        // both the service type and the name "biz_sls".
        assertNotNull(ServiceManager.instance.get(SlsTokenService::class.java, "biz_sls"))
    }
}
