/*
 * Provides Activity and Fragment access to the phone input layout's container, text field and
 * clear button. Each public getter casts its receiver to AndroidExtensionsBase, which throws
 * ClassCastException when the host does not implement it. It then calls findViewByIdCached with
 * the receiver, the R.id value and the expected class. The private AndroidExtensionsBase variants
 * make the same call directly, without a cast.
 */
package kotlinx.android.synthetic.main.lilith_sdk_phone_input

import android.app.Activity
import android.widget.EditText
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment

import com.kanyun.kace.AndroidExtensionsBase
import com.galnotra.sdk.biz.account_ui.R

private inline val AndroidExtensionsBase.phoneInputLayout: ConstraintLayout
  get() = findViewByIdCached(this, R.id.phoneInputLayout, ConstraintLayout::class.java)

inline val Activity.phoneInputLayout: ConstraintLayout
  get() = (this as AndroidExtensionsBase).findViewByIdCached(this, R.id.phoneInputLayout, ConstraintLayout::class.java)

inline val Fragment.phoneInputLayout: ConstraintLayout
  get() = (this as AndroidExtensionsBase).findViewByIdCached(this, R.id.phoneInputLayout, ConstraintLayout::class.java)

private inline val AndroidExtensionsBase.phoneEditText: EditText
  get() = findViewByIdCached(this, R.id.phoneEditText, EditText::class.java)

inline val Activity.phoneEditText: EditText
  get() = (this as AndroidExtensionsBase).findViewByIdCached(this, R.id.phoneEditText, EditText::class.java)

inline val Fragment.phoneEditText: EditText
  get() = (this as AndroidExtensionsBase).findViewByIdCached(this, R.id.phoneEditText, EditText::class.java)

/**
 * This getter is bound to R.id.clearButton, not to the phoneClearButton id that the login
 * publication layout uses for its ImageView.
 */
private inline val AndroidExtensionsBase.clearButton: ImageView
  get() = findViewByIdCached(this, R.id.clearButton, ImageView::class.java)

inline val Activity.clearButton: ImageView
  get() = (this as AndroidExtensionsBase).findViewByIdCached(this, R.id.clearButton, ImageView::class.java)

inline val Fragment.clearButton: ImageView
  get() = (this as AndroidExtensionsBase).findViewByIdCached(this, R.id.clearButton, ImageView::class.java)
