package com.galnotra.sdk.base.ui.text

import android.text.TextUtils

/** Joins texts, keeping the spans of each part (for example a [LinkSpan]). */
fun concat(vararg parts: CharSequence?): CharSequence = TextUtils.concat(*parts)
