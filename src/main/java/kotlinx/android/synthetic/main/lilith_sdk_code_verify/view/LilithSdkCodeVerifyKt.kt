/*
 * Offers the same six code-verification views as properties on any View, for code that holds the
 * inflated layout root rather than an Activity or Fragment. Each read calls
 * KaceViewUtils.findViewById on that receiver with the view's id and class. No
 * AndroidExtensionsBase cast is involved.
 */
package kotlinx.android.synthetic.main.lilith_sdk_code_verify.view

import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import com.kanyun.kace.KaceViewUtils
import com.galnotra.sdk.base.ui.view.DigitsInput
import com.galnotra.sdk.base.ui.view.TitleBar
import com.galnotra.sdk.biz.account_ui.R

public val View.modalPanel: LinearLayout
    get() = KaceViewUtils.findViewById(this, R.id.modalPanel, LinearLayout::class.java)

public val View.titleBar: TitleBar
    get() = KaceViewUtils.findViewById(this, R.id.titleBar, TitleBar::class.java)

public val View.messageText: TextView
    get() = KaceViewUtils.findViewById(this, R.id.messageText, TextView::class.java)

public val View.digitsInput: DigitsInput
    get() = KaceViewUtils.findViewById(this, R.id.digitsInput, DigitsInput::class.java)

public val View.helpButton: ImageButton
    get() = KaceViewUtils.findViewById(this, R.id.helpButton, ImageButton::class.java)

public val View.resendButton: Button
    get() = KaceViewUtils.findViewById(this, R.id.resendButton, Button::class.java)
