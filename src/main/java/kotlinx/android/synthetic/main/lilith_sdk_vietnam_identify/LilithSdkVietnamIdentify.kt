/*
 * Gives Activity and Fragment typed extension properties for the views of one screen, each looked
 * up by its R.id. Every view has a private inline getter on AndroidExtensionsBase that passes the
 * receiver, the view's id and its expected class to findViewByIdCached. Each view also has two
 * public getters, one on Activity and one on Fragment, that cast the receiver to
 * AndroidExtensionsBase and delegate to that getter. These declarations keep no state, so every
 * read of a property goes through findViewByIdCached.
 */
package kotlinx.android.synthetic.main.lilith_sdk_vietnam_identify

import android.app.Activity
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.kanyun.kace.AndroidExtensionsBase
import com.galnotra.sdk.R

/**
 * Because it is private and inline, this getter's body is copied into the two public getters
 * below. The class argument must match the view type declared in the layout, or the lookup cannot
 * return the ImageButton this property promises. The same pattern repeats for every view that
 * follows.
 */
private inline val AndroidExtensionsBase.rnBack: ImageButton
  get() = findViewByIdCached(this, R.id.rnBack, ImageButton::class.java)

/**
 * The unchecked cast is a precondition: the Activity must implement AndroidExtensionsBase. If it
 * does not, reading this property throws ClassCastException before any lookup runs. The same holds
 * for every Activity getter in this file.
 */
public val Activity.rnBack: ImageButton
  get() = (this as AndroidExtensionsBase).rnBack

/**
 * The Fragment variant has the same rule: a Fragment that does not implement AndroidExtensionsBase
 * makes this cast throw ClassCastException. Activity and Fragment share the single inline lookup
 * above, so a change to the id or the type only has to be made there.
 */
public val Fragment.rnBack: ImageButton
  get() = (this as AndroidExtensionsBase).rnBack

private inline val AndroidExtensionsBase.rnTitle: TextView
  get() = findViewByIdCached(this, R.id.rnTitle, TextView::class.java)

public val Activity.rnTitle: TextView
  get() = (this as AndroidExtensionsBase).rnTitle

public val Fragment.rnTitle: TextView
  get() = (this as AndroidExtensionsBase).rnTitle

private inline val AndroidExtensionsBase.nameEditText: EditText
  get() = findViewByIdCached(this, R.id.nameEditText, EditText::class.java)

public val Activity.nameEditText: EditText
  get() = (this as AndroidExtensionsBase).nameEditText

public val Fragment.nameEditText: EditText
  get() = (this as AndroidExtensionsBase).nameEditText

private inline val AndroidExtensionsBase.nameClear: ImageButton
  get() = findViewByIdCached(this, R.id.nameClear, ImageButton::class.java)

public val Activity.nameClear: ImageButton
  get() = (this as AndroidExtensionsBase).nameClear

public val Fragment.nameClear: ImageButton
  get() = (this as AndroidExtensionsBase).nameClear

/**
 * This view is returned as a Spinner, so callers read and set its selection through the Spinner
 * API, not as typed text.
 */
private inline val AndroidExtensionsBase.sex: Spinner
  get() = findViewByIdCached(this, R.id.sex, Spinner::class.java)

public val Activity.sex: Spinner
  get() = (this as AndroidExtensionsBase).sex

public val Fragment.sex: Spinner
  get() = (this as AndroidExtensionsBase).sex

/**
 * Despite its name, this property is declared as TextView, not EditText. Callers get only the
 * TextView API, and changing the class here must be matched by the view type in the layout.
 */
private inline val AndroidExtensionsBase.birthdayEditText: TextView
  get() = findViewByIdCached(this, R.id.birthdayEditText, TextView::class.java)

public val Activity.birthdayEditText: TextView
  get() = (this as AndroidExtensionsBase).birthdayEditText

public val Fragment.birthdayEditText: TextView
  get() = (this as AndroidExtensionsBase).birthdayEditText

private inline val AndroidExtensionsBase.idEditText: EditText
  get() = findViewByIdCached(this, R.id.idEditText, EditText::class.java)

public val Activity.idEditText: EditText
  get() = (this as AndroidExtensionsBase).idEditText

public val Fragment.idEditText: EditText
  get() = (this as AndroidExtensionsBase).idEditText

private inline val AndroidExtensionsBase.idClear: ImageButton
  get() = findViewByIdCached(this, R.id.idClear, ImageButton::class.java)

public val Activity.idClear: ImageButton
  get() = (this as AndroidExtensionsBase).idClear

public val Fragment.idClear: ImageButton
  get() = (this as AndroidExtensionsBase).idClear

/**
 * This tips view is a plain TextView, like emailTips, and has no paired clear button.
 */
private inline val AndroidExtensionsBase.idTips: TextView
  get() = findViewByIdCached(this, R.id.idTips, TextView::class.java)

public val Activity.idTips: TextView
  get() = (this as AndroidExtensionsBase).idTips

public val Fragment.idTips: TextView
  get() = (this as AndroidExtensionsBase).idTips

private inline val AndroidExtensionsBase.idPlaceEditText: EditText
  get() = findViewByIdCached(this, R.id.idPlaceEditText, EditText::class.java)

public val Activity.idPlaceEditText: EditText
  get() = (this as AndroidExtensionsBase).idPlaceEditText

public val Fragment.idPlaceEditText: EditText
  get() = (this as AndroidExtensionsBase).idPlaceEditText

private inline val AndroidExtensionsBase.idPlaceClear: ImageButton
  get() = findViewByIdCached(this, R.id.idPlaceClear, ImageButton::class.java)

public val Activity.idPlaceClear: ImageButton
  get() = (this as AndroidExtensionsBase).idPlaceClear

public val Fragment.idPlaceClear: ImageButton
  get() = (this as AndroidExtensionsBase).idPlaceClear

/**
 * Like birthdayEditText, this property is typed as TextView, not EditText. Code that needs
 * EditText methods would have to change this declaration and the layout together.
 */
private inline val AndroidExtensionsBase.idCreateEditText: TextView
  get() = findViewByIdCached(this, R.id.idCreateEditText, TextView::class.java)

public val Activity.idCreateEditText: TextView
  get() = (this as AndroidExtensionsBase).idCreateEditText

public val Fragment.idCreateEditText: TextView
  get() = (this as AndroidExtensionsBase).idCreateEditText

/**
 * This view is exposed as a LinearLayout, not as an input field. Callers get the container itself;
 * emailEditText, emailClear and emailTips are reached through their own properties.
 */
private inline val AndroidExtensionsBase.emailLayout: LinearLayout
  get() = findViewByIdCached(this, R.id.emailLayout, LinearLayout::class.java)

public val Activity.emailLayout: LinearLayout
  get() = (this as AndroidExtensionsBase).emailLayout

public val Fragment.emailLayout: LinearLayout
  get() = (this as AndroidExtensionsBase).emailLayout

private inline val AndroidExtensionsBase.emailEditText: EditText
  get() = findViewByIdCached(this, R.id.emailEditText, EditText::class.java)

public val Activity.emailEditText: EditText
  get() = (this as AndroidExtensionsBase).emailEditText

public val Fragment.emailEditText: EditText
  get() = (this as AndroidExtensionsBase).emailEditText

private inline val AndroidExtensionsBase.emailClear: ImageButton
  get() = findViewByIdCached(this, R.id.emailClear, ImageButton::class.java)

public val Activity.emailClear: ImageButton
  get() = (this as AndroidExtensionsBase).emailClear

public val Fragment.emailClear: ImageButton
  get() = (this as AndroidExtensionsBase).emailClear

private inline val AndroidExtensionsBase.emailTips: TextView
  get() = findViewByIdCached(this, R.id.emailTips, TextView::class.java)

public val Activity.emailTips: TextView
  get() = (this as AndroidExtensionsBase).emailTips

public val Fragment.emailTips: TextView
  get() = (this as AndroidExtensionsBase).emailTips

/**
 * Like emailLayout, this is a LinearLayout container, typed separately from phoneEditText and
 * phoneClear.
 */
private inline val AndroidExtensionsBase.phoneLayout: LinearLayout
  get() = findViewByIdCached(this, R.id.phoneLayout, LinearLayout::class.java)

public val Activity.phoneLayout: LinearLayout
  get() = (this as AndroidExtensionsBase).phoneLayout

public val Fragment.phoneLayout: LinearLayout
  get() = (this as AndroidExtensionsBase).phoneLayout

private inline val AndroidExtensionsBase.phoneEditText: EditText
  get() = findViewByIdCached(this, R.id.phoneEditText, EditText::class.java)

public val Activity.phoneEditText: EditText
  get() = (this as AndroidExtensionsBase).phoneEditText

public val Fragment.phoneEditText: EditText
  get() = (this as AndroidExtensionsBase).phoneEditText

private inline val AndroidExtensionsBase.phoneClear: ImageButton
  get() = findViewByIdCached(this, R.id.phoneClear, ImageButton::class.java)

public val Activity.phoneClear: ImageButton
  get() = (this as AndroidExtensionsBase).phoneClear

public val Fragment.phoneClear: ImageButton
  get() = (this as AndroidExtensionsBase).phoneClear

/**
 * This is the only property in the file typed as Button; it uses the same cast-and-lookup path as
 * every other view.
 */
private inline val AndroidExtensionsBase.submitButton: Button
  get() = findViewByIdCached(this, R.id.submitButton, Button::class.java)

public val Activity.submitButton: Button
  get() = (this as AndroidExtensionsBase).submitButton

public val Fragment.submitButton: Button
  get() = (this as AndroidExtensionsBase).submitButton
