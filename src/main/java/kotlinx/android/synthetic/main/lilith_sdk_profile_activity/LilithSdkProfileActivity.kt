package kotlinx.android.synthetic.main.lilith_sdk_profile_activity

import android.app.Activity
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.kanyun.kace.AndroidExtensionsBase
import com.galnotra.sdk.account.ui.view.TopChildFocusFragmentContainerView
import com.galnotra.sdk.biz.account_ui.R

/**
 * The public Activity and Fragment getters cast the host to AndroidExtensionsBase. A host that
 * does not implement it throws ClassCastException.
 */
private inline val AndroidExtensionsBase.rootView: ConstraintLayout
    get() = findViewByIdCached(this, R.id.rootView, ConstraintLayout::class.java)

/**
 * Direct reference to [androidx.constraintlayout.widget.ConstraintLayout] from `lilith_sdk_profile_activity` layout file.
 * The returned value is a descendant of activity's content view with `id` being `rootView`.
 */
public val Activity.rootView: ConstraintLayout
    get() = (this as AndroidExtensionsBase).rootView

/**
 * Direct reference to [androidx.constraintlayout.widget.ConstraintLayout] from `lilith_sdk_profile_activity` layout file.
 * The returned value is a descendant of fragment's content view with `id` being `rootView`.
 */
public val Fragment.rootView: ConstraintLayout
    get() = (this as AndroidExtensionsBase).rootView

/**
 * The phone verify extensions read this same R.id.modalPanel as a LinearLayout. Explicitly
 * importing both packages makes modalPanel ambiguous at the call site.
 */
private inline val AndroidExtensionsBase.modalPanel: FrameLayout
    get() = findViewByIdCached(this, R.id.modalPanel, FrameLayout::class.java)

/**
 * Direct reference to [android.widget.FrameLayout] from `lilith_sdk_profile_activity` layout file.
 * The returned value is a descendant of activity's content view with `id` being `modalPanel`.
 */
public val Activity.modalPanel: FrameLayout
    get() = (this as AndroidExtensionsBase).modalPanel

/**
 * Direct reference to [android.widget.FrameLayout] from `lilith_sdk_profile_activity` layout file.
 * The returned value is a descendant of fragment's content view with `id` being `modalPanel`.
 */
public val Fragment.modalPanel: FrameLayout
    get() = (this as AndroidExtensionsBase).modalPanel

/**
 * This is typed as TopChildFocusFragmentContainerView, so callers reach that class's members
 * without a further cast.
 */
private inline val AndroidExtensionsBase.fragment_container: TopChildFocusFragmentContainerView
    get() = findViewByIdCached(this, R.id.fragment_container, TopChildFocusFragmentContainerView::class.java)

/**
 * Direct reference to [com.galnotra.sdk.account.ui.view.TopChildFocusFragmentContainerView] from `lilith_sdk_profile_activity` layout file.
 * The returned value is a descendant of activity's content view with `id` being `fragment_container`.
 */
public val Activity.fragment_container: TopChildFocusFragmentContainerView
    get() = (this as AndroidExtensionsBase).fragment_container

/**
 * Direct reference to [com.galnotra.sdk.account.ui.view.TopChildFocusFragmentContainerView] from `lilith_sdk_profile_activity` layout file.
 * The returned value is a descendant of fragment's content view with `id` being `fragment_container`.
 */
public val Fragment.fragment_container: TopChildFocusFragmentContainerView
    get() = (this as AndroidExtensionsBase).fragment_container
