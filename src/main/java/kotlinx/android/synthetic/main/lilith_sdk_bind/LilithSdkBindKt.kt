/*
 * Exposes views of the bind layout as typed properties on Activity and Fragment. Each view has a
 * private inline getter on AndroidExtensionsBase that passes its R.id and expected class to
 * findViewByIdCached. Each view also has two public getters that cast the Activity or Fragment
 * receiver to AndroidExtensionsBase and delegate to that private getter. All five views follow
 * this same pattern.
 */
package kotlinx.android.synthetic.main.lilith_sdk_bind

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.kanyun.kace.AndroidExtensionsBase
import com.galnotra.sdk.biz.account_ui.R

/**
 * The class argument fixes the returned type. Here it is plain View, so callers need a further
 * cast to use any layout-specific API.
 */
private inline val AndroidExtensionsBase.emailInputLayout: View
    get() = findViewByIdCached(this, R.id.emailInputLayout, android.view.View::class.java)

/**
 * Throws ClassCastException if this Activity does not implement AndroidExtensionsBase.
 */
val Activity.emailInputLayout: View
    get() = (this as AndroidExtensionsBase).emailInputLayout

val Fragment.emailInputLayout: View
    get() = (this as AndroidExtensionsBase).emailInputLayout

private inline val AndroidExtensionsBase.bindAccountContent: TextView
    get() = findViewByIdCached(this, R.id.bindAccountContent, android.widget.TextView::class.java)

val Activity.bindAccountContent: TextView
    get() = (this as AndroidExtensionsBase).bindAccountContent

val Fragment.bindAccountContent: TextView
    get() = (this as AndroidExtensionsBase).bindAccountContent

private inline val AndroidExtensionsBase.submitButton: Button
    get() = findViewByIdCached(this, R.id.submitButton, android.widget.Button::class.java)

val Activity.submitButton: Button
    get() = (this as AndroidExtensionsBase).submitButton

val Fragment.submitButton: Button
    get() = (this as AndroidExtensionsBase).submitButton

private inline val AndroidExtensionsBase.loginIcons: LinearLayout
    get() = findViewByIdCached(this, R.id.loginIcons, android.widget.LinearLayout::class.java)

val Activity.loginIcons: LinearLayout
    get() = (this as AndroidExtensionsBase).loginIcons

val Fragment.loginIcons: LinearLayout
    get() = (this as AndroidExtensionsBase).loginIcons

private inline val AndroidExtensionsBase.switchAccountButton: Button
    get() = findViewByIdCached(this, R.id.switchAccountButton, android.widget.Button::class.java)

val Activity.switchAccountButton: Button
    get() = (this as AndroidExtensionsBase).switchAccountButton

/**
 * Has the same cast requirement as the Activity variant, applied to the Fragment receiver.
 */
val Fragment.switchAccountButton: Button
    get() = (this as AndroidExtensionsBase).switchAccountButton
