/*
 * Lets any View reach the five views of a local account item, with no AndroidExtensionsBase cast.
 * Each property read calls KaceViewUtils.findViewById on the receiver with the view id and
 * expected class. The names match the Activity and Fragment versions in the parent package.
 */
package kotlinx.android.synthetic.main.lilith_sdk_local_account_item.view

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.kanyun.kace.KaceViewUtils
import com.galnotra.sdk.account.ui.view.StrokeImageFilterView
import com.galnotra.sdk.biz.account_ui.R

public val View.`loginIcon`: StrokeImageFilterView
    get() = KaceViewUtils.findViewById(this, R.id.loginIcon, StrokeImageFilterView::class.java)

public val View.`itemTextPanel`: LinearLayout
    get() = KaceViewUtils.findViewById(this, R.id.itemTextPanel, LinearLayout::class.java)

public val View.`loginTitle`: TextView
    get() = KaceViewUtils.findViewById(this, R.id.loginTitle, TextView::class.java)

public val View.`loginDesc`: TextView
    get() = KaceViewUtils.findViewById(this, R.id.loginDesc, TextView::class.java)

public val View.`actionIcon`: ImageView
    get() = KaceViewUtils.findViewById(this, R.id.actionIcon, ImageView::class.java)
