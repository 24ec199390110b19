/*
 * Typed view accessors for the bind activity layout: a modal panel, a title bar and a fragment
 * container. Each view gets a private inline AndroidExtensionsBase getter that calls
 * findViewByIdCached with its id and class. Each view also gets Activity and Fragment getters that
 * cast their receiver to AndroidExtensionsBase before delegating.
 */
package kotlinx.android.synthetic.main.lilith_sdk_bind_activity

import android.app.Activity
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentContainerView
import com.kanyun.kace.AndroidExtensionsBase
import com.galnotra.sdk.base.ui.view.TitleBar
import com.galnotra.sdk.biz.account_ui.R

private inline val AndroidExtensionsBase.modalPanel: LinearLayout
    get() = findViewByIdCached(this, R.id.modalPanel, android.widget.LinearLayout::class.java)

val Activity.modalPanel: LinearLayout
    get() = (this as AndroidExtensionsBase).modalPanel

val Fragment.modalPanel: LinearLayout
    get() = (this as AndroidExtensionsBase).modalPanel

/**
 * Uses the SDK's own TitleBar class as the lookup type instead of a platform widget.
 */
private inline val AndroidExtensionsBase.titleBar: TitleBar
    get() = findViewByIdCached(this, R.id.titleBar, com.galnotra.sdk.base.ui.view.TitleBar::class.java)

val Activity.titleBar: TitleBar
    get() = (this as AndroidExtensionsBase).titleBar

val Fragment.titleBar: TitleBar
    get() = (this as AndroidExtensionsBase).titleBar

private inline val AndroidExtensionsBase.fragment_container: FragmentContainerView
    get() = findViewByIdCached(this, R.id.fragment_container, androidx.fragment.app.FragmentContainerView::class.java)

val Activity.fragment_container: FragmentContainerView
    get() = (this as AndroidExtensionsBase).fragment_container

/**
 * Fails with ClassCastException when the Fragment does not implement AndroidExtensionsBase.
 */
val Fragment.fragment_container: FragmentContainerView
    get() = (this as AndroidExtensionsBase).fragment_container
