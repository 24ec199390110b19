/*
 * FrameLayout that reports focusables only from its last child, the one drawn on top, so focus
 * search skips children beneath; with no children nothing is reported.
 */
package com.galnotra.sdk.account.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import java.util.ArrayList

class TopChildFocusFragmentContainerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    override fun addFocusables(views: ArrayList<View>, direction: Int, focusableMode: Int) {
        getChildAt(childCount - 1)?.addFocusables(views, direction, focusableMode)
    }
}
