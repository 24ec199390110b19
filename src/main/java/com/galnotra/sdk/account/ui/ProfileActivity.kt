/*
 * Hosts a stack of account screens in one activity, each named by a destination string that maps
 * to a fragment class. The launching intent's dest extra picks the first screen, falling back to
 * the profile, and later intents delivered to the running activity push their destination on top.
 * FragmentStackManager gets the map, the container and the create and destroy calls, while
 * ResponsiveModalController sets the initial width and follows configuration changes.
 */
package com.galnotra.sdk.account.ui

import android.content.Intent
import android.content.res.Configuration
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.galnotra.sdk.account.ui.profile.AccountBindingsFragment
import com.galnotra.sdk.account.ui.profile.LocalAccountsFragment
import com.galnotra.sdk.account.ui.profile.ProfileFragmentNew
import com.galnotra.sdk.account.ui.profile.UpdateIdentifyFragment
import com.galnotra.sdk.base.BaseActivity
import com.galnotra.sdk.base.NotifyLifeCycle
import com.galnotra.sdk.base.ui.ResponsiveModalController
import com.galnotra.sdk.biz.account_ui.R

@NotifyLifeCycle
class ProfileActivity : BaseActivity(), FragmentStackOwner {
    override val fragmentStackManager: FragmentStackManager
    /**
     * Keys are the DEST constants below; callers pick a screen by passing one as the dest extra.
     */
    private val fragmentClasses: Map<String, Class<out Fragment>> = mapOf(
        DEST_PROFILE to ProfileFragmentNew::class.java,
        DEST_LOCAL_ACCOUNTS to LocalAccountsFragment::class.java,
        DEST_UPDATE_IDENTIFIED to UpdateIdentifyFragment::class.java,
        DEST_ACCOUNT_BINDINGS to AccountBindingsFragment::class.java
    )
    /**
     * lazy delays construction until onCreate first uses it, rather than while the activity object
     * is being built.
     */
    private val responsive by lazy { ResponsiveModalController(this, null) }

    /**
     * Initializers run in declaration order, so fragmentClasses is already filled here; placing
     * this block above that property would hand the manager a null map.
     */
    init {
        fragmentStackManager = FragmentStackManager(this, R.id.fragment_container, fragmentClasses)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setBackgroundDrawable(
            ColorDrawable(ContextCompat.getColor(this, R.color.lilith_sdk_profile_user_background_primary))
        )
        setContentView(R.layout.lilith_sdk_profile_activity)
        val fragmentLifecycleCallback = ProfileFragmentLifecycleCallbacks()
        // Passing false reports only fragments of this activity's manager, not their child
        // fragments.
        supportFragmentManager.registerFragmentLifecycleCallbacks(fragmentLifecycleCallback, false)
        responsive.applyInitialWidth()

        // Destination requested by the launching intent, the profile by default
        val firstFragment = intent.getStringExtra(EXTRA_DEST) ?: DEST_PROFILE
        fragmentStackManager.onCreate(firstFragment, savedInstanceState)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        responsive.onConfigChanged(newConfig)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Stores the new intent so later getIntent calls see its extras; an intent without dest
        // leaves the stack unchanged.
        setIntent(intent)
        val dest = intent.getStringExtra(EXTRA_DEST) ?: return
        fragmentStackManager.push(dest)
    }

    override fun onDestroy() {
        super.onDestroy()
        fragmentStackManager.onDestroy()
    }

    companion object {
        const val DEST_PROFILE = "profile"
        const val DEST_LOCAL_ACCOUNTS = "local_accounts"
        const val DEST_UPDATE_IDENTIFIED = "update_identified"
        const val DEST_ACCOUNT_BINDINGS = "account_bindings"
        const val EXTRA_DEST = "dest"
    }
}
