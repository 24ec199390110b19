/*
 * Checks how CommonErrorHelper turns an error code or a throwable into tip text, with the
 * Robolectric application as the context for its strings.
 */
package com.galnotra.sdk.common.error

import android.app.Application
import org.robolectric.RuntimeEnvironment
import com.galnotra.sdk.core.async.GeneralException
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.concurrent.CancellationException

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CommonErrorHelperTest {

    @Test
    fun codesMapToTipsAndUnknownCodesFallBack() {
        val ctx = RuntimeEnvironment.getApplication()
        // Code 905 gives its tip with the code appended in parentheses, with null as the third
        // argument.
        assertEquals("Server internal error(905)", CommonErrorHelper.getErrorTips(ctx, 905, null).toString())
        // Code 11025 yields empty text even though a message is passed.
        assertEquals("", CommonErrorHelper.getErrorTips(ctx, 11025, "x").toString())
        assertEquals("User not found", CommonErrorHelper.getErrorTips(ctx, GeneralException(12010, "m")).toString())
        // A cancellation gives empty text rather than a connection message.
        assertEquals("", CommonErrorHelper.getErrorTips(ctx, CancellationException()).toString())
        // Any other throwable carries code -1 into the unknown-error text.
        assertEquals(-1, IllegalStateException().getErrCode())
        assertEquals("Connection failed (-1)", CommonErrorHelper.getErrorTips(ctx, IllegalStateException()).toString())
    }
}
