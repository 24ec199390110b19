/*
 * Exposes the widgets of an identity form layout as extension properties on View, so code holding
 * the inflated root can reach the name, sex, birthday, ID, email and phone fields by name. Each
 * getter passes its receiver, an id from the generated R class and the expected widget class to
 * KaceViewUtils.findViewById. The receiver must therefore be a view whose hierarchy holds that id.
 * No state is kept here, and every property access repeats the lookup.
 */
package kotlinx.android.synthetic.main.lilith_sdk_vietnam_identify.view

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import com.kanyun.kace.KaceViewUtils
import com.galnotra.sdk.R

public val View.rnBack: ImageButton
    get() = KaceViewUtils.findViewById(this, R.id.rnBack, ImageButton::class.java)

public val View.rnTitle: TextView
    get() = KaceViewUtils.findViewById(this, R.id.rnTitle, TextView::class.java)

public val View.nameEditText: EditText
    get() = KaceViewUtils.findViewById(this, R.id.nameEditText, EditText::class.java)

public val View.nameClear: ImageButton
    get() = KaceViewUtils.findViewById(this, R.id.nameClear, ImageButton::class.java)

/**
 * Typed as a Spinner, so the value is read as a selection rather than as typed text.
 */
public val View.sex: Spinner
    get() = KaceViewUtils.findViewById(this, R.id.sex, Spinner::class.java)

/**
 * Declared as a TextView rather than an EditText, so callers see only TextView members;
 * idCreateEditText is typed the same way.
 */
public val View.birthdayEditText: TextView
    get() = KaceViewUtils.findViewById(this, R.id.birthdayEditText, TextView::class.java)

public val View.idEditText: EditText
    get() = KaceViewUtils.findViewById(this, R.id.idEditText, EditText::class.java)

public val View.idClear: ImageButton
    get() = KaceViewUtils.findViewById(this, R.id.idClear, ImageButton::class.java)

public val View.idTips: TextView
    get() = KaceViewUtils.findViewById(this, R.id.idTips, TextView::class.java)

public val View.idPlaceEditText: EditText
    get() = KaceViewUtils.findViewById(this, R.id.idPlaceEditText, EditText::class.java)

public val View.idPlaceClear: ImageButton
    get() = KaceViewUtils.findViewById(this, R.id.idPlaceClear, ImageButton::class.java)

public val View.idCreateEditText: TextView
    get() = KaceViewUtils.findViewById(this, R.id.idCreateEditText, TextView::class.java)

/**
 * Returns the LinearLayout container, not the input; the email input itself is reached through
 * emailEditText.
 */
public val View.emailLayout: LinearLayout
    get() = KaceViewUtils.findViewById(this, R.id.emailLayout, LinearLayout::class.java)

public val View.emailEditText: EditText
    get() = KaceViewUtils.findViewById(this, R.id.emailEditText, EditText::class.java)

public val View.emailClear: ImageButton
    get() = KaceViewUtils.findViewById(this, R.id.emailClear, ImageButton::class.java)

public val View.emailTips: TextView
    get() = KaceViewUtils.findViewById(this, R.id.emailTips, TextView::class.java)

/**
 * Like emailLayout, this gives the container, while phoneEditText gives the input inside it.
 */
public val View.phoneLayout: LinearLayout
    get() = KaceViewUtils.findViewById(this, R.id.phoneLayout, LinearLayout::class.java)

public val View.phoneEditText: EditText
    get() = KaceViewUtils.findViewById(this, R.id.phoneEditText, EditText::class.java)

public val View.phoneClear: ImageButton
    get() = KaceViewUtils.findViewById(this, R.id.phoneClear, ImageButton::class.java)

public val View.submitButton: Button
    get() = KaceViewUtils.findViewById(this, R.id.submitButton, Button::class.java)
