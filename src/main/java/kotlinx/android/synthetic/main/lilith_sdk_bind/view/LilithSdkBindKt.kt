/*
 * Offers the same bind-layout lookups as extensions on any View, for code that holds an inflated
 * view rather than an Activity or Fragment.
 */
package kotlinx.android.synthetic.main.lilith_sdk_bind.view

import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.kanyun.kace.KaceViewUtils
import com.galnotra.sdk.biz.account_ui.R

/**
 * Passes the receiver view itself to KaceViewUtils.findViewById, so no AndroidExtensionsBase cast
 * is involved.
 */
@Suppress("ObjectPropertyName", "UNCHECKED_CAST", "PLATFORM_CLASS_MAPPED_TO_KOTLIN")
val View.emailInputLayout: View
    get() = KaceViewUtils.findViewById(this, R.id.emailInputLayout, View::class.java)

@Suppress("ObjectPropertyName", "UNCHECKED_CAST", "PLATFORM_CLASS_MAPPED_TO_KOTLIN")
val View.bindAccountContent: TextView
    get() = KaceViewUtils.findViewById(this, R.id.bindAccountContent, TextView::class.java)


@Suppress("ObjectPropertyName", "UNCHECKED_CAST", "PLATFORM_CLASS_MAPPED_TO_KOTLIN")
val View.submitButton: Button
    get() = KaceViewUtils.findViewById(this, R.id.submitButton, Button::class.java)

@Suppress("ObjectPropertyName", "UNCHECKED_CAST", "PLATFORM_CLASS_MAPPED_TO_KOTLIN")
val View.loginIcons: LinearLayout
    get() = KaceViewUtils.findViewById(this, R.id.loginIcons, LinearLayout::class.java)

/**
 * As with the other properties, the class argument decides the typed result, which here is Button.
 */
@Suppress("ObjectPropertyName", "UNCHECKED_CAST", "PLATFORM_CLASS_MAPPED_TO_KOTLIN")
val View.switchAccountButton: Button
    get() = KaceViewUtils.findViewById(this, R.id.switchAccountButton, Button::class.java)
