/*
 * Shows the locally saved auto-login accounts in a vertical list, marks the current user's account
 * as selected, and lets the user delete any other account after a confirmation alert.
 * onViewCreated builds the adapter, whose bind callback reads the adapter's selectedItemId and
 * this fragment's responsiveResolver. updateList fills both the rows and the selected id from
 * AutoLoginUtil and UserManager. onResponsiveConfigChanged rebuilds the resolver for a window
 * configuration and makes every bound row rebind, so row sizes follow it. Each confirmed deletion
 * reruns updateList, reloading the whole list from AutoLoginUtil instead of removing one row.
 */
package com.galnotra.sdk.account.ui.profile

import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.kanyun.kace.AndroidExtensions
import com.kanyun.kace.AndroidExtensionsImpl
import com.galnotra.sdk.account.base.manager.UserManager
import com.galnotra.sdk.account.ui.view.bindView
import com.galnotra.sdk.account.ui.view.userDisplayName
import com.galnotra.sdk.base.autologin.AutoLoginUtil
import com.galnotra.sdk.base.model.AutoLoginUser
import com.galnotra.sdk.base.ui.Alert
import com.galnotra.sdk.base.ui.ResponsiveRefreshable
import com.galnotra.sdk.base.ui.ResponsiveResolver
import com.galnotra.sdk.base.ui.currentWindowConfiguration
import com.galnotra.sdk.base.ui.refreshBackground
import com.galnotra.sdk.base.ui.refreshMarginEnd
import com.galnotra.sdk.base.ui.refreshMarginHorizontal
import com.galnotra.sdk.base.ui.refreshMarginStart
import com.galnotra.sdk.base.ui.refreshMarginTop
import com.galnotra.sdk.base.ui.refreshPaddingHorizontal
import com.galnotra.sdk.base.ui.refreshPaddingVertical
import com.galnotra.sdk.base.ui.refreshSize
import com.galnotra.sdk.base.ui.refreshTextAppearanceSize
import com.galnotra.sdk.base.ui.refreshTextSize
import com.galnotra.sdk.base.ui.view.SimpleRecyclerListAdapter
import com.galnotra.sdk.base.ui.view.doOnClick
import com.galnotra.sdk.biz.account_ui.R

/**
 * onResponsiveConfigChanged is the ResponsiveRefreshable override, and onViewCreated also calls it
 * once so the first layout gets sized.
 */
class LocalAccountsFragment : Fragment(R.layout.lilith_sdk_local_accounts), ResponsiveRefreshable, AndroidExtensions by AndroidExtensionsImpl() {
    /**
     * Stays null until onResponsiveConfigChanged runs with a view; rows bound before then skip
     * refreshItem.
     */
    private var responsiveResolver: ResponsiveResolver? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.title).setText(R.string.lilith_sdk_local_accounts)
        view.consumeSystemBarsAsPadding()
        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
        view.centerContentOnWideScreen(recyclerView)
        // Both flags are cleared so the list container itself takes focus neither by keys nor in
        // touch mode.
        recyclerView.isFocusable = false
        recyclerView.isFocusableInTouchMode = false

        // The delete callback needs the adapter it belongs to, so it is assigned after creation.
        lateinit var adapter: SimpleRecyclerListAdapter<AutoLoginUser>
        adapter = createAdapter {
            onClickDelete(adapter, it)
        }
        recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        recyclerView.adapter = adapter

        // The list is submitted before the configuration pass, so the notifyDataSetChanged inside
        // that pass rebinds the fresh rows with the new resolver.
        updateList(adapter)
        onResponsiveConfigChanged(requireActivity().currentWindowConfiguration())
    }

    private fun createAdapter(onClickDelete: (AutoLoginUser) -> Unit): SimpleRecyclerListAdapter<AutoLoginUser> {
        return SimpleRecyclerListAdapter(
            R.layout.lilith_sdk_local_account_item,
            emptyList(),
            { vh, item ->
                // The currently logged-in account is marked as selected and cannot be deleted.
                val selected = item.getAppUid() == selectedItemId
                val icon = vh.itemView.findViewById<ImageView>(R.id.loginIcon)
                val title = vh.itemView.findViewById<TextView>(R.id.loginTitle)
                val desc = vh.itemView.findViewById<TextView>(R.id.loginDesc)
                val action = vh.itemView.findViewById<ImageView>(R.id.actionIcon)
                item.bindView(icon, title, desc)
                // The action icon doubles as a selected marker for the current account and a
                // delete button for the rest.
                action.setImageResource(if (selected) R.drawable.lilith_sdk_icon_selected else R.drawable.lilith_sdk_icon_delete)
                action.isEnabled = !selected
                // Row-level clicks are cleared on every bind because views are recycled; only the
                // action icon reacts.
                vh.itemView.setOnClickListener(null)
                vh.itemView.isClickable = false
                vh.itemView.isFocusable = false
                // The listener must be removed explicitly: a view recycled from a deletable row
                // would otherwise keep that row's delete handler when rebound to the current
                // account.
                if (selected) {
                    action.setOnClickListener(null)
                    action.isClickable = false
                    action.isFocusable = false
                } else {
                    action.doOnClick {
                        onClickDelete.invoke(item)
                    }
                }
                // Sizing is reapplied on each bind, since a recycled view may have been sized
                // under an older resolver.
                responsiveResolver?.let { refreshItem(vh.itemView, it) }
            }
        )
    }

    override fun onResponsiveConfigChanged(newConfig: Configuration) {
        // Returns without work when there is no view, for example after the view is destroyed.
        val view = view ?: return
        val resolver = ResponsiveResolver(view.context, newConfig)
        responsiveResolver = resolver
        view.refreshProfileTitleBar(resolver)
        view.findViewById<LinearLayout>(R.id.listContentPanel).refreshPaddingHorizontal(
            R.dimen.lilith_sdk_profile_mobile_space_md,
            R.dimen.lilith_sdk_profile_mobile_space_md,
            resolver,
        )
        // Forces every bound row through the bind callback, which calls refreshItem with the
        // resolver just stored.
        view.findViewById<RecyclerView>(R.id.recyclerView).adapter?.notifyDataSetChanged()
    }

    /**
     * Each lookup uses a safe call, so a row layout lacking one of these views is skipped rather
     * than failing. The action icon padding is read as whole pixels from the resolver's resources
     * and applied equally on all four sides.
     */
    private fun refreshItem(itemView: View, resolver: ResponsiveResolver) {
        itemView.refreshBackground(R.drawable.lilith_sdk_profile_group_bg, resolver)
        itemView.refreshMarginTop(R.dimen.lilith_sdk_profile_mobile_space_xs, resolver)
        itemView.findViewById<View>(R.id.itemTextPanel)?.let {
            it.refreshMarginHorizontal(R.dimen.lilith_sdk_profile_mobile_space_xs, resolver)
            it.refreshPaddingVertical(R.dimen.lilith_sdk_profile_mobile_space_sm, resolver)
        }
        itemView.findViewById<ImageView>(R.id.loginIcon)?.let {
            it.refreshSize(R.dimen.lilith_sdk_profile_mobile_icon_size_md, resolver)
            it.refreshMarginStart(R.dimen.lilith_sdk_profile_mobile_space_md, resolver)
        }
        itemView.findViewById<TextView>(R.id.loginTitle)?.refreshTextSize(R.dimen.lilith_sdk_profile_mobile_font_size_md, resolver)
        itemView.findViewById<TextView>(R.id.loginDesc)?.refreshTextAppearanceSize(PROFILE_LIST_ITEM_DESC, resolver)
        itemView.findViewById<ImageView>(R.id.actionIcon)?.let {
            it.refreshSize(R.dimen.lilith_sdk_local_account_action_touch_size, resolver)
            it.refreshMarginEnd(R.dimen.lilith_sdk_local_account_action_margin_end, resolver)
            val padding = resolver.resources.getDimensionPixelSize(R.dimen.lilith_sdk_local_account_action_icon_padding)
            it.setPadding(padding, padding, padding, padding)
        }
    }

    /**
     * selectedItemId becomes -1L when there is no current user, so no row matches unless an
     * account's uid is itself -1.
     */
    private fun updateList(adapter: SimpleRecyclerListAdapter<AutoLoginUser>) {
        val user = UserManager.getInstance().getCurrentUser()
        adapter.submitList(AutoLoginUtil.getReversedAutoLoginUsers())
        adapter.selectedItemId = user?.getAppUid() ?: -1L
    }

    /**
     * A fragment without a context shows no alert and deletes nothing.
     */
    private fun onClickDelete(adapter: SimpleRecyclerListAdapter<AutoLoginUser>, item: AutoLoginUser) {
        val context = context ?: return
        Alert.Builder(context)
            .setMessage(context.getString(R.string.lilith_sdk_local_account_delete_confirm, item.userDisplayName))
            .setPositiveButton(R.string.lilith_sdk_local_account_delete) { _, _ ->
                AutoLoginUtil.deleteAutoLoginUser(item)
                // Reloads from AutoLoginUtil after the delete, so the list and the selected id
                // both reflect stored state.
                updateList(adapter)
            }
            .setCancelButton()
            .show()
    }
}
