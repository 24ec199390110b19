/*
 * Exposes the views of one layout, identified by the account UI module's R.id constants, as typed
 * extension properties on Activity and Fragment. Each view gets a private inline property on
 * AndroidExtensionsBase and two public properties. The private property calls findViewByIdCached
 * with the receiver, the id and the expected class. The public properties cast the Activity or
 * Fragment to AndroidExtensionsBase and read the private one. Because of that cast, only hosts
 * that implement AndroidExtensionsBase can use these properties.
 */
package kotlinx.android.synthetic.main.lilith_sdk_set_password

import android.app.Activity
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.kanyun.kace.AndroidExtensionsBase
import com.galnotra.sdk.base.ui.view.TitleBar

/**
 * Private and inline, so its body is copied into the Activity and Fragment getters below; the
 * class argument fixes the returned type to LinearLayout.
 */
private inline val AndroidExtensionsBase.modalPanel: LinearLayout
    get() = findViewByIdCached(this,
            com.galnotra.sdk.biz.account_ui.R.id.modalPanel, LinearLayout::class.java)
/**
 * The cast fails with ClassCastException at run time if this Activity does not implement
 * AndroidExtensionsBase; the compiler cannot check it because the two types are unrelated here.
 */
val Activity.modalPanel: LinearLayout
    get() = (this as AndroidExtensionsBase).modalPanel
/**
 * Same pattern for a Fragment: the Fragment itself, not its view, is the receiver, so the Fragment
 * class must implement AndroidExtensionsBase.
 */
val Fragment.modalPanel: LinearLayout
    get() = (this as AndroidExtensionsBase).modalPanel
/**
 * TitleBar is a custom view type from the base UI package; passing TitleBar::class.java types the
 * result, so call sites need no further cast.
 */
private inline val AndroidExtensionsBase.titleBar: TitleBar
    get() = findViewByIdCached(this,
            com.galnotra.sdk.biz.account_ui.R.id.titleBar, TitleBar::class.java)
val Activity.titleBar: TitleBar
    get() = (this as AndroidExtensionsBase).titleBar
val Fragment.titleBar: TitleBar
    get() = (this as AndroidExtensionsBase).titleBar
private inline val AndroidExtensionsBase.sendTipsText: TextView
    get() = findViewByIdCached(this,
            com.galnotra.sdk.biz.account_ui.R.id.sendTipsText, TextView::class.java)
val Activity.sendTipsText: TextView
    get() = (this as AndroidExtensionsBase).sendTipsText
val Fragment.sendTipsText: TextView
    get() = (this as AndroidExtensionsBase).sendTipsText
private inline val AndroidExtensionsBase.codeInputLayout: FrameLayout
    get() = findViewByIdCached(this,
            com.galnotra.sdk.biz.account_ui.R.id.codeInputLayout, FrameLayout::class.java)
val Activity.codeInputLayout: FrameLayout
    get() = (this as AndroidExtensionsBase).codeInputLayout
val Fragment.codeInputLayout: FrameLayout
    get() = (this as AndroidExtensionsBase).codeInputLayout
/**
 * codeEditText and passwordEditText are both EditText but use distinct ids, so each property
 * resolves to its own field.
 */
private inline val AndroidExtensionsBase.codeEditText: EditText
    get() = findViewByIdCached(this,
            com.galnotra.sdk.biz.account_ui.R.id.codeEditText, EditText::class.java)
val Activity.codeEditText: EditText
    get() = (this as AndroidExtensionsBase).codeEditText
val Fragment.codeEditText: EditText
    get() = (this as AndroidExtensionsBase).codeEditText
private inline val AndroidExtensionsBase.resendButton: Button
    get() = findViewByIdCached(this,
            com.galnotra.sdk.biz.account_ui.R.id.resendButton, Button::class.java)
val Activity.resendButton: Button
    get() = (this as AndroidExtensionsBase).resendButton
val Fragment.resendButton: Button
    get() = (this as AndroidExtensionsBase).resendButton
private inline val AndroidExtensionsBase.passwordInputLayout: FrameLayout
    get() = findViewByIdCached(this,
            com.galnotra.sdk.biz.account_ui.R.id.passwordInputLayout, FrameLayout::class.java)
val Activity.passwordInputLayout: FrameLayout
    get() = (this as AndroidExtensionsBase).passwordInputLayout
val Fragment.passwordInputLayout: FrameLayout
    get() = (this as AndroidExtensionsBase).passwordInputLayout
private inline val AndroidExtensionsBase.passwordEditText: EditText
    get() = findViewByIdCached(this,
            com.galnotra.sdk.biz.account_ui.R.id.passwordEditText, EditText::class.java)
val Activity.passwordEditText: EditText
    get() = (this as AndroidExtensionsBase).passwordEditText
val Fragment.passwordEditText: EditText
    get() = (this as AndroidExtensionsBase).passwordEditText
/**
 * Typed ImageButton rather than Button, so the class passed to the lookup differs from the two
 * Button properties.
 */
private inline val AndroidExtensionsBase.passwordToggle: ImageButton
    get() = findViewByIdCached(this,
            com.galnotra.sdk.biz.account_ui.R.id.passwordToggle, ImageButton::class.java)
val Activity.passwordToggle: ImageButton
    get() = (this as AndroidExtensionsBase).passwordToggle
val Fragment.passwordToggle: ImageButton
    get() = (this as AndroidExtensionsBase).passwordToggle
private inline val AndroidExtensionsBase.passwordTipsText: TextView
    get() = findViewByIdCached(this,
            com.galnotra.sdk.biz.account_ui.R.id.passwordTipsText, TextView::class.java)
val Activity.passwordTipsText: TextView
    get() = (this as AndroidExtensionsBase).passwordTipsText
val Fragment.passwordTipsText: TextView
    get() = (this as AndroidExtensionsBase).passwordTipsText
/**
 * Adding a view to this file means adding one private lookup and two public wrappers in this same
 * three-declaration pattern.
 */
private inline val AndroidExtensionsBase.submitButton: Button
    get() = findViewByIdCached(this,
            com.galnotra.sdk.biz.account_ui.R.id.submitButton, Button::class.java)
val Activity.submitButton: Button
    get() = (this as AndroidExtensionsBase).submitButton
val Fragment.submitButton: Button
    get() = (this as AndroidExtensionsBase).submitButton
