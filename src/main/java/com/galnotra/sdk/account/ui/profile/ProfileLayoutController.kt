package com.galnotra.sdk.account.ui.profile

import android.view.View
import android.view.ViewGroup

private fun View.moveInto(newParent: ViewGroup, index: Int = -1) {
    val currentParent = parent
    if (currentParent is ViewGroup && currentParent === newParent) {
        // A negative index means any position, so staying in the same parent is enough and the
        // view is left alone.
        if (index < 0 || newParent.indexOfChild(this) == index) return
    }
    (currentParent as? ViewGroup)?.removeView(this)
    if (index >= 0) newParent.addView(this, index) else newParent.addView(this)
}

/** 幂等：已在目标位置则原样不动 */
private fun ViewGroup.ensureChildAt(child: View, index: Int) {
    if (indexOfChild(child) == index) return      // 已就位 → 不动
    removeView(child)
    addView(child, index)
}
