/*
 * Holds the state of the account profile screen. reload reads the current user and several config
 * switches, then publishes either NotLoggedIn or a Data snapshot on a state flow that starts as
 * Loading. A second flow derived from it carries only the Data value, or null for the other
 * states, and is kept hot in the view model scope. When the VIP entrance is shown, a red-point
 * callback triggers reload and is unregistered when the view model is cleared. Nothing in the
 * constructor loads the profile, so callers must call reload, directly or through
 * collectWhileResumed.
 */
package com.galnotra.sdk.account.ui.profile

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.galnotra.sdk.account.AccountService
import com.galnotra.sdk.account.base.manager.UserManager
import com.galnotra.sdk.base.channel.ChannelBehaviorScene
import com.galnotra.sdk.base.channel.ChannelServiceFactory
import com.galnotra.sdk.base.config.CommonSwitchManager
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.strategy.login.LoginOrderManager
import com.galnotra.sdk.base.vip.LilithVip
import com.galnotra.sdk.base.vip.VipRedPointCallback
import com.galnotra.sdk.common.constant.CommonSwitchType
import com.galnotra.sdk.common.constant.PayType
import com.galnotra.sdk.payment.tpp.AgreementPay
import com.galnotra.sdk.base.spi.inject
import com.galnotra.sdk.base.spi.injectOrNull
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

internal class ProfileViewModel : ViewModel() {
    private val accountService: AccountService by inject()
    /**
     * accountService must be resolvable, while agreementPay may be absent; a null agreementPay
     * turns off the agreement-pay entry.
     */
    private val agreementPay: AgreementPay? by injectOrNull()

    /**
     * Only reload writes this value, so it stays Loading until the first reload call.
     */
    private val _userProfileFlow: MutableStateFlow<UserProfileUiState> = MutableStateFlow(UserProfileUiState.Loading)
    val userProfileFlow: StateFlow<UserProfileUiState> = _userProfileFlow.asStateFlow()

    /** The loaded profile whose bindings the page lists; null until one has loaded. */
    val bindingsFlow: StateFlow<UserProfileUiState.Data?> = userProfileFlow
        .map { it as? UserProfileUiState.Data }
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    /**
     * Kept in a field so the same instance is passed to both register and unregister.
     */
    private val vipRedPointCallback = object : VipRedPointCallback {
        override fun onSuccess(count: Int) {
            // The count is ignored, and any callback, even with zero, rebuilds the whole snapshot
            // instead of patching hasVipRedPoint.
            reload()
        }
    }

    init {
        // Registration depends on the entrance flag at construction time only; if the flag turns
        // on later, no callback is registered.
        if (LilithVip.shouldShowVipEntrance()) {
            LilithVip.registerVipRedPointCallback(vipRedPointCallback)
            // addCloseable runs when the view model is cleared, so the registered callback does
            // not outlive it.
            addCloseable {
                LilithVip.unRegisterVipRedPointCallback(vipRedPointCallback)
            }
        }
    }

    fun reload() {
        // Runs synchronously on the caller's thread, and each call replaces the whole published
        // value with a fresh snapshot.
        val user = accountService.getCurrentUser()
        if (user == null) {
            _userProfileFlow.value = UserProfileUiState.NotLoggedIn
            return
        }

        // shouldShowAgreementPay is false when agreementPay was not injected or the config is foreign.
        val settings = ProfilePageSettings(
            showVip = LilithVip.shouldShowVipEntrance(),
            showAccountBindings = LoginOrderManager.getOrderedThirdPartyLoginTypes().isNotEmpty() && !ChannelServiceFactory.getInstance().isSceneHide(ChannelBehaviorScene.BindAccount),
            showLocalAccounts = !ChannelServiceFactory.getInstance().isSceneHide(ChannelBehaviorScene.LocalAccounts) && !SDKConfig.isPublication(),
            showScanAuth = CommonSwitchManager.commonSwitchValid(CommonSwitchType.TYPE_SHOW_SCAN),
            showDeviceManagement = SDKConfig.getConfigParams().isShowDeviceManager(),
            shouldShowAgreementPay = if (!SDKConfig.isForeign() && agreementPay?.isAgreementPaySupported(PayType.TYPE_ALI_SIGN_CONTRACT) == true &&
                !ChannelServiceFactory.getInstance().isSceneHide(ChannelBehaviorScene.AgreementPay)
            ) true else false,
            showPasswordManagement = SDKConfig.isForeign() && !user.userInfo.bindEmail.isNullOrEmpty(),
            showDeleteAccount = !CommonSwitchManager.commonSwitchValid(CommonSwitchType.TYPE_HIDE_CANCEL_ACCOUNT),
        )

        // loginTime is lastLoginTime times 1000, so 120 becomes 120000. loginPlace uses the region
        // for foreign configs and the city name otherwise, with null becoming an empty string.
        // hasVipRedPoint is true only when the unreceived gift bag count is above zero, and
        // missing VIP info counts as 0. isGuest can only be true for foreign configs.
        _userProfileFlow.value = UserProfileUiState.Data(
            settings = settings,
            appUid = user.appUid.toString(),
            isIdentified = user.userInfo.isIdentified,
            loginTime = user.lastLoginTime * 1000,
            loginPlace = if (SDKConfig.isForeign()) user.userInfo.userRegion.orEmpty() else user.userInfo.loginCityName.orEmpty(),
            phone = user.userInfo.bindPhone,
            email = user.userInfo.bindEmail,
            hasVipRedPoint = (UserManager.getInstance().getVipInfo()?.unReceiveGiftBag ?: 0) > 0,
            isGuest = SDKConfig.isForeign() && !user.userInfo.aboradHasBindAnyOne(),
            hasPass = user.userInfo.isHasPass,
            boundLoginTypes = user.userInfo.boundLoginTypes.orEmpty(),
            availableLoginTypes = LoginOrderManager.getOrderedThirdPartyLoginTypes(),
            identifyName = user.userInfo.identifyName,
            identifyId = user.userInfo.identifyId,
        )
    }

    /** Run by the page on every resume: the profile is loaded again, since other screens may have changed it. */
    fun collectWhileResumed(fragment: Fragment) {
        // Skips the reload when the fragment is not attached, leaving the previous state in place.
        if (fragment.isAdded) reload()
    }
}
