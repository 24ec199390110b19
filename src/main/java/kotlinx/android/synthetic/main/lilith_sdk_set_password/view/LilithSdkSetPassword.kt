/*
 * Exposes the same layout's views as typed extension properties on any View, for code that holds a
 * view rather than an Activity or Fragment. Each getter calls KaceViewUtils.findViewById on every
 * read, passing the receiver, an id from the account UI module's R.id and the expected class. No
 * cast of the receiver is involved.
 */
package kotlinx.android.synthetic.main.lilith_sdk_set_password.view

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView

import com.kanyun.kace.KaceViewUtils
import com.galnotra.sdk.base.ui.view.TitleBar

/**
 * The receiver is the view searched from. The Activity and Fragment properties of the same name in
 * the parent package are separate declarations, so call sites choose between them by import.
 */
val View.modalPanel: LinearLayout
    get() = KaceViewUtils.findViewById(this, com.galnotra.sdk.biz.account_ui.R.id.modalPanel, LinearLayout::class.java)
val View.titleBar: TitleBar
    get() = KaceViewUtils.findViewById(this, com.galnotra.sdk.biz.account_ui.R.id.titleBar, TitleBar::class.java)
val View.sendTipsText: TextView
    get() = KaceViewUtils.findViewById(this, com.galnotra.sdk.biz.account_ui.R.id.sendTipsText, TextView::class.java)
val View.codeInputLayout: FrameLayout
    get() = KaceViewUtils.findViewById(this, com.galnotra.sdk.biz.account_ui.R.id.codeInputLayout, FrameLayout::class.java)
val View.codeEditText: EditText
    get() = KaceViewUtils.findViewById(this, com.galnotra.sdk.biz.account_ui.R.id.codeEditText, EditText::class.java)
val View.resendButton: Button
    get() = KaceViewUtils.findViewById(this, com.galnotra.sdk.biz.account_ui.R.id.resendButton, Button::class.java)
val View.passwordInputLayout: FrameLayout
    get() = KaceViewUtils.findViewById(this, com.galnotra.sdk.biz.account_ui.R.id.passwordInputLayout, FrameLayout::class.java)
val View.passwordEditText: EditText
    get() = KaceViewUtils.findViewById(this, com.galnotra.sdk.biz.account_ui.R.id.passwordEditText, EditText::class.java)
val View.passwordToggle: ImageButton
    get() = KaceViewUtils.findViewById(this, com.galnotra.sdk.biz.account_ui.R.id.passwordToggle, ImageButton::class.java)
val View.passwordTipsText: TextView
    get() = KaceViewUtils.findViewById(this, com.galnotra.sdk.biz.account_ui.R.id.passwordTipsText, TextView::class.java)
val View.submitButton: Button
    get() = KaceViewUtils.findViewById(this, com.galnotra.sdk.biz.account_ui.R.id.submitButton, Button::class.java)
