/*
 * Exposes two views on Activity and Fragment receivers. Each public getter casts its receiver to
 * AndroidExtensionsBase and reads a private inline property of the same name that calls
 * findViewByIdCached.
 */
package kotlinx.android.synthetic.main.lilith_sdk_bind_email

import android.app.Activity
import android.view.View
import android.widget.Button

import androidx.fragment.app.Fragment

import com.kanyun.kace.AndroidExtensionsBase
import com.galnotra.sdk.biz.account_ui.R

// Activity and Fragment receivers are expected to implement AndroidExtensionsBase, which caches the lookups.

private inline val AndroidExtensionsBase.emailInputLayout: View
    get() = findViewByIdCached(this, R.id.emailInputLayout, View::class.java)

/**
 * emailInputLayout is typed only as View, so callers must cast it to use any richer widget API.
 */
public val Activity.emailInputLayout: View
    get() = (this as AndroidExtensionsBase).emailInputLayout

public val Fragment.emailInputLayout: View
    get() = (this as AndroidExtensionsBase).emailInputLayout

private inline val AndroidExtensionsBase.submitButton: Button
    get() = findViewByIdCached(this, R.id.submitButton, Button::class.java)

public val Activity.submitButton: Button
    get() = (this as AndroidExtensionsBase).submitButton

public val Fragment.submitButton: Button
    get() = (this as AndroidExtensionsBase).submitButton
