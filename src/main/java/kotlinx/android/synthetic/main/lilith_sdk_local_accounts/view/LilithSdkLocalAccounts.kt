/*
 * Extension properties on any View that resolve three children of the local-accounts layout by
 * handing the receiver, an R.id and the expected class to KaceViewUtils.findViewById.
 */
package kotlinx.android.synthetic.main.lilith_sdk_local_accounts.view

import android.view.View
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.kanyun.kace.KaceViewUtils
import com.galnotra.sdk.biz.account_ui.R

public val View.listContentPanel: LinearLayout
    get() {
        val view = this;
        return KaceViewUtils.findViewById(view, R.id.listContentPanel, LinearLayout::class.java)
    }

/**
 * Typed as plain View, so callers get no widget-specific API for titleBar.
 */
public val View.titleBar: android.view.View
    get() {
        val view = this;
        return KaceViewUtils.findViewById(view, R.id.titleBar, View::class.java)
    }

public val View.recyclerView: RecyclerView
    get() {
        val view = this;
        return KaceViewUtils.findViewById(view, R.id.recyclerView, RecyclerView::class.java)
    }
