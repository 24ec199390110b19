/*
 * Drives a fragment back stack in one container, looking fragments up by string key in
 * fragmentClasses. replace clears the stack and installs a fragment marked as home. push adds a
 * fragment on top and records the currently focused view. pop hands off to FragmentManager. A
 * back-stack listener compares entry counts: a drop gives focus back to the view recorded before
 * the popped pushes, and reaching zero finishes the activity. onCreate registers the listener and
 * StackLifecycleCallbacks, and onDestroy removes them; the callbacks give each fragment slide
 * transitions and wire its back, close and title views.
 */
package com.galnotra.sdk.account.ui

import android.os.Bundle
import android.transition.TransitionInflater
import android.view.View
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.galnotra.sdk.base.ui.DiagnosticDialogHelper
import com.galnotra.sdk.base.ui.view.doOnClick
import com.galnotra.sdk.base.ui.view.requestInitialFocusWhenReady
import com.galnotra.sdk.biz.account_ui.R
import java.lang.ref.WeakReference

/**
 * 管理 Fragment 栈的导航行为
 *
 * 与 NavController 不同，它不依赖于 `navigation.xml` 创建 NavGraph。
 */
class FragmentStackManager(
    private val activity: FragmentActivity,
    @IdRes private val containerId: Int,
    private val fragmentClasses: Map<String, Class<out Fragment>>
) {

    /**
     * Entry count seen at the last change; a smaller new count means entries were popped.
     */
    private var lastEntryCount = 0
    /**
     * True only while replace empties the stack, so that reaching zero there does not finish the
     * activity.
     */
    private var resetting = false
    private val fragmentLifecycleCallbacks = StackLifecycleCallbacks()
    private val backStackChangeListener = FragmentManager.OnBackStackChangedListener {
        val count = activity.supportFragmentManager.backStackEntryCount
        // The home entry added by replace is itself on the back stack, so popping it empties the
        // stack and closes the activity. Pops made while replace resets the stack only update the count.
        if (resetting) {
            lastEntryCount = count
        } else if (count == 0) {
            activity.finish()
        } else {
            // For example, going from 3 entries to 1 calls restoreFocusAfterPop(2).
            if (count < lastEntryCount) {
                // 已经发生了回退动作
                restoreFocusAfterPop(lastEntryCount - count)
            }
            lastEntryCount = count
        }
    }

    // 记录入栈的fragment，存储失去焦点的view弱引用，便于出栈时恢复焦点
    private val focusMemory = ArrayDeque<WeakReference<View?>>()

    /**
     * 出栈后，恢复最近一个可用视图的焦点。
     *
     * @param poppedLevels 发生回退的步数
     */
    private fun restoreFocusAfterPop(poppedLevels: Int) {
        var target: View? = null
        // Entries are removed newest first, so target ends as the oldest popped entry whose view
        // is still alive. Popping 2 from [A, B] yields A, or B if A was collected.
        repeat(poppedLevels) {
            val weak = focusMemory.removeLastOrNull()
            val view = weak?.get()
            if (view != null) target = view
        }
        val focusTarget = target ?: return
        // Posted so the touch-mode, attachment and visibility checks run later on the UI thread,
        // not inside the back-stack callback.
        focusTarget.post {
            // 触摸模式下不请求焦点，避免出现焦点高亮
            if (focusTarget.isInTouchMode) return@post
            // 仅在视图仍然附着并可见时请求焦点
            if (focusTarget.isAttachedToWindow && focusTarget.visibility == View.VISIBLE) {
                focusTarget.requestFocus()
            }
        }
    }

    fun onCreate(dest: String, savedInstanceState: Bundle?) {
        val fm = activity.supportFragmentManager
        // With recursive set to false, only fragments added directly to this manager are reported,
        // not child fragments.
        fm.registerFragmentLifecycleCallbacks(fragmentLifecycleCallbacks, false)
        // Seeding from the current count keeps a stack restored after recreation from looking like
        // a pop.
        lastEntryCount = fm.backStackEntryCount
        fm.addOnBackStackChangedListener(backStackChangeListener)

        // After recreation the FragmentManager restores the stack itself, so the home fragment is
        // only installed on a fresh start.
        if (savedInstanceState == null) replace(dest)
    }

    fun onDestroy() {
        val fm = activity.supportFragmentManager
        fm.unregisterFragmentLifecycleCallbacks(fragmentLifecycleCallbacks)
        fm.removeOnBackStackChangedListener(backStackChangeListener)
    }

    /**
     * 清除栈并将首个 Fragment 添加进去
     */
    fun replace(dest: String) {
        val cls = fragmentClasses[dest]
        // newInstance needs a public no-argument constructor; an unknown key or a null class
        // finishes the activity.
        val newFragment = cls?.newInstance()
        if (newFragment == null) {
            activity.finish()
            return
        }

        // 为首个Fragment标记isHome=true，用于导航栏按钮的显示
        newFragment.arguments = Bundle().apply { 
            putBoolean("isHome", true)
        }
        
        // 重置导航栈
        val fm = activity.supportFragmentManager
        resetting = true
        // popBackStackImmediate returns false once nothing is left to pop, which ends the loop.
        while (fm.popBackStackImmediate()) {
            // 一直弹出直到栈为空
        }
        resetting = false
        focusMemory.clear()
        // The home fragment goes on the back stack too, so afterwards the count is 1 and
        // focusMemory stays one shorter than the stack.
        fm.beginTransaction()
            .replace(containerId, newFragment)
            .addToBackStack(dest)
            .commitAllowingStateLoss()
    }

    /**
     * 将目标 Fragment 添加到栈中
     */
    fun push(dest: String) {
        val cls = fragmentClasses[dest]
        // Unknown keys are ignored here, unlike in replace.
        val newFragment = cls?.newInstance() ?: return
        
        // 推入新的Fragment
        val fm = activity.supportFragmentManager
        // 将当前焦点推入栈
        val currentFocus = activity.currentFocus ?: activity.window?.decorView?.findFocus()
        // A null focus is still recorded, so there is one entry per push and the pop count lines
        // up.
        focusMemory.addLast(WeakReference(currentFocus))
        // Uses add instead of replace, so the previous fragment's view stays underneath the new
        // one.
        fm.beginTransaction()
            .add(containerId, newFragment)
            .addToBackStack(dest)
            .commitAllowingStateLoss()
    }

    /**
     * 将 Fragment 弹栈
     */
    fun pop(dest: String? = null, inclusive: Boolean = false) {
        // With a null dest and no flag this pops only the top entry; a name pops down to that
        // entry, and inclusive also removes it.
        activity.supportFragmentManager.popBackStack(
            dest,
            if (inclusive) FragmentManager.POP_BACK_STACK_INCLUSIVE else 0,
        )
    }

    class StackLifecycleCallbacks : FragmentManager.FragmentLifecycleCallbacks() {

        override fun onFragmentCreated(fm: FragmentManager, f: Fragment, savedInstanceState: Bundle?) {
            // 设置进入/退出过渡，默认向右滑动
            TransitionInflater.from(f.context).apply {
                // Enter and exit both use slide_right.
                f.enterTransition = inflateTransition(android.R.transition.slide_right)
                f.exitTransition = inflateTransition(android.R.transition.slide_right)
            }
        }

        override fun onFragmentViewCreated(fm: FragmentManager, f: Fragment, v: View, savedInstanceState: Bundle?) {
            // A clickable root takes touches that would otherwise reach the fragment left
            // underneath by push; a non-focusable root leaves focus to its children.
            v.isClickable = true
            v.isFocusable = false
            v.requestInitialFocusWhenReady()
            v.updateNav(fm, f)
        }

        private fun View.updateNav(fm: FragmentManager, f: Fragment) {
            val back = findViewById<View?>(R.id.back)
            val close = findViewById<View?>(R.id.close)
            val title = findViewById<TextView?>(R.id.title)
            
            // 检查Fragment是否是首个页面
            val isHomeFragment = f.arguments?.getBoolean("isHome", false) == true
            
            // 后退按钮 - 非首页时显示
            back?.apply {
                visibility = if (!isHomeFragment) View.VISIBLE else View.GONE
                doOnClick { fm.popBackStack() }
            }
            
            // 关闭按钮 - 仅在首页时显示
            close?.apply {
                visibility = if (isHomeFragment) View.VISIBLE else View.GONE
                doOnClick { f.activity?.finish() }
            }
            
            // 标题框 - 根据不同情况添加不同的点击事件
            title?.apply {
                if (isHomeFragment) {
                    // On the home page the title gets the diagnostic dialog hook; on other pages a
                    // click on it acts like back.
                    DiagnosticDialogHelper.attach(this)
                } else {
                    doOnClick { fm.popBackStack() }
                }
            }
        }
    }
}
