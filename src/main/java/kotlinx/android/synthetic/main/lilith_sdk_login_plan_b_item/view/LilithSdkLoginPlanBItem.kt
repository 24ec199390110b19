/*
 * Exposes the same three login entry views as properties on any View, searching from that View
 * through KaceViewUtils.findViewById with no AndroidExtensionsBase cast. Each read makes a new
 * call, so code that reads a property often can hold the result in a local.
 */
package kotlinx.android.synthetic.main.lilith_sdk_login_plan_b_item.view

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.utils.widget.ImageFilterView

import com.kanyun.kace.KaceViewUtils
import com.galnotra.sdk.biz.account_ui.R

public val View.loginEntryIcon: ImageFilterView
    get() = KaceViewUtils.findViewById(this, R.id.loginEntryIcon, ImageFilterView::class.java)

public val View.loginEntryItem: LinearLayout
    get() = KaceViewUtils.findViewById(this, R.id.loginEntryItem, LinearLayout::class.java)

public val View.loginEntryText: TextView
    get() = KaceViewUtils.findViewById(this, R.id.loginEntryText, TextView::class.java)
