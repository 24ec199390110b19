/*
 * Exposes each view of the update-identify layout as a typed property on Activity and Fragment, so
 * screen code can write modalPanel or submitButton instead of looking views up by hand. Each of
 * the ten view ids gets three getters: a private one on AndroidExtensionsBase, and public inline
 * ones on Activity and Fragment. The public getters cast their receiver to AndroidExtensionsBase
 * and pass it, the R.id value and the expected widget class to findViewByIdCached. The host class
 * must therefore implement AndroidExtensionsBase, or the cast throws ClassCastException on the
 * first property access. Each property read makes its own lookup call; nothing is stored in this
 * file.
 */
package kotlinx.android.synthetic.main.lilith_sdk_update_identify_activity

import android.app.Activity
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.kanyun.kace.AndroidExtensionsBase
import com.galnotra.sdk.base.ui.view.DigitsInput
import com.galnotra.sdk.base.ui.view.TitleBar
import com.galnotra.sdk.biz.account_ui.R

/**
 * Every getter carries the same suppression set, so unchecked-cast and unused-property warnings
 * stay quiet. This private getter calls findViewByIdCached on its receiver and also passes that
 * receiver as the first argument.
 */
@Suppress(
 "RemoveRedundantQualifierName",
 "unused",
 "UNCHECKED_CAST"
)
private val AndroidExtensionsBase.modalPanel: LinearLayout
  get() = findViewByIdCached(this, R.id.modalPanel, LinearLayout::class.java)

@Suppress(
 "RemoveRedundantQualifierName",
 "unused",
 "UNCHECKED_CAST"
)
/**
 * A public inline getter may not call the private extension above, because Kotlin forbids public
 * inline functions from touching non-public declarations. So the lookup is written out again here,
 * and let binds the cast receiver so that it serves as both call target and first argument.
 */
public val Activity.modalPanel: LinearLayout
  inline get() =
      (this as AndroidExtensionsBase).let { it.findViewByIdCached(it, R.id.modalPanel, LinearLayout::class.java) }

@Suppress(
 "RemoveRedundantQualifierName",
 "unused",
 "UNCHECKED_CAST"
)
/**
 * The Fragment itself is cast, not its view or its host activity. The Fragment class must
 * implement AndroidExtensionsBase for this getter to work.
 */
public val Fragment.modalPanel: LinearLayout
  inline get() = (this as AndroidExtensionsBase).let { it.findViewByIdCached(it, R.id.modalPanel, LinearLayout::class.java) }

@Suppress(
 "RemoveRedundantQualifierName",
 "unused",
 "UNCHECKED_CAST"
)
/**
 * The same three-getter pattern repeats for each id below, and only the property name, the id and
 * the class token change. Adding a view means adding all three getters with matching id and class.
 */
private val AndroidExtensionsBase.titleBar: TitleBar
  get() = findViewByIdCached(this, R.id.titleBar, TitleBar::class.java)

@Suppress(
 "RemoveRedundantQualifierName",
 "unused",
 "UNCHECKED_CAST"
)
/**
 * TitleBar comes from the base UI module rather than android.widget; its class token is passed
 * just like a platform widget's.
 */
public val Activity.titleBar: TitleBar
  inline get() =
      (this as AndroidExtensionsBase).let { it.findViewByIdCached(it, R.id.titleBar, TitleBar::class.java) }

@Suppress(
 "RemoveRedundantQualifierName",
 "unused",
 "UNCHECKED_CAST"
)
public val Fragment.titleBar: TitleBar
  inline get() = (this as AndroidExtensionsBase).let { it.findViewByIdCached(it, R.id.titleBar, TitleBar::class.java) }

@Suppress(
 "RemoveRedundantQualifierName",
 "unused",
 "UNCHECKED_CAST"
)
private val AndroidExtensionsBase.sendTipsText: TextView
  get() = findViewByIdCached(this, R.id.sendTipsText, TextView::class.java)

@Suppress(
 "RemoveRedundantQualifierName",
 "unused",
 "UNCHECKED_CAST"
)
/**
 * The result type is set by the class token passed with the id. If the widget type for
 * sendTipsText changes in the layout, change the declared type and the token in all three getters
 * together.
 */
public val Activity.sendTipsText: TextView
  inline get() =
      (this as AndroidExtensionsBase).let { it.findViewByIdCached(it, R.id.sendTipsText, TextView::class.java) }

@Suppress(
 "RemoveRedundantQualifierName",
 "unused",
 "UNCHECKED_CAST"
)
public val Fragment.sendTipsText: TextView
  inline get() = (this as AndroidExtensionsBase).let { it.findViewByIdCached(it, R.id.sendTipsText, TextView::class.java) }

@Suppress(
 "RemoveRedundantQualifierName",
 "unused",
 "UNCHECKED_CAST"
)
private val AndroidExtensionsBase.contactSupport: TextView
  get() = findViewByIdCached(this, R.id.contactSupport, TextView::class.java)

@Suppress(
 "RemoveRedundantQualifierName",
 "unused",
 "UNCHECKED_CAST"
)
public val Activity.contactSupport: TextView
  inline get() =
      (this as AndroidExtensionsBase).let { it.findViewByIdCached(it, R.id.contactSupport, TextView::class.java) }

@Suppress(
 "RemoveRedundantQualifierName",
 "unused",
 "UNCHECKED_CAST"
)
public val Fragment.contactSupport: TextView
  inline get() = (this as AndroidExtensionsBase).let { it.findViewByIdCached(it, R.id.contactSupport, TextView::class.java) }

@Suppress(
 "RemoveRedundantQualifierName",
 "unused",
 "UNCHECKED_CAST"
)
/**
 * nameLabel is typed EditText, so callers get an editable text field. Keep its class token in step
 * with the layout in this getter and the two public ones.
 */
private val AndroidExtensionsBase.nameLabel: EditText
  get() = findViewByIdCached(this, R.id.nameLabel, EditText::class.java)

@Suppress(
 "RemoveRedundantQualifierName",
 "unused",
 "UNCHECKED_CAST"
)
public val Activity.nameLabel: EditText
  inline get() =
      (this as AndroidExtensionsBase).let { it.findViewByIdCached(it, R.id.nameLabel, EditText::class.java) }

@Suppress(
 "RemoveRedundantQualifierName",
 "unused",
 "UNCHECKED_CAST"
)
public val Fragment.nameLabel: EditText
  inline get() = (this as AndroidExtensionsBase).let { it.findViewByIdCached(it, R.id.nameLabel, EditText::class.java) }

@Suppress(
 "RemoveRedundantQualifierName",
 "unused",
 "UNCHECKED_CAST"
)
private val AndroidExtensionsBase.idRow: LinearLayout
  get() = findViewByIdCached(this, R.id.idRow, LinearLayout::class.java)

@Suppress(
 "RemoveRedundantQualifierName",
 "unused",
 "UNCHECKED_CAST"
)
/**
 * idRow is a LinearLayout container. Like every getter here, it looks the view up again on each
 * access instead of storing it.
 */
public val Activity.idRow: LinearLayout
  inline get() =
      (this as AndroidExtensionsBase).let { it.findViewByIdCached(it, R.id.idRow, LinearLayout::class.java) }

@Suppress(
 "RemoveRedundantQualifierName",
 "unused",
 "UNCHECKED_CAST"
)
public val Fragment.idRow: LinearLayout
  inline get() = (this as AndroidExtensionsBase).let { it.findViewByIdCached(it, R.id.idRow, LinearLayout::class.java) }

@Suppress(
 "RemoveRedundantQualifierName",
 "unused",
 "UNCHECKED_CAST"
)
private val AndroidExtensionsBase.idTitle: TextView
  get() = findViewByIdCached(this, R.id.idTitle, TextView::class.java)

@Suppress(
 "RemoveRedundantQualifierName",
 "unused",
 "UNCHECKED_CAST"
)
public val Activity.idTitle: TextView
  inline get() =
      (this as AndroidExtensionsBase).let { it.findViewByIdCached(it, R.id.idTitle, TextView::class.java) }

@Suppress(
 "RemoveRedundantQualifierName",
 "unused",
 "UNCHECKED_CAST"
)
public val Fragment.idTitle: TextView
  inline get() = (this as AndroidExtensionsBase).let { it.findViewByIdCached(it, R.id.idTitle, TextView::class.java) }

@Suppress(
 "RemoveRedundantQualifierName",
 "unused",
 "UNCHECKED_CAST"
)
private val AndroidExtensionsBase.idLabel: TextView
  get() = findViewByIdCached(this, R.id.idLabel, TextView::class.java)

@Suppress(
 "RemoveRedundantQualifierName",
 "unused",
 "UNCHECKED_CAST"
)
/**
 * idLabel is a plain TextView, unlike the editable nameLabel, and uses the same cast-then-lookup
 * path.
 */
public val Activity.idLabel: TextView
  inline get() =
      (this as AndroidExtensionsBase).let { it.findViewByIdCached(it, R.id.idLabel, TextView::class.java) }

@Suppress(
 "RemoveRedundantQualifierName",
 "unused",
 "UNCHECKED_CAST"
)
public val Fragment.idLabel: TextView
  inline get() = (this as AndroidExtensionsBase).let { it.findViewByIdCached(it, R.id.idLabel, TextView::class.java) }

@Suppress(
 "RemoveRedundantQualifierName",
 "unused",
 "UNCHECKED_CAST"
)
private val AndroidExtensionsBase.digitsInput: DigitsInput
  get() = findViewByIdCached(this, R.id.digitsInput, DigitsInput::class.java)

@Suppress(
 "RemoveRedundantQualifierName",
 "unused",
 "UNCHECKED_CAST"
)
/**
 * DigitsInput is a custom view from the base UI module, and findViewByIdCached receives its class
 * the same way as a platform class.
 */
public val Activity.digitsInput: DigitsInput
  inline get() =
      (this as AndroidExtensionsBase).let { it.findViewByIdCached(it, R.id.digitsInput, DigitsInput::class.java) }

@Suppress(
 "RemoveRedundantQualifierName",
 "unused",
 "UNCHECKED_CAST"
)
public val Fragment.digitsInput: DigitsInput
  inline get() = (this as AndroidExtensionsBase).let { it.findViewByIdCached(it, R.id.digitsInput, DigitsInput::class.java) }

@Suppress(
 "RemoveRedundantQualifierName",
 "unused",
 "UNCHECKED_CAST"
)
private val AndroidExtensionsBase.submitButton: Button
  get() = findViewByIdCached(this, R.id.submitButton, Button::class.java)

@Suppress(
 "RemoveRedundantQualifierName",
 "unused",
 "UNCHECKED_CAST"
)
public val Activity.submitButton: Button
  inline get() =
      (this as AndroidExtensionsBase).let { it.findViewByIdCached(it, R.id.submitButton, Button::class.java) }

@Suppress(
 "RemoveRedundantQualifierName",
 "unused",
 "UNCHECKED_CAST"
)
/**
 * submitButton is the last of the ten ids. Its Fragment getter, like the others, depends on the
 * Fragment implementing AndroidExtensionsBase.
 */
public val Fragment.submitButton: Button
  inline get() = (this as AndroidExtensionsBase).let { it.findViewByIdCached(it, R.id.submitButton, Button::class.java) }
