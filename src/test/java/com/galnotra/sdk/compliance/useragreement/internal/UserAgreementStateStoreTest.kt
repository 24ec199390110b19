/*
 * Checks that, once SDKConfig is initialised with the test application, the agreement state store
 * keeps an accept or decline answer for each pair of agreement name and version. It also checks
 * how isNewVersion tells an update of an answered agreement apart from a first view.
 */
package com.galnotra.sdk.compliance.useragreement.internal

import android.app.Application
import com.galnotra.sdk.base.config.SDKConfig
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UserAgreementStateStoreTest {

    @Test
    fun acceptanceIsPerAgreementAndVersion() {
        SDKConfig.init(RuntimeEnvironment.getApplication(), false)
        // Nothing is recorded yet, so the protocol view is expected to show for version 1.
        assertFalse(UserAgreementStateStore.hasAnyRecord())
        assertTrue(ProtocolUtil.isShouldShowProtocolView(1))

        UserAgreementStateStore.setUserAccepted("terms", 3, true)
        UserAgreementStateStore.setUserAccepted("privacy", 1, false)

        assertTrue(UserAgreementStateStore.didUserAccept("terms", 3))
        assertFalse(UserAgreementStateStore.didUserAccept("privacy", 1))
        // The privacy decline does not cancel this: the accepted terms version 3 is enough.
        assertTrue(UserAgreementStateStore.hasAnyAcceptRecord())
        // a later version of an agreement the user has answered is an update, not a first view
        assertTrue(UserAgreementStateStore.isNewVersion("terms", 4))
        assertFalse(UserAgreementStateStore.isNewVersion("terms", 3))
        // cookies has no record at all, so its version 1 counts as a first view rather than a new
        // version.
        assertFalse(UserAgreementStateStore.isNewVersion("cookies", 1))
    }
}
