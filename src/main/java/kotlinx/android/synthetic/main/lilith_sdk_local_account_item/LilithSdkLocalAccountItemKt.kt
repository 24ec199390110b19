/*
 * Exposes the five views of a local account item layout (icon, text panel, title, description and
 * action icon) as properties on Activity and Fragment. Every public getter casts the receiver to
 * AndroidExtensionsBase and reads a private inline property. That property passes the view id and
 * expected class to the receiver's findViewByIdCached. An Activity or Fragment that does not
 * implement AndroidExtensionsBase fails with ClassCastException on first read. The same names
 * exist in the view subpackage for View receivers, and imports decide which one a call site binds
 * to.
 */
package kotlinx.android.synthetic.main.lilith_sdk_local_account_item

import android.app.Activity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.kanyun.kace.AndroidExtensionsBase
import com.galnotra.sdk.account.ui.view.StrokeImageFilterView
import com.galnotra.sdk.biz.account_ui.R

/**
 * Typed as the custom StrokeImageFilterView rather than ImageView, so callers get that class's own
 * members without a cast.
 */
private inline val AndroidExtensionsBase.`loginIcon`: StrokeImageFilterView
    get() = findViewByIdCached(this, R.id.loginIcon, StrokeImageFilterView::class.java)

public val Activity.`loginIcon`: StrokeImageFilterView
    get() = (this as AndroidExtensionsBase).`loginIcon`

public val Fragment.`loginIcon`: StrokeImageFilterView
    get() = (this as AndroidExtensionsBase).`loginIcon`

private inline val AndroidExtensionsBase.`itemTextPanel`: LinearLayout
    get() = findViewByIdCached(this, R.id.itemTextPanel, LinearLayout::class.java)

public val Activity.`itemTextPanel`: LinearLayout
    get() = (this as AndroidExtensionsBase).`itemTextPanel`

public val Fragment.`itemTextPanel`: LinearLayout
    get() = (this as AndroidExtensionsBase).`itemTextPanel`

private inline val AndroidExtensionsBase.`loginTitle`: TextView
    get() = findViewByIdCached(this, R.id.loginTitle, TextView::class.java)

public val Activity.`loginTitle`: TextView
    get() = (this as AndroidExtensionsBase).`loginTitle`

public val Fragment.`loginTitle`: TextView
    get() = (this as AndroidExtensionsBase).`loginTitle`

private inline val AndroidExtensionsBase.`loginDesc`: TextView
    get() = findViewByIdCached(this, R.id.loginDesc, TextView::class.java)

public val Activity.`loginDesc`: TextView
    get() = (this as AndroidExtensionsBase).`loginDesc`

public val Fragment.`loginDesc`: TextView
    get() = (this as AndroidExtensionsBase).`loginDesc`

private inline val AndroidExtensionsBase.`actionIcon`: ImageView
    get() = findViewByIdCached(this, R.id.actionIcon, ImageView::class.java)

public val Activity.`actionIcon`: ImageView
    get() = (this as AndroidExtensionsBase).`actionIcon`

public val Fragment.`actionIcon`: ImageView
    get() = (this as AndroidExtensionsBase).`actionIcon`
