/*
 * Holds optional callbacks for a one-key login screen. They supply its text, privacy entries,
 * drawables, colors, size metrics and extra title and bottom panels, plus hooks for clearing input
 * and for the moment before auth is requested.
 */
package com.galnotra.sdk.account.interfaces.account

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox

/**
 * Every hook has a default, so a caller overrides only what it needs: empty list or string, null
 * drawable, color, metrics or panel, and no-op actions.
 */
class OneKeyLoginUIDelegate(
    val onClearInput: () -> Unit = {},
    val onGetPrivacyList: (Context) -> List<OneKeyLoginPrivacyItem> = { emptyList() },
    val onGetPrivacyTextSuffix: (Context) -> String = { "" },
    val onAlertPrivacyState: (Activity, CheckBox) -> Unit = { _, _ -> },
    val onGetButtonText: (Context) -> String = { "" },
    val onCreateTitlePanel: (Activity, ViewGroup, () -> Boolean) -> View? = { _, _, _ -> null },
    val onCreateBottomPanel: (Activity, ViewGroup, () -> Boolean) -> View? = { _, _, _ -> null },
    val onWillRequestAuth: () -> Unit = {},
    val onGetBackgroundDrawable: (Context) -> Drawable? = { null },
    val onGetInputBackgroundDrawable: (Context) -> Drawable? = { null },
    val onGetButtonBackgroundDrawable: (Context) -> Drawable? = { null },
    val onGetPrimaryTextColor: (Context) -> Int? = { null },
    val onGetButtonTextColor: (Context) -> Int? = { null },
    val onGetLinkColor: (Context) -> Int? = { null },
    val onGetShellSizeMetrics: (Context) -> OneKeyLoginShellSizeMetrics? = { null }
)
