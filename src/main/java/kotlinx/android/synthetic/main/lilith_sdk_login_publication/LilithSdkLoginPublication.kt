/*
 * Exposes the views of the publication login screen as typed properties on Activity and Fragment:
 * the panels, the phone and verification code inputs, the agreement row and the submit button.
 * Every public getter casts its receiver to AndroidExtensionsBase and calls a private helper. The
 * helper hands findViewByIdCached the receiver, an R.id and the expected class. The Activity and
 * Fragment forms of a name share one helper, so both resolve the same ID to the same type. The
 * receiver must implement AndroidExtensionsBase, or the cast throws ClassCastException.
 */
package kotlinx.android.synthetic.main.lilith_sdk_login_publication

import android.app.Activity
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment

import com.kanyun.kace.AndroidExtensionsBase
import com.galnotra.sdk.biz.account_ui.R

public val Activity.contentPanel: LinearLayout
    get() = (this as AndroidExtensionsBase).contentPanel()

/**
 * The helper comes after its Activity getter, which is fine because the order of top-level
 * declarations does not matter in Kotlin.
 */
private fun AndroidExtensionsBase.contentPanel(): LinearLayout = findViewByIdCached(this, R.id.contentPanel, LinearLayout::class.java)

public val Fragment.contentPanel: LinearLayout
    get() = (this as AndroidExtensionsBase).contentPanel()

/**
 * llAbroad and llDomestic are two separate lookups, so nothing here chooses between them or keeps
 * them in step.
 */
private fun AndroidExtensionsBase.llAbroad(): LinearLayout = findViewByIdCached(this, R.id.llAbroad, LinearLayout::class.java)

public val Activity.llAbroad: LinearLayout
    get() = (this as AndroidExtensionsBase).llAbroad()

private fun AndroidExtensionsBase.llDomestic(): LinearLayout = findViewByIdCached(this, R.id.llDomestic, LinearLayout::class.java)

public val Activity.llDomestic: LinearLayout
    get() = (this as AndroidExtensionsBase).llDomestic()

/**
 * The class argument and the return type must both match the view type in the layout. If the
 * layout changes this view to another type, change both here.
 */
private fun AndroidExtensionsBase.phoneInputLayout(): ConstraintLayout = findViewByIdCached(this, R.id.phoneInputLayout, ConstraintLayout::class.java)

public val Activity.phoneInputLayout: ConstraintLayout
    get() = (this as AndroidExtensionsBase).phoneInputLayout()

private fun AndroidExtensionsBase.phoneEditText(): EditText = findViewByIdCached(this, R.id.phoneEditText, EditText::class.java)

public val Activity.phoneEditText: EditText
    get() = (this as AndroidExtensionsBase).phoneEditText()

/**
 * Typed as ImageView, so callers get only ImageView members without a further cast.
 */
private fun AndroidExtensionsBase.phoneClearButton(): ImageView = findViewByIdCached(this, R.id.phoneClearButton, ImageView::class.java)

public val Activity.phoneClearButton: ImageView
    get() = (this as AndroidExtensionsBase).phoneClearButton()

private fun AndroidExtensionsBase.verifyCodeEditText(): EditText = findViewByIdCached(this, R.id.verifyCodeEditText, EditText::class.java)

public val Activity.verifyCodeEditText: EditText
    get() = (this as AndroidExtensionsBase).verifyCodeEditText()

private fun AndroidExtensionsBase.llAgreement(): LinearLayout = findViewByIdCached(this, R.id.llAgreement, LinearLayout::class.java)

public val Activity.llAgreement: LinearLayout
    get() = (this as AndroidExtensionsBase).llAgreement()

/**
 * Typed as CheckBox, so callers can read isChecked directly from the property.
 */
private fun AndroidExtensionsBase.agreementCheckBox(): CheckBox = findViewByIdCached(this, R.id.agreementCheckBox, CheckBox::class.java)

public val Activity.agreementCheckBox: CheckBox
    get() = (this as AndroidExtensionsBase).agreementCheckBox()

private fun AndroidExtensionsBase.agreementText(): TextView = findViewByIdCached(this, R.id.agreementText, TextView::class.java)

public val Activity.agreementText: TextView
    get() = (this as AndroidExtensionsBase).agreementText()

/**
 * The Button class argument fixes the type handed back to both getters of this name.
 */
private fun AndroidExtensionsBase.submitCodeButton(): Button = findViewByIdCached(this, R.id.submitCodeButton, Button::class.java)

public val Activity.submitCodeButton: Button
    get() = (this as AndroidExtensionsBase).submitCodeButton()

/**
 * Starting here, the Fragment getters reuse the helpers above, so the Activity and Fragment reads
 * of one name always resolve the same ID and class.
 */
public val Fragment.llAbroad: LinearLayout
    get() = (this as AndroidExtensionsBase).llAbroad()

public val Fragment.llDomestic: LinearLayout
    get() = (this as AndroidExtensionsBase).llDomestic()

public val Fragment.phoneInputLayout: ConstraintLayout
    get() = (this as AndroidExtensionsBase).phoneInputLayout()

public val Fragment.phoneEditText: EditText
    get() = (this as AndroidExtensionsBase).phoneEditText()

public val Fragment.phoneClearButton: ImageView
    get() = (this as AndroidExtensionsBase).phoneClearButton()

public val Fragment.verifyCodeEditText: EditText
    get() = (this as AndroidExtensionsBase).verifyCodeEditText()

public val Fragment.llAgreement: LinearLayout
    get() = (this as AndroidExtensionsBase).llAgreement()

public val Fragment.agreementCheckBox: CheckBox
    get() = (this as AndroidExtensionsBase).agreementCheckBox()

public val Fragment.agreementText: TextView
    get() = (this as AndroidExtensionsBase).agreementText()

public val Fragment.submitCodeButton: Button
    get() = (this as AndroidExtensionsBase).submitCodeButton()
