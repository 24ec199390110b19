/*
 * Exposes the local accounts screen's list panel, title bar and RecyclerView as properties on
 * Activity and Fragment. Each public getter casts its receiver to AndroidExtensionsBase, so the
 * host must implement it or the read throws ClassCastException. The getter then reaches
 * findViewByIdCached through a private inline property, passing the view id and expected class.
 */
package kotlinx.android.synthetic.main.lilith_sdk_local_accounts

import android.app.Activity
import android.view.View
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.kanyun.kace.AndroidExtensionsBase
import com.galnotra.sdk.biz.account_ui.R

private inline val AndroidExtensionsBase.`listContentPanel`: LinearLayout
    get() = findViewByIdCached(this, R.id.listContentPanel, LinearLayout::class.java)

public val Activity.`listContentPanel`: LinearLayout
    get() = (this as AndroidExtensionsBase).`listContentPanel`

public val Fragment.`listContentPanel`: LinearLayout
    get() = (this as AndroidExtensionsBase).`listContentPanel`

/**
 * titleBar is requested as a plain View, so callers get only View members unless they cast.
 */
private inline val AndroidExtensionsBase.`titleBar`: View
    get() = findViewByIdCached(this, R.id.titleBar, View::class.java)

public val Activity.`titleBar`: View
    get() = (this as AndroidExtensionsBase).`titleBar`

public val Fragment.`titleBar`: View
    get() = (this as AndroidExtensionsBase).`titleBar`

private inline val AndroidExtensionsBase.`recyclerView`: RecyclerView
    get() = findViewByIdCached(this, R.id.recyclerView, RecyclerView::class.java)

public val Activity.`recyclerView`: RecyclerView
    get() = (this as AndroidExtensionsBase).`recyclerView`

public val Fragment.`recyclerView`: RecyclerView
    get() = (this as AndroidExtensionsBase).`recyclerView`
