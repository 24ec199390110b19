/*
 * Lists the current user's third-party login types with their bound state and lets the user bind
 * them, or link and unlink Google Play Games Services. The Bind helper is built in onAttach, and
 * its success callback rebuilds the list. An internal BindObserver, tied to the view lifecycle,
 * also rebuilds the list after an unbind, or shows an error toast if the unbind fails. updateList
 * submits to the adapter assigned in onViewCreated. When the view is destroyed, a
 * "refresh_profile" fragment result asks the profile screen to reload.
 */
package com.galnotra.sdk.account.ui.profile

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.setFragmentResult
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.kanyun.kace.AndroidExtensions
import com.kanyun.kace.AndroidExtensionsImpl
import com.kanyun.kace.KaceViewUtils
import com.galnotra.sdk.account.base.handler.BindHandler
import com.galnotra.sdk.account.base.manager.UserManager
import com.galnotra.sdk.account.base.observer.BindObserver
import com.galnotra.sdk.account.notification.AccountNotification
import com.galnotra.sdk.account.ui.bind.Bind
import com.galnotra.sdk.account.ui.view.bindView
import com.galnotra.sdk.base.channel.ChannelBehaviorScene
import com.galnotra.sdk.base.channel.ChannelServiceFactory
import com.galnotra.sdk.base.channel.behaviorHide
import com.galnotra.sdk.base.channel.channelType
import com.galnotra.sdk.base.channel.toLoginType
import com.galnotra.sdk.base.handler.HandlerFactory
import com.galnotra.sdk.base.observer.Observables
import com.galnotra.sdk.base.observer.observe
import com.galnotra.sdk.base.strategy.login.LoginOrderManager
import com.galnotra.sdk.base.ui.Alert
import com.galnotra.sdk.base.ui.Toasts
import com.galnotra.sdk.base.ui.view.SimpleRecyclerListAdapter
import com.galnotra.sdk.base.ui.view.doOnClick
import com.galnotra.sdk.biz.account_ui.R
import com.galnotra.sdk.common.constant.LoginType
import com.galnotra.sdk.common.error.CommonErrorHelper

class AccountBindingsFragment :
    Fragment(R.layout.lilith_sdk_account_bindings),
    AndroidExtensions by AndroidExtensionsImpl() {

    private lateinit var bind: Bind
    private lateinit var adapter: SimpleRecyclerListAdapter<AccountBinding>

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The first lambda handles a bind success: it rebuilds the list, then broadcasts the bound
        // type. The second lambda ignores failures, so a failed bind leaves the list unchanged.
        bind = Bind(requireActivity(),
            lifecycleScope,
            { _, params ->
                updateList()
                AccountNotification.notifyBindSuccess(params.type)
            },
            { _, _ ->
                // Do nothing
            }
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        KaceViewUtils.findViewById(view, R.id.title, TextView::class.java).text =
            getString(R.string.lilith_sdk_account_profile_account_bind)

        // The row binder runs on each bind, so every view state set below is reapplied whenever
        // updateList submits a new list.
        adapter = SimpleRecyclerListAdapter(
            R.layout.lilith_sdk_account_binding_item, emptyList(),
            { holder, item ->
                val loginType = item.loginType
                loginType.bindView(
                    holder.itemView.findViewById(R.id.loginIcon),
                    holder.itemView.findViewById(R.id.loginTitle)
                )
                holder.itemView.findViewById<TextView>(R.id.loginDesc).run {
                    // The description is hidden when it is null or empty. updateList always passes
                    // null, so rows built there show no description.
                    visibility = if (item.loginDesc.isNullOrEmpty()) View.GONE else View.VISIBLE
                    text = item.loginDesc
                }
                holder.itemView.findViewById<TextView>(R.id.actionButton).run {
                    // Once a type is bound, the button is disabled and shows the linked label
                    // instead of the bind label.
                    isEnabled = !item.isBound
                    text = getString(
                        if (item.isBound)
                            R.string.lilith_sdk_sp_uiless_swith_or_link_linked_label
                        else
                            R.string.lilith_park_sdk_uiless_bind_context
                    )
                }
                holder.itemView.run {
                    // Bound rows are disabled, except Google Play Games Services, which stays
                    // clickable so it can be unlinked. For example, a bound PGS row is enabled,
                    // but any other bound row is not.
                    isEnabled = !item.isBound || item.loginType == LoginType.TYPE_GOOGLE_PLAY_GAMES_SERVICES_LOGIN
                    doOnClick { onClickItem(item) }
                }
            }
        )

        KaceViewUtils.findViewById(view, R.id.recyclerView, RecyclerView::class.java).run {
            // With no item animator, resubmitting the whole list after each bind or unbind does
            // not animate row changes.
            itemAnimator = null
            layoutManager = LinearLayoutManager(this@AccountBindingsFragment.context, LinearLayoutManager.VERTICAL, false)
            this.adapter = this@AccountBindingsFragment.adapter
        }

        // This is the first fill of the list; later refreshes come from the bind and unbind
        // callbacks.
        updateList()

        // 处理绑定的回调
        Observables.getInternal().observe(viewLifecycleOwner, object : BindObserver() {
            override fun onUnBindSuccess(errCode: Int, request: Map<String, String>) {
                updateList()
            }

            // If the fragment is detached, context is null and the toast is skipped.
            override fun onUnBindFail(errCode: Int, request: Map<String, String>) = context?.let { context ->
                Toasts.show(context, CommonErrorHelper.getErrorTips(context, errCode, ""))
            } ?: Unit
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        setFragmentResult("refresh_profile", bundleOf("needRefresh" to true))
    }

    /**
     * Google Play Games Services asks for confirmation first: a bound row unlinks through
     * BindHandler, and an unbound row binds. Other types bind at once, without a prompt. Nothing
     * happens when there is no context.
     */
    private fun onClickItem(item: AccountBinding) = context?.let { context ->
        if (item.loginType == LoginType.TYPE_GOOGLE_PLAY_GAMES_SERVICES_LOGIN) {
            Alert.Builder(context)
                .setMessage(if (item.isBound) R.string.lilith_sdk_sp_uiless_pgs_unlink else R.string.lilith_sdk_sp_uiless_sdk_pgs_link)
                .setPositiveButton(R.string.lilith_sdk_abroad_common_confirm) { _, _ ->
                    if (item.isBound) {
                        HandlerFactory.get(BindHandler::class.java).unLinkGPSMap()
                    } else {
                        bind.bindThirdParty(item.loginType)
                    }
                }
                .setNegativeButton(R.string.lilith_sdk_abroad_common_cancel)
                .show()
        } else {
            bind.bindThirdParty(item.loginType)
        }
    } ?: Unit

    private fun updateList() {
        // With no logged-in user, the list is cleared and nothing else runs.
        val currentUser = UserManager.getInstance().currentUser ?: run {
            adapter.submitList(emptyList())
            return@updateList
        }
        val provider = ChannelServiceFactory.getInstance().getActiveChannelServiceProvider()
        // The order from LoginOrderManager is kept. The active channel's own login type is dropped
        // when the channel hides it in the BindItem scene.
        val loginTypes = LoginOrderManager.getOrderedThirdPartyLoginTypes()
            .filter { loginType ->
                val isHide = provider?.channelType()?.toLoginType() == loginType
                    && provider.behaviorHide(ChannelBehaviorScene.BindItem)
                if (!isHide) {
                    true
                } else {
                    // A hidden type is still listed if the user's boundLoginTypes already contains
                    // it. For example, if the channel maps to type X and hides it, X appears only
                    // when X is bound.
                    UserManager.getInstance().currentUser
                        ?.userInfo?.boundLoginTypes
                        ?.contains(loginType) ?: false
                }
            }
            .map {
                AccountBinding(
                    loginType = it,
                    loginDesc = null,
                    isBound = currentUser.userInfo.containsLoginType(it)
                )
            }
        adapter.submitList(loginTypes)
    }

    companion object {
        const val TAG = "AccountBindingsFragment"
    }
}
