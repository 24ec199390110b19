/*
 * Offers the same ten view properties on any View, for code that holds a view from this layout
 * rather than its Activity or Fragment. Each getter passes the receiver view, the R.id value and
 * the expected class to KaceViewUtils.findViewById. The receiver is not cast, so these getters do
 * not depend on the host implementing AndroidExtensionsBase. The property names match those in the
 * parent package, so the import decides which variant a call binds to.
 */
package kotlinx.android.synthetic.main.lilith_sdk_update_identify_activity.view

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.kanyun.kace.KaceViewUtils
import com.galnotra.sdk.base.ui.view.DigitsInput
import com.galnotra.sdk.base.ui.view.TitleBar
import com.galnotra.sdk.biz.account_ui.R

@Suppress(
 "RemoveRedundantQualifierName",
 "unused",
 "UNCHECKED_CAST"
)
/**
 * Unlike the Activity and Fragment variants, there is no findViewByIdCached call here. Every
 * property read is a new KaceViewUtils.findViewById call rooted at the receiver view.
 */
public val View.modalPanel: LinearLayout
  inline get() =
      KaceViewUtils.findViewById(this, R.id.modalPanel, LinearLayout::class.java)

@Suppress(
 "RemoveRedundantQualifierName",
 "unused",
 "UNCHECKED_CAST"
)
public val View.titleBar: TitleBar
  inline get() =
      KaceViewUtils.findViewById(this, R.id.titleBar, TitleBar::class.java)

@Suppress(
 "RemoveRedundantQualifierName",
 "unused",
 "UNCHECKED_CAST"
)
public val View.sendTipsText: TextView
  inline get() =
      KaceViewUtils.findViewById(this, R.id.sendTipsText, TextView::class.java)

@Suppress(
 "RemoveRedundantQualifierName",
 "unused",
 "UNCHECKED_CAST"
)
public val View.contactSupport: TextView
  inline get() =
      KaceViewUtils.findViewById(this, R.id.contactSupport, TextView::class.java)

@Suppress(
 "RemoveRedundantQualifierName",
 "unused",
 "UNCHECKED_CAST"
)
public val View.nameLabel: EditText
  inline get() =
      KaceViewUtils.findViewById(this, R.id.nameLabel, EditText::class.java)

@Suppress(
 "RemoveRedundantQualifierName",
 "unused",
 "UNCHECKED_CAST"
)
public val View.idRow: LinearLayout
  inline get() =
      KaceViewUtils.findViewById(this, R.id.idRow, LinearLayout::class.java)

@Suppress(
 "RemoveRedundantQualifierName",
 "unused",
 "UNCHECKED_CAST"
)
public val View.idTitle: TextView
  inline get() =
      KaceViewUtils.findViewById(this, R.id.idTitle, TextView::class.java)

@Suppress(
 "RemoveRedundantQualifierName",
 "unused",
 "UNCHECKED_CAST"
)
public val View.idLabel: TextView
  inline get() =
      KaceViewUtils.findViewById(this, R.id.idLabel, TextView::class.java)

@Suppress(
 "RemoveRedundantQualifierName",
 "unused",
 "UNCHECKED_CAST"
)
public val View.digitsInput: DigitsInput
  inline get() =
      KaceViewUtils.findViewById(this, R.id.digitsInput, DigitsInput::class.java)

@Suppress(
 "RemoveRedundantQualifierName",
 "unused",
 "UNCHECKED_CAST"
)
/**
 * submitButton closes the list. Keeping these ids and class tokens in step with the parent package
 * gives both import styles the same properties and types.
 */
public val View.submitButton: Button
  inline get() =
      KaceViewUtils.findViewById(this, R.id.submitButton, Button::class.java)
