/*
 * Gives any View the same layout ids as typed properties, each getter resolving the id against the
 * receiver view through KaceViewUtils.findViewById with the expected class. No cast or base
 * interface is involved, so these work on any View, not just an AndroidExtensionsBase host.
 */
package kotlinx.android.synthetic.main.lilith_sdk_domestic_identify.view

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline

import com.kanyun.kace.KaceViewUtils
import com.galnotra.sdk.base.ui.view.TitleBar
import com.galnotra.sdk.biz.compliance_ui.R

public val View.modalPanel: LinearLayout
    get() = KaceViewUtils.findViewById(this, R.id.modalPanel, LinearLayout::class.java)

public val View.titleBar: TitleBar
    get() = KaceViewUtils.findViewById(this, R.id.titleBar, TitleBar::class.java)

public val View.message: TextView
    get() = KaceViewUtils.findViewById(this, R.id.message, TextView::class.java)

public val View.nameEditText: EditText
    get() = KaceViewUtils.findViewById(this, R.id.nameEditText, EditText::class.java)

public val View.idEditText: EditText
    get() = KaceViewUtils.findViewById(this, R.id.idEditText, EditText::class.java)

public val View.submitButton: Button
    get() = KaceViewUtils.findViewById(this, R.id.submitButton, Button::class.java)

public val View.footerActions: ConstraintLayout
    get() = KaceViewUtils.findViewById(this, R.id.footerActions, ConstraintLayout::class.java)

/**
 * As in the Activity accessors, the value is a ConstraintLayout positioning helper, not a control.
 */
public val View.split: Guideline
    get() = KaceViewUtils.findViewById(this, R.id.split, Guideline::class.java)

public val View.contactSupportButton: Button
    get() = KaceViewUtils.findViewById(this, R.id.contactSupportButton, Button::class.java)

/**
 * Returns TextView, matching the Activity and Fragment accessors for the same id, so both lookup
 * paths agree on the type callers receive.
 */
public val View.switchAccountButton: TextView
    get() = KaceViewUtils.findViewById(this, R.id.switchAccountButton, TextView::class.java)
