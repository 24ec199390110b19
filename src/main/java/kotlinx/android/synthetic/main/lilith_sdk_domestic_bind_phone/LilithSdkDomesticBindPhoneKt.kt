/*
 * Gives an Activity or a Fragment typed access to the four views of the domestic phone-binding
 * layout: panel, title bar, description text and submit button. As with the code-verification
 * accessors, each public getter casts its receiver to AndroidExtensionsBase. It then delegates to
 * a private inline getter, which calls findViewByIdCached with the id and class from the account
 * UI module's R.
 */
package kotlinx.android.synthetic.main.lilith_sdk_domestic_bind_phone

import android.app.Activity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.kanyun.kace.AndroidExtensionsBase
import com.galnotra.sdk.base.ui.view.TitleBar
import com.galnotra.sdk.biz.account_ui.R

/**
 * modalPanel and titleBar have the same names as the code-verification accessors. Only the package
 * keeps them apart, so a file that imports both sets by name gets an ambiguity error.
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

private inline val AndroidExtensionsBase.descriptionText: TextView
    get() = findViewByIdCached(this, R.id.descriptionText, TextView::class.java)

public val Activity.descriptionText: TextView
    get() = (this as AndroidExtensionsBase).descriptionText

public val Fragment.descriptionText: TextView
    get() = (this as AndroidExtensionsBase).descriptionText

private inline val AndroidExtensionsBase.submitButton: Button
    get() = findViewByIdCached(this, R.id.submitButton, Button::class.java)

public val Activity.submitButton: Button
    get() = (this as AndroidExtensionsBase).submitButton

public val Fragment.submitButton: Button
    get() = (this as AndroidExtensionsBase).submitButton
