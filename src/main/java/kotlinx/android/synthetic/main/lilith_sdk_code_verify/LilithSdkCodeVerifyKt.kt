/*
 * Gives an Activity or a Fragment typed access to the six views of the code-verification layout.
 * Each view is found by its id in the account UI module's R class. Every public property casts its
 * receiver to AndroidExtensionsBase and hands off to a private inline getter. That getter calls
 * findViewByIdCached with the id and the expected view class. So the receiver must implement
 * AndroidExtensionsBase, or the cast throws ClassCastException on the first read.
 */
package kotlinx.android.synthetic.main.lilith_sdk_code_verify

import android.app.Activity
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.kanyun.kace.AndroidExtensionsBase
import com.galnotra.sdk.base.ui.view.DigitsInput
import com.galnotra.sdk.base.ui.view.TitleBar
import com.galnotra.sdk.biz.account_ui.R

/**
 * The Activity and Fragment getters below both use this getter. Because it is inline, its body is
 * copied into each caller, so both receiver kinds go through the same findViewByIdCached call.
 */
private inline val AndroidExtensionsBase.modalPanel: LinearLayout
    get() = findViewByIdCached(this, R.id.modalPanel, LinearLayout::class.java)

public val Activity.modalPanel: LinearLayout
    get() = (this as AndroidExtensionsBase).modalPanel

public val Fragment.modalPanel: LinearLayout
    get() = (this as AndroidExtensionsBase).modalPanel

private inline val AndroidExtensionsBase.titleBar: TitleBar
    get() = findViewByIdCached(this, R.id.titleBar, TitleBar::class.java)

public val Activity.titleBar: TitleBar
    get() = (this as AndroidExtensionsBase).titleBar

public val Fragment.titleBar: TitleBar
    get() = (this as AndroidExtensionsBase).titleBar

private inline val AndroidExtensionsBase.messageText: TextView
    get() = findViewByIdCached(this, R.id.messageText, TextView::class.java)

public val Activity.messageText: TextView
    get() = (this as AndroidExtensionsBase).messageText

public val Fragment.messageText: TextView
    get() = (this as AndroidExtensionsBase).messageText

/**
 * DigitsInput and TitleBar come from the SDK's base UI package, not the platform widgets. The
 * class passed here must be the one the layout actually holds.
 */
private inline val AndroidExtensionsBase.digitsInput: DigitsInput
    get() = findViewByIdCached(this, R.id.digitsInput, DigitsInput::class.java)

public val Activity.digitsInput: DigitsInput
    get() = (this as AndroidExtensionsBase).digitsInput

public val Fragment.digitsInput: DigitsInput
    get() = (this as AndroidExtensionsBase).digitsInput

private inline val AndroidExtensionsBase.helpButton: ImageButton
    get() = findViewByIdCached(this, R.id.helpButton, ImageButton::class.java)

public val Activity.helpButton: ImageButton
    get() = (this as AndroidExtensionsBase).helpButton

public val Fragment.helpButton: ImageButton
    get() = (this as AndroidExtensionsBase).helpButton

private inline val AndroidExtensionsBase.resendButton: Button
    get() = findViewByIdCached(this, R.id.resendButton, Button::class.java)

public val Activity.resendButton: Button
    get() = (this as AndroidExtensionsBase).resendButton

public val Fragment.resendButton: Button
    get() = (this as AndroidExtensionsBase).resendButton
