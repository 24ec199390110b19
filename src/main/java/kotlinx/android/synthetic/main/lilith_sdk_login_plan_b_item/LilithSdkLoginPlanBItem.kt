/*
 * Exposes the login entry row, its icon and its text as properties on any Activity or Fragment.
 * Each public getter casts its receiver to AndroidExtensionsBase and forwards to a private helper.
 * That helper passes the R.id and the expected view class to findViewByIdCached. A receiver that
 * does not implement AndroidExtensionsBase throws ClassCastException on the first read.
 */
package kotlinx.android.synthetic.main.lilith_sdk_login_plan_b_item

import android.app.Activity
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.utils.widget.ImageFilterView
import androidx.fragment.app.Fragment

import com.kanyun.kace.AndroidExtensionsBase
import com.galnotra.sdk.biz.account_ui.R

public val Activity.loginEntryItem: LinearLayout
    get() = (this as AndroidExtensionsBase).loginEntryItem()

/**
 * The Activity and Fragment getters both use this helper, so the ID and view class for this name
 * are set in one place only.
 */
private fun AndroidExtensionsBase.loginEntryItem(): LinearLayout = findViewByIdCached(this, R.id.loginEntryItem, LinearLayout::class.java)

public val Fragment.loginEntryItem: LinearLayout
    get() = (this as AndroidExtensionsBase).loginEntryItem()

private fun AndroidExtensionsBase.loginEntryIcon(): ImageFilterView = findViewByIdCached(this, R.id.loginEntryIcon, ImageFilterView::class.java)

public val Activity.loginEntryIcon: ImageFilterView
    get() = (this as AndroidExtensionsBase).loginEntryIcon()

private fun AndroidExtensionsBase.loginEntryText(): TextView = findViewByIdCached(this, R.id.loginEntryText, TextView::class.java)

public val Fragment.loginEntryIcon: ImageFilterView
    get() = (this as AndroidExtensionsBase).loginEntryIcon()

public val Activity.loginEntryText: TextView
    get() = (this as AndroidExtensionsBase).loginEntryText()

public val Fragment.loginEntryText: TextView
    get() = (this as AndroidExtensionsBase).loginEntryText()
