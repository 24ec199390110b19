/*
 * Extension helpers for views: click throttles that keep their last-run time in a closure, a
 * helper that moves initial focus to the first focusable view for keyboard or remote use, a
 * color-background translucency check, and a routine that syncs a group's children to a list.
 */
package com.galnotra.sdk.base.ui.view

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.SystemClock
import androidx.annotation.LayoutRes
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver

/**
 * 扩展View防抖点击
 */
fun View.doOnClick(minInterval: Long = 700L, action: (View) -> Unit) {
    isFocusable = true
    // The timestamp is captured per doOnClick call; zero means never fired, so the first click
    // always runs.
    var lastCallTime = 0L
    setOnClickListener {
        // With the default 700 ms, clicks 300 and 800 ms after a run behave differently: the first
        // is dropped, the second runs.
        if (lastCallTime <= 0 ||
            SystemClock.elapsedRealtime() - lastCallTime >= minInterval) {
            lastCallTime = SystemClock.elapsedRealtime()
            action(this)
        }
    }
}

/**
 * 防抖动执行方法，同时只允许执行一个，多余调用不执行
 * 典型例子：点击事件
 *
 * @param minInterval 最小执行时间间隔
 */
fun throttle(minInterval: Long, f: () -> Unit): () -> Unit {
    var lastCallTime = 0L
    return {
        if (lastCallTime <= 0 || SystemClock.elapsedRealtime() - lastCallTime >= minInterval) {
            lastCallTime = SystemClock.elapsedRealtime()
            f()
        }
    }
}

/**
 * 仅在首次布局就绪后，把焦点设置到第一个可聚焦的 View 上。
 *
 * 规则：
 * 1. 键盘/遥控模式下才自动抢焦点
 * 2. 首个可聚焦 View 变化时才重新抢焦点
 * 3. 当前焦点已在合法范围内就不打断用户
 */
fun View.requestInitialFocusWhenReady() {
    val rootView = this
    val layoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
        private var previousFocusables: List<View> = emptyList()

        override fun onGlobalLayout() {
            if (!rootView.isAttachedToWindow) {
                detach()
                return
            }

            val focusables = ArrayList<View>().apply {
                rootView.addFocusables(this, View.FOCUS_DOWN, 0)
                remove(rootView)
            }

            // Touch mode only records the list; the listener stays, so a later switch to keyboard
            // is handled on the next layout.
            if (rootView.isInTouchMode) {
                previousFocusables = focusables
                return
            }

            // The root itself never counts; failing that, each child of a visible root group that
            // does not block descendants is searched in turn.
            val firstFocusable = rootView.firstFocusableInTreeOrder()
                ?.takeIf { it != rootView }
                ?: (rootView as? ViewGroup)
                    ?.takeIf { it.visibility == View.VISIBLE && it.descendantFocusability != ViewGroup.FOCUS_BLOCK_DESCENDANTS }
                    ?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { group.getChildAt(it).firstFocusableInTreeOrder() } }
            if (firstFocusable == null) {
                previousFocusables = focusables
                return
            }

            val currentFocus = rootView.findFocus()
            val focusSetChanged = firstFocusable !in previousFocusables
            val focusStillValid = currentFocus != null && (!focusSetChanged || currentFocus == firstFocusable)

            // On the first pass the previous list is empty, so the set counts as changed and focus
            // is requested if missing; once a pass finds the same first focusable with focus
            // present, the listener detaches.
            if (!focusStillValid) {
                firstFocusable.requestFocus()
            } else if (!focusSetChanged) {
                detach()
            }

            previousFocusables = focusables
        }

        fun detach() {
            rootView.viewTreeObserver.takeIf { it.isAlive }?.removeOnGlobalLayoutListener(this)
        }
    }

    rootView.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)

    // Detaching from the window removes both listeners so the layout listener does not outlive the
    // view.
    rootView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) = Unit
        override fun onViewDetachedFromWindow(v: View) {
            layoutListener.detach()
            v.removeOnAttachStateChangeListener(this)
        }
    })
}

private fun View.firstFocusableInTreeOrder(): View? {
    if (visibility != View.VISIBLE) {
        return null
    }

    val selfFocusable = takeIf { it.isFocusable }
    val viewGroup = this as? ViewGroup ?: return selfFocusable
    if (!viewGroup.searchesDescendantsBefore(selfFocusable)) return selfFocusable

    for (index in 0 until viewGroup.childCount) {
        viewGroup.getChildAt(index).firstFocusableInTreeOrder()?.let { return it }
    }
    return selfFocusable
}

/**
 * Blocked groups never search children; before-descendants searches them only when the group
 * itself is not focusable; after-descendants always searches, so a focusable child wins over the
 * group.
 */
private fun ViewGroup.searchesDescendantsBefore(self: View?): Boolean {
    return when (descendantFocusability) {
        ViewGroup.FOCUS_BLOCK_DESCENDANTS -> false
        ViewGroup.FOCUS_BEFORE_DESCENDANTS -> self == null
        else -> true
    }
}

/**
 * View是否是半透明
 */
fun View.isTranslucent(): Boolean = with(background) {
    // A null or non-color background yields false.
    this is ColorDrawable && Color.alpha(color) < 255
}

/**
 * Makes this group show one view per item, inflated from [layoutRes]: children already there are
 * reused in order, missing ones are added and extra ones removed; [bind] runs for every item.
 */
fun <T> ViewGroup.fillItems(items: List<T>, @LayoutRes layoutRes: Int, bind: (View, T, Int) -> Unit) {
    while (childCount > items.size) removeViewAt(childCount - 1)
    items.forEachIndexed { i, item ->
        val itemView = getChildAt(i) ?: LayoutInflater.from(context).inflate(layoutRes, this, false).also { addView(it) }
        // bind also runs on reused views, so it must reset every field it sets.
        bind(itemView, item, i)
    }
}
