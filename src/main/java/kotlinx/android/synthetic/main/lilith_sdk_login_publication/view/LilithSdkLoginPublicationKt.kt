/*
 * Exposes the login publication layout's child views as extension properties on any View, so code
 * holding an inflated root can reach each child by name. Each getter is inline and passes the
 * receiver, an R.id value and the expected widget class to KaceViewUtils.findViewById. A lookup
 * therefore runs on every read, and nothing is stored here. The receiver should be a view whose
 * hierarchy holds these ids, and no order of calls is needed.
 */
package kotlinx.android.synthetic.main.lilith_sdk_login_publication.view

import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.kanyun.kace.KaceViewUtils
import com.galnotra.sdk.biz.account_ui.R

public inline val View.contentPanel: LinearLayout
  get() = KaceViewUtils.findViewById(this, R.id.contentPanel, LinearLayout::class.java)

public inline val View.llAbroad: LinearLayout
  get() = KaceViewUtils.findViewById(this, R.id.llAbroad, LinearLayout::class.java)

public inline val View.llDomestic: LinearLayout
  get() = KaceViewUtils.findViewById(this, R.id.llDomestic, LinearLayout::class.java)

public inline val View.phoneInputLayout: ConstraintLayout
  get() = KaceViewUtils.findViewById(this, R.id.phoneInputLayout, ConstraintLayout::class.java)

public inline val View.phoneEditText: EditText
  get() = KaceViewUtils.findViewById(this, R.id.phoneEditText, EditText::class.java)

/**
 * The id here is phoneClearButton, unlike the clearButton id that the phone input layout's getters
 * use for their ImageView.
 */
public inline val View.phoneClearButton: ImageView
  get() = KaceViewUtils.findViewById(this, R.id.phoneClearButton, ImageView::class.java)

public inline val View.verifyCodeEditText: EditText
  get() = KaceViewUtils.findViewById(this, R.id.verifyCodeEditText, EditText::class.java)

public inline val View.llAgreement: LinearLayout
  get() = KaceViewUtils.findViewById(this, R.id.llAgreement, LinearLayout::class.java)

public inline val View.agreementCheckBox: CheckBox
  get() = KaceViewUtils.findViewById(this, R.id.agreementCheckBox, CheckBox::class.java)

public inline val View.agreementText: TextView
  get() = KaceViewUtils.findViewById(this, R.id.agreementText, TextView::class.java)

public inline val View.submitCodeButton: Button
  get() = KaceViewUtils.findViewById(this, R.id.submitCodeButton, Button::class.java)
