package com.galnotra.sdk.base.ui.text

import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.util.Patterns

/** Joins texts, keeping the spans of each part (for example a [LinkSpan]). */
fun concat(vararg parts: CharSequence?): CharSequence = TextUtils.concat(*parts)

/** The text with every web address in it made a [LinkSpan] that opens it in the in-app browser. */
fun makeLinkSpannable(text: CharSequence): CharSequence {
    val spannable = SpannableString(text)
    val matcher = Patterns.WEB_URL.matcher(text)
    while (matcher.find()) {
        spannable.setSpan(LinkSpan(matcher.group()), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
    return spannable
}
