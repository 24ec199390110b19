/*
 * Gives Activity and Fragment receivers typed access to the password input layout's three views.
 * Each public getter casts its receiver to AndroidExtensionsBase and calls findViewByIdCached with
 * the receiver, an R.id value and the widget class. The cast throws ClassCastException for any
 * Activity or Fragment that does not implement AndroidExtensionsBase, so only hosts that implement
 * it can use these properties.
 */
package kotlinx.android.synthetic.main.lilith_sdk_password_input

import android.app.Activity
import android.widget.EditText
import android.widget.ImageButton

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment

import com.kanyun.kace.AndroidExtensionsBase
import com.galnotra.sdk.biz.account_ui.R

/**
 * This getter is private and called on an AndroidExtensionsBase receiver, so it needs no cast. The
 * receiver is both the call target and the owner argument.
 */
private inline val AndroidExtensionsBase.passwordInputLayout: ConstraintLayout
  get() = findViewByIdCached(this, R.id.passwordInputLayout, ConstraintLayout::class.java)

inline val Activity.passwordInputLayout: ConstraintLayout
  get() = (this as AndroidExtensionsBase).findViewByIdCached(this, R.id.passwordInputLayout, ConstraintLayout::class.java)

inline val Fragment.passwordInputLayout: ConstraintLayout
  get() = (this as AndroidExtensionsBase).findViewByIdCached(this, R.id.passwordInputLayout, ConstraintLayout::class.java)

private inline val AndroidExtensionsBase.passwordEditText: EditText
  get() = findViewByIdCached(this, R.id.passwordEditText, EditText::class.java)

inline val Activity.passwordEditText: EditText
  get() = (this as AndroidExtensionsBase).findViewByIdCached(this, R.id.passwordEditText, EditText::class.java)

inline val Fragment.passwordEditText: EditText
  get() = (this as AndroidExtensionsBase).findViewByIdCached(this, R.id.passwordEditText, EditText::class.java)

private inline val AndroidExtensionsBase.passwordToggle: ImageButton
  get() = findViewByIdCached(this, R.id.passwordToggle, ImageButton::class.java)

inline val Activity.passwordToggle: ImageButton
  get() = (this as AndroidExtensionsBase).findViewByIdCached(this, R.id.passwordToggle, ImageButton::class.java)

inline val Fragment.passwordToggle: ImageButton
  get() = (this as AndroidExtensionsBase).findViewByIdCached(this, R.id.passwordToggle, ImageButton::class.java)
