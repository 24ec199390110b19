/*
 * Offers the same three email input views as properties on any View, with no AndroidExtensionsBase
 * cast. Each read calls KaceViewUtils.findViewById on the receiver with the view id and expected
 * class.
 */
package kotlinx.android.synthetic.main.lilith_sdk_email_input.view

import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.kanyun.kace.KaceViewUtils
import com.galnotra.sdk.base.ui.view.EmailPopupTextView
import com.galnotra.sdk.biz.account_ui.R

public val View.`emailInputLayout`: ConstraintLayout
    get() = KaceViewUtils.findViewById(this, R.id.emailInputLayout, ConstraintLayout::class.java)

public val View.`emailEditText`: EmailPopupTextView
    get() = KaceViewUtils.findViewById(this, R.id.emailEditText, EmailPopupTextView::class.java)

public val View.`clearButton`: ImageView
    get() = KaceViewUtils.findViewById(this, R.id.clearButton, ImageView::class.java)
