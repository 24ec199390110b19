/*
 * Exposes the phone-binding layout's four views on any View. Each read calls
 * KaceViewUtils.findViewById on the receiver with the view's id and class. Unlike the Activity and
 * Fragment forms, there is no AndroidExtensionsBase cast.
 */
package kotlinx.android.synthetic.main.lilith_sdk_domestic_bind_phone.view

import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.kanyun.kace.KaceViewUtils
import com.galnotra.sdk.base.ui.view.TitleBar
import com.galnotra.sdk.biz.account_ui.R

public val View.modalPanel: LinearLayout
    get() = KaceViewUtils.findViewById(this, R.id.modalPanel, LinearLayout::class.java)

public val View.titleBar: TitleBar
    get() = KaceViewUtils.findViewById(this, R.id.titleBar, TitleBar::class.java)

public val View.descriptionText: TextView
    get() = KaceViewUtils.findViewById(this, R.id.descriptionText, TextView::class.java)

public val View.submitButton: Button
    get() = KaceViewUtils.findViewById(this, R.id.submitButton, Button::class.java)
