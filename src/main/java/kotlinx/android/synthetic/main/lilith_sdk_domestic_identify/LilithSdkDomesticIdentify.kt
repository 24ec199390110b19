/*
 * Exposes each view of the lilith_sdk_domestic_identify layout as a typed property on Activity and
 * Fragment. Each view gets three accessors. A private inline one on AndroidExtensionsBase resolves
 * the R.id through findViewByIdCached with the expected class. The public Activity and Fragment
 * ones cast the receiver to AndroidExtensionsBase and delegate to it. The host must therefore
 * implement AndroidExtensionsBase, and the file keeps no state of its own.
 */
package kotlinx.android.synthetic.main.lilith_sdk_domestic_identify

import android.app.Activity
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.fragment.app.Fragment

import com.kanyun.kace.AndroidExtensionsBase
import com.galnotra.sdk.base.ui.view.TitleBar
import com.galnotra.sdk.biz.compliance_ui.R

/**
 * Only this private form does the lookup; being inline, its body is copied into the two public
 * getters below, so changing the id or class here changes both.
 */
private inline val AndroidExtensionsBase.modalPanel: LinearLayout
        get() = findViewByIdCached(this, R.id.modalPanel, LinearLayout::class.java)

/**
 * The cast throws ClassCastException for any Activity that does not implement
 * AndroidExtensionsBase; this getter never falls back to Activity.findViewById.
 */
public val Activity.modalPanel: LinearLayout
        get() = (this as AndroidExtensionsBase).modalPanel

/**
 * Fragments follow the same rule: a Fragment not implementing AndroidExtensionsBase makes this
 * getter throw ClassCastException.
 */
public val Fragment.modalPanel: LinearLayout
        get() = (this as AndroidExtensionsBase).modalPanel

private inline val AndroidExtensionsBase.titleBar: TitleBar
        get() = findViewByIdCached(this, R.id.titleBar, TitleBar::class.java)

public val Activity.titleBar: TitleBar
        get() = (this as AndroidExtensionsBase).titleBar

public val Fragment.titleBar: TitleBar
        get() = (this as AndroidExtensionsBase).titleBar

private inline val AndroidExtensionsBase.message: TextView
        get() = findViewByIdCached(this, R.id.message, TextView::class.java)

public val Activity.message: TextView
        get() = (this as AndroidExtensionsBase).message

public val Fragment.message: TextView
        get() = (this as AndroidExtensionsBase).message

private inline val AndroidExtensionsBase.nameEditText: EditText
        get() = findViewByIdCached(this, R.id.nameEditText, EditText::class.java)

public val Activity.nameEditText: EditText
        get() = (this as AndroidExtensionsBase).nameEditText

public val Fragment.nameEditText: EditText
        get() = (this as AndroidExtensionsBase).nameEditText

private inline val AndroidExtensionsBase.idEditText: EditText
        get() = findViewByIdCached(this, R.id.idEditText, EditText::class.java)

public val Activity.idEditText: EditText
        get() = (this as AndroidExtensionsBase).idEditText

public val Fragment.idEditText: EditText
        get() = (this as AndroidExtensionsBase).idEditText

private inline val AndroidExtensionsBase.submitButton: Button
        get() = findViewByIdCached(this, R.id.submitButton, Button::class.java)

public val Activity.submitButton: Button
        get() = (this as AndroidExtensionsBase).submitButton

public val Fragment.submitButton: Button
        get() = (this as AndroidExtensionsBase).submitButton

private inline val AndroidExtensionsBase.footerActions: ConstraintLayout
        get() = findViewByIdCached(this, R.id.footerActions, ConstraintLayout::class.java)

public val Activity.footerActions: ConstraintLayout
        get() = (this as AndroidExtensionsBase).footerActions

public val Fragment.footerActions: ConstraintLayout
        get() = (this as AndroidExtensionsBase).footerActions

/**
 * Guideline is a ConstraintLayout helper used only for positioning, so this accessor yields a
 * layout anchor rather than an interactive widget.
 */
private inline val AndroidExtensionsBase.split: Guideline
        get() = findViewByIdCached(this, R.id.split, Guideline::class.java)

public val Activity.split: Guideline
        get() = (this as AndroidExtensionsBase).split

public val Fragment.split: Guideline
        get() = (this as AndroidExtensionsBase).split

private inline val AndroidExtensionsBase.contactSupportButton: Button
        get() = findViewByIdCached(this, R.id.contactSupportButton, Button::class.java)

public val Activity.contactSupportButton: Button
        get() = (this as AndroidExtensionsBase).contactSupportButton

public val Fragment.contactSupportButton: Button
        get() = (this as AndroidExtensionsBase).contactSupportButton

/**
 * Typed as TextView rather than Button, unlike contactSupportButton, so callers get only TextView
 * members; changing this view's type means changing the class here and in the View-based accessor
 * too.
 */
private inline val AndroidExtensionsBase.switchAccountButton: TextView
        get() = findViewByIdCached(this, R.id.switchAccountButton, TextView::class.java)

public val Activity.switchAccountButton: TextView
        get() = (this as AndroidExtensionsBase).switchAccountButton

public val Fragment.switchAccountButton: TextView
        get() = (this as AndroidExtensionsBase).switchAccountButton
