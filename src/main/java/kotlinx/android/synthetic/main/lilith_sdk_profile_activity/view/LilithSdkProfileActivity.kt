package kotlinx.android.synthetic.main.lilith_sdk_profile_activity.view

import android.view.View
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.kanyun.kace.KaceViewUtils
import com.galnotra.sdk.account.ui.view.TopChildFocusFragmentContainerView
import com.galnotra.sdk.biz.account_ui.R

/**
 * Direct reference to [androidx.constraintlayout.widget.ConstraintLayout] from `lilith_sdk_profile_activity` layout file.
 * The returned value is a descendant of that view with `id` being `rootView`.
 */
public val View.rootView: ConstraintLayout
    get() = KaceViewUtils.findViewById(this, R.id.rootView, ConstraintLayout::class.java)

/**
 * Direct reference to [android.widget.FrameLayout] from `lilith_sdk_profile_activity` layout file.
 * The returned value is a descendant of that view with `id` being `modalPanel`.
 */
public val View.modalPanel: FrameLayout
    get() = KaceViewUtils.findViewById(this, R.id.modalPanel, FrameLayout::class.java)

/**
 * Direct reference to [com.galnotra.sdk.account.ui.view.TopChildFocusFragmentContainerView] from `lilith_sdk_profile_activity` layout file.
 * The returned value is a descendant of that view with `id` being `fragment_container`.
 */
public val View.fragment_container: TopChildFocusFragmentContainerView
    get() = KaceViewUtils.findViewById(this, R.id.fragment_container, TopChildFocusFragmentContainerView::class.java)
