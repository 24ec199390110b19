/*
 * Offers the same six view names as the Activity and Fragment accessors of this layout, but on any
 * View. Each getter calls KaceViewUtils.findViewById with its receiver, an id and a class and
 * keeps no state, so repeated reads repeat the lookup.
 */
package kotlinx.android.synthetic.main.lilith_sdk_bind_crypto_phone.view

import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import com.galnotra.sdk.base.ui.view.TitleBar
import com.galnotra.sdk.biz.account_ui.R

public val View.modalPanel: LinearLayout
    get() = com.kanyun.kace.KaceViewUtils.findViewById(this, R.id.modalPanel, android.widget.LinearLayout::class.java)

public val View.titleBar: TitleBar
    get() = com.kanyun.kace.KaceViewUtils.findViewById(this, R.id.titleBar, com.galnotra.sdk.base.ui.view.TitleBar::class.java)

public val View.descriptionText: TextView
    get() = com.kanyun.kace.KaceViewUtils.findViewById(this, R.id.descriptionText, android.widget.TextView::class.java)

public val View.phoneText: TextView
    get() = com.kanyun.kace.KaceViewUtils.findViewById(this, R.id.phoneText, android.widget.TextView::class.java)

public val View.submitButton: Button
    get() = com.kanyun.kace.KaceViewUtils.findViewById(this, R.id.submitButton, android.widget.Button::class.java)

public val View.changePhoneButton: Button
    get() = com.kanyun.kace.KaceViewUtils.findViewById(this, R.id.changePhoneButton, android.widget.Button::class.java)
