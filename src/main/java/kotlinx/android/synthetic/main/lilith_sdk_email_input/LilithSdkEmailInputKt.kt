/*
 * Exposes the three views of the email input layout (its container, the email text field and the
 * clear button) as properties on Activity and Fragment. Each public getter casts its receiver to
 * AndroidExtensionsBase and reads a private inline property. That property passes the view id and
 * expected class to the receiver's findViewByIdCached. The receiver must implement
 * AndroidExtensionsBase, or the cast throws ClassCastException on first access.
 */
package kotlinx.android.synthetic.main.lilith_sdk_email_input

import android.app.Activity
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.kanyun.kace.AndroidExtensionsBase
import com.galnotra.sdk.base.ui.view.EmailPopupTextView
import com.galnotra.sdk.biz.account_ui.R

/**
 * Inlined into both getters below, so each view's pairing of id and class is written only once.
 */
private inline val AndroidExtensionsBase.`emailInputLayout`: ConstraintLayout
    get() = findViewByIdCached(this, R.id.emailInputLayout, ConstraintLayout::class.java)

public val Activity.`emailInputLayout`: ConstraintLayout
    get() = (this as AndroidExtensionsBase).`emailInputLayout`

public val Fragment.`emailInputLayout`: ConstraintLayout
    get() = (this as AndroidExtensionsBase).`emailInputLayout`

private inline val AndroidExtensionsBase.`emailEditText`: EmailPopupTextView
    get() = findViewByIdCached(this, R.id.emailEditText, EmailPopupTextView::class.java)

public val Activity.`emailEditText`: EmailPopupTextView
    get() = (this as AndroidExtensionsBase).`emailEditText`

public val Fragment.`emailEditText`: EmailPopupTextView
    get() = (this as AndroidExtensionsBase).`emailEditText`

private inline val AndroidExtensionsBase.`clearButton`: ImageView
    get() = findViewByIdCached(this, R.id.clearButton, ImageView::class.java)

public val Activity.`clearButton`: ImageView
    get() = (this as AndroidExtensionsBase).`clearButton`

public val Fragment.`clearButton`: ImageView
    get() = (this as AndroidExtensionsBase).`clearButton`
