/*
 * Exposes six views of one layout as extension properties on both Activity and Fragment. Each
 * public getter casts its receiver to AndroidExtensionsBase and delegates to a private inline
 * property of the same name, which calls findViewByIdCached with the receiver, a resource id and
 * the expected class. The private and public properties share one name, but the private one is the
 * only match once the static receiver type is AndroidExtensionsBase, so the public getters do not
 * call themselves.
 */
package kotlinx.android.synthetic.main.lilith_sdk_bind_crypto_phone

import android.app.Activity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.kanyun.kace.AndroidExtensionsBase
import com.galnotra.sdk.base.ui.view.TitleBar
import com.galnotra.sdk.biz.account_ui.R

// Activity and Fragment receivers are expected to implement AndroidExtensionsBase, which caches the lookups.

private inline val AndroidExtensionsBase.modalPanel: LinearLayout
    get() = findViewByIdCached(this, R.id.modalPanel, LinearLayout::class.java)

/**
 * The cast throws ClassCastException when the Activity does not implement AndroidExtensionsBase,
 * and nothing here checks for that first.
 */
public val Activity.modalPanel: LinearLayout
    get() = (this as AndroidExtensionsBase).modalPanel

public val Fragment.modalPanel: LinearLayout
    get() = (this as AndroidExtensionsBase).modalPanel

/**
 * Follows the modalPanel pattern: the Activity and Fragment getters below inline this lookup using
 * the titleBar id.
 */
private inline val AndroidExtensionsBase.titleBar: TitleBar
    get() = findViewByIdCached(this, R.id.titleBar, TitleBar::class.java)

public val Activity.titleBar: TitleBar
    get() = (this as AndroidExtensionsBase).titleBar

public val Fragment.titleBar: TitleBar
    get() = (this as AndroidExtensionsBase).titleBar

private inline val AndroidExtensionsBase.descriptionText: TextView
    get() = findViewByIdCached(this, R.id.descriptionText, TextView::class.java)

public val Activity.descriptionText: TextView
    get() = (this as AndroidExtensionsBase).descriptionText

public val Fragment.descriptionText: TextView
    get() = (this as AndroidExtensionsBase).descriptionText

private inline val AndroidExtensionsBase.phoneText: TextView
    get() = findViewByIdCached(this, R.id.phoneText, TextView::class.java)

public val Activity.phoneText: TextView
    get() = (this as AndroidExtensionsBase).phoneText

public val Fragment.phoneText: TextView
    get() = (this as AndroidExtensionsBase).phoneText

private inline val AndroidExtensionsBase.submitButton: Button
    get() = findViewByIdCached(this, R.id.submitButton, Button::class.java)

public val Activity.submitButton: Button
    get() = (this as AndroidExtensionsBase).submitButton

public val Fragment.submitButton: Button
    get() = (this as AndroidExtensionsBase).submitButton

private inline val AndroidExtensionsBase.changePhoneButton: Button
    get() = findViewByIdCached(this, R.id.changePhoneButton, Button::class.java)

public val Activity.changePhoneButton: Button
    get() = (this as AndroidExtensionsBase).changePhoneButton

public val Fragment.changePhoneButton: Button
    get() = (this as AndroidExtensionsBase).changePhoneButton
