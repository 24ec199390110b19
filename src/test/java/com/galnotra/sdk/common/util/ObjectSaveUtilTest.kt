/*
 * Checks that ObjectSaveUtil reads back what was saved under a key, and that saving null or
 * passing a null context reads as null.
 */
package com.galnotra.sdk.common.util

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ObjectSaveUtilTest {

    @Test
    fun savedObjectsReadBackUntilRemoved() {
        val app = RuntimeEnvironment.getApplication()
        // The list read back equals the saved one by content.
        ObjectSaveUtil.saveObject(app, "detail", arrayListOf("a", "b"))
        assertEquals(listOf("a", "b"), ObjectSaveUtil.readObject(app, "detail"))

        // Saving null under the key clears what was stored.
        ObjectSaveUtil.saveObject(app, "detail", null)
        assertNull(ObjectSaveUtil.readObject(app, "detail"))
        assertNull(ObjectSaveUtil.readObject(null, "detail"))
    }
}
