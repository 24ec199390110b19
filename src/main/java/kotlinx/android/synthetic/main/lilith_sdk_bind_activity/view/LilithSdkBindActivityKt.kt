/*
 * Exposes three child views as extension properties on View. Each getter passes its receiver, a
 * resource id and the expected class to KaceViewUtils.findViewById and stores nothing, so every
 * access repeats the lookup.
 */
package kotlinx.android.synthetic.main.lilith_sdk_bind_activity.view

import android.view.View
import android.widget.LinearLayout

import androidx.fragment.app.FragmentContainerView

import com.galnotra.sdk.base.ui.view.TitleBar
import com.galnotra.sdk.biz.account_ui.R

public val View.modalPanel: LinearLayout
    get() = com.kanyun.kace.KaceViewUtils.findViewById(this, R.id.modalPanel, android.widget.LinearLayout::class.java)

public val View.titleBar: TitleBar
    get() = com.kanyun.kace.KaceViewUtils.findViewById(this, R.id.titleBar, com.galnotra.sdk.base.ui.view.TitleBar::class.java)

public val View.fragment_container: FragmentContainerView
    get() = com.kanyun.kace.KaceViewUtils.findViewById(this, R.id.fragment_container, androidx.fragment.app.FragmentContainerView::class.java)
