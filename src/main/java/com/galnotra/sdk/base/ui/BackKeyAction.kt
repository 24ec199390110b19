/*
 * Lists two back-key outcomes: hiding the input method or navigating back.
 */
package com.galnotra.sdk.base.ui

enum class BackKeyAction {
    HIDE_IME,
    NAVIGATE_BACK
}
