/*
 * Coordinates visibility across ModalActivity instances held weakly in a shared list: on resume,
 * if the resumed one hides activities behind it, it drops its "topActivity" hide condition and
 * every other live instance adds it. An instance counts as visible only while its set of hide
 * conditions is empty, and the show or hide step runs only when that state flips.
 */
package com.galnotra.sdk.base.ui

import android.os.Bundle
import android.view.View
import com.galnotra.sdk.base.BaseActivity
import com.galnotra.sdk.base.NotifyLifeCycle
import java.lang.ref.WeakReference

@NotifyLifeCycle
abstract class ModalActivity(protected val hideActivitiesBehind: Boolean = true) : BaseActivity() {
    private var isSelfVisible = true

    private fun setSelfVisible(self: Boolean) {
        if (isSelfVisible != self) {
            isSelfVisible = self
            if (isSelfVisible) {
                showSelf(this)
            } else {
                hideSelf(this)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activities.add(WeakReference(this))
    }

    override fun onDestroy() {
        super.onDestroy()
        // Also prunes collected references, so dead entries do not build up in the static list.
        activities.removeAll { it.get() == null || it.get() == this }
    }

    override fun onResume() {
        super.onResume()
        setResumed(this)
    }

    override fun doAfterSetContentView() {
        super.doAfterSetContentView()
        findViewById<View>(R.id.title)?.let { DiagnosticDialogHelper.attach(it) }
        findViewById<View>(R.id.logo)?.let { DiagnosticDialogHelper.attach(it) }
    }

    /**
     * This is a set, so adding one condition twice still needs only one remove to clear it.
     */
    private val hideConditions = mutableSetOf<String>()

    fun showSelf(condition: String) {
        hideConditions.remove(condition)
        setSelfVisible(hideConditions.isEmpty())
    }

    fun hideSelf(condition: String) {
        hideConditions.add(condition)
        setSelfVisible(hideConditions.isEmpty())
    }

    companion object {
        private val activities = mutableListOf<WeakReference<ModalActivity>>()

        private fun setResumed(activity: ModalActivity) {
            // Otherwise no instance's visibility changes, not even its own.
            if (!activity.hideActivitiesBehind) return
            for (actRef in activities) {
                val act = actRef.get()
                if (act != null) {
                    if (act == activity) {
                        act.showSelf("topActivity")
                    } else {
                        act.hideSelf("topActivity")
                    }
                }
            }
        }
    }
}
