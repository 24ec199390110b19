package com.galnotra.sdk.account.ui.profile

import androidx.lifecycle.ViewModel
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
import org.koin.core.component.inject
import org.koin.core.component.injectOrNull
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Profile page state holder. The state starts as Loading and only reload() replaces it.
 */
internal class ProfileViewModel : ViewModel() {
    private val accountService: AccountService by inject()
    private val agreementPay: AgreementPay? by injectOrNull()

    private val _userProfileFlow: MutableStateFlow<UserProfileUiState> = MutableStateFlow(UserProfileUiState.Loading)
    val userProfileFlow: StateFlow<UserProfileUiState> = _userProfileFlow.asStateFlow()

    /**
     * Any red-point success rebuilds the whole state. The red-point flag is read again from
     * UserManager, not taken from count.
     */
    private val vipRedPointCallback = object : VipRedPointCallback {
        override fun onSuccess(count: Int) {
            reload()
        }
    }

    /**
     * The callback is registered only when the VIP entrance is shown. addCloseable unregisters it
     * when the ViewModel is cleared.
     */
    init {
        if (LilithVip.shouldShowVipEntrance()) {
            LilithVip.registerVipRedPointCallback(vipRedPointCallback)
            addCloseable {
                LilithVip.unRegisterVipRedPointCallback(vipRedPointCallback)
            }
        }
    }

    /**
     * With no current user the state becomes NotLoggedIn. Otherwise settings and user fields are
     * rebuilt from current config on every call.
     */
    fun reload() {
        val user = accountService.getCurrentUser()
        if (user == null) {
            _userProfileFlow.value = UserProfileUiState.NotLoggedIn
            return
        }

        // unSignContract is false when agreementPay was not injected or the config is foreign.
        val settings = ProfilePageSettings(
            vipEntrance = LilithVip.shouldShowVipEntrance(),
            bindThirdPartyAccount = LoginOrderManager.getOrderedThirdPartyLoginTypes().isNotEmpty() && !ChannelServiceFactory.getInstance().isSceneHide(ChannelBehaviorScene.BindAccount),
            switchAccount = !ChannelServiceFactory.getInstance().isSceneHide(ChannelBehaviorScene.LocalAccounts) && !SDKConfig.isPublication(),
            qrcodeLogin = CommonSwitchManager.commonSwitchValid(CommonSwitchType.TYPE_SHOW_SCAN),
            deviceManagement = SDKConfig.getConfigParams().isShowDeviceManager(),
            unSignContract = if (!SDKConfig.isForeign() && agreementPay?.isAgreementPaySupported(PayType.TYPE_ALI_SIGN_CONTRACT) == true &&
                !ChannelServiceFactory.getInstance().isSceneHide(ChannelBehaviorScene.AgreementPay)
            ) true else false,
            bindEmailBtn = SDKConfig.isForeign() && !user.userInfo.bindEmail.isNullOrEmpty(),
            cancelAccount = !CommonSwitchManager.commonSwitchValid(CommonSwitchType.TYPE_HIDE_CANCEL_ACCOUNT),
        )

        // lastLoginTime is scaled by 1000, so 5 becomes 5000. Missing VIP info counts as zero gift
        // bags, so hasVipRedPoint is false.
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
}
