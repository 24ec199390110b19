/*
 * Checks controller key handling for dialogs through FocusNavHelper. In a shown dialog with a
 * focused button, BUTTON_A clicks only on a release that follows its own press, tracked by one
 * KeyPressTracker across calls. BUTTON_B dismisses the dialog only when the last argument marks it
 * cancelable. The second test shows isConfirmKey treating ENTER as confirm for a button, but not
 * for a text field or a null view.
 */
package com.galnotra.sdk.base.ui

import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.view.KeyEvent
import android.widget.Button
import android.widget.EditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FocusNavHelperTest {

    /**
     * Builds a bare event from action and key code; repeat count and timing are irrelevant here.
     */
    private fun key(action: Int, code: Int) = KeyEvent(action, code)

    @Test
    fun confirmClicksTheFocusedViewOnReleaseAndBackCancelsOnlyCancelableDialogs() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val dialog = Dialog(activity)
        var clicks = 0
        val button = Button(activity).apply {
            isFocusable = true
            isFocusableInTouchMode = true
            setOnClickListener { clicks++ }
        }
        dialog.setContentView(button)
        dialog.show()
        button.requestFocus()
        // A single tracker is shared across every call, so each release is matched against the
        // press recorded before it.
        val presses = KeyPressTracker()

        // The press is consumed and returns true, but only records that A is down; no click yet.
        assertTrue(FocusNavHelper.handleDialogKey(dialog, presses, KeyEvent.KEYCODE_BUTTON_A, key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A), false))
        assertEquals(0, clicks)
        // The release that follows a recorded press clicks the focused button.
        FocusNavHelper.handleDialogKey(dialog, presses, KeyEvent.KEYCODE_BUTTON_A, key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A), false)
        assertEquals(1, clicks)
        // A release without its press does nothing.
        FocusNavHelper.handleDialogKey(dialog, presses, KeyEvent.KEYCODE_BUTTON_A, key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A), false)
        assertEquals(1, clicks)

        // With false as the last argument, a full B press and release leaves the dialog showing.
        FocusNavHelper.handleDialogKey(dialog, presses, KeyEvent.KEYCODE_BUTTON_B, key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_B), false)
        FocusNavHelper.handleDialogKey(dialog, presses, KeyEvent.KEYCODE_BUTTON_B, key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_B), false)
        assertTrue(dialog.isShowing)
        // With true, the same B press and release cancels the dialog.
        FocusNavHelper.handleDialogKey(dialog, presses, KeyEvent.KEYCODE_BUTTON_B, key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_B), true)
        FocusNavHelper.handleDialogKey(dialog, presses, KeyEvent.KEYCODE_BUTTON_B, key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_B), true)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun textFieldsKeepTheirEnterKey() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        assertFalse(FocusNavHelper.isConfirmKey(KeyEvent.KEYCODE_ENTER, 30, EditText(activity)))
        assertTrue(FocusNavHelper.isConfirmKey(KeyEvent.KEYCODE_ENTER, 30, Button(activity)))
        assertFalse(FocusNavHelper.isConfirmKey(KeyEvent.KEYCODE_ENTER, 30, null))
    }
}
