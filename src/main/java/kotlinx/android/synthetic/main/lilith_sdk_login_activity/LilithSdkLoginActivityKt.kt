/*
 * Extension properties that fetch two views of the login layout through the host activity's
 * findViewByIdCached. The cast throws ClassCastException for any Activity that does not implement
 * AndroidExtensionsBase.
 */
package kotlinx.android.synthetic.main.lilith_sdk_login_activity

import android.app.Activity
import android.widget.LinearLayout
import com.kanyun.kace.AndroidExtensionsBase
import com.galnotra.sdk.base.ui.view.TitleBar
import com.galnotra.sdk.biz.account_ui.R

/**
 * The views of lilith_sdk_login_activity that LoginActivity reads; the Activity must implement
 * AndroidExtensionsBase.
 */
public val Activity.modalPanel: LinearLayout
    get() = (this as AndroidExtensionsBase).findViewByIdCached(this, R.id.modalPanel, LinearLayout::class.java)

public val Activity.titleBar: TitleBar
    get() = (this as AndroidExtensionsBase).findViewByIdCached(this, R.id.titleBar, TitleBar::class.java)
