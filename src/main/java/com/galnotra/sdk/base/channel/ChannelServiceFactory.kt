/*
 * Picks the active channel service and routes login, payment, exit, role reporting and scene
 * queries to it. Brand flags are computed once per factory instance from the ServiceManager
 * registry. Each routing path passes the checkChannelValid gate. It then takes the first
 * registered ChannelService provider that is a UniChannelService, or whose brand matches and whose
 * login or pay type is valid. getInstance holds the factory only weakly, so after collection a new
 * instance re-evaluates every flag.
 */
package com.galnotra.sdk.base.channel

import android.app.Activity
import com.galnotra.sdk.account.AccountService
import com.galnotra.sdk.base.model.RoleInfo
import com.galnotra.sdk.base.spi.ServiceManager
import com.galnotra.sdk.base.spi.ServiceProvider
import com.galnotra.sdk.base.spi.inject
import com.galnotra.sdk.common.constant.PayType
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.core.async.ResultCallback
import com.galnotra.sdk.payment.LLHPayParams
import com.galnotra.sdk.payment.LLHPayWay
import com.galnotra.sdk.payment.PaymentService
import java.lang.ref.WeakReference
import org.json.JSONObject

class ChannelServiceFactory private constructor() {

    /**
     * oppo 渠道设备
     */
    private val isOppo = checkBrand(ChannelType.OPPO)
    /**
     * Like isOppo, each flag is true only when a provider is registered for the type and its
     * checkBrand accepts it; a missing provider gives false through the == true comparison.
     */
    private val isHonor = checkBrand(ChannelType.HONOR)
    private val isXiaoMi = checkBrand(ChannelType.MI)
    private val isVivo = checkBrand(ChannelType.VIVO)

    /**
     * UNI flags bypass the single-brand rule: any one of them makes hasUniChannel and
     * checkChannelValid return true.
     */
    private val isUniXiaoMi = checkBrand(ChannelType.UNI_MI)
    private val isUniVivo = checkBrand(ChannelType.UNI_VIVO)
    private val isUniOppo = checkBrand(ChannelType.UNI_OPPO)
    private val isUniHonor = checkBrand(ChannelType.UNI_HONOR)
    private val isUniHuawei = checkBrand(ChannelType.UNI_HUAWEI)
    private val isUniTapTap = checkBrand(ChannelType.UNI_TAPTAP)


    /**
     * 检查渠道是否有效
     * 有submodule的设备，只能有一个渠道品牌，否则非法
     */
    fun checkChannelValid(): Boolean {
        // Without a UNI channel exactly one brand flag must hold; isOppo and isVivo both true
        // counts 2 and returns false, and no flags counts 0, also false.
        if (hasUniChannel()) return true
        val havedChannels = listOf(isOppo,isHonor,isXiaoMi,isVivo).count { it }
        return havedChannels == 1
    }


    fun getChannelInfoDetail(): String {
        // Gives an empty string when no ChannelService is registered or a UNI channel is present;
        // otherwise each of the four keys maps to "1" when its flag is set and "0" when not.
        if (!embedChannelModule() || hasUniChannel()) return ""
        val detail = JSONObject().apply {
            put("is_oplus", if (isOppo) "1" else "0")
            put("is_honor", if (isHonor) "1" else "0")
            put("is_xiaomi", if (isXiaoMi) "1" else "0")
            put("is_vivo", if (isVivo) "1" else "0")
        }
        return detail.toString()
    }

    fun checkBrand(type: ChannelType): Boolean {
        return getChannelInstance(type)?.checkBrand(type) == true
    }

    /**
     * 渠道的持有者是否实现了当前场景的delegate接口
     */
    fun getLoginDelegateChannel(): ChannelType? {
        val chan = getActiveChannelServiceProvider()?:return null
        val channelType = chan.channelType()?:return null
        // Returns the active type only when its provider delegates the Login scene; any missing
        // piece gives null.
        return channelType.takeIf { chan.behaviorDelegate(ChannelBehaviorScene.Login)==true }
    }
    fun getSwitchAccountDelegateChannel(): ChannelType? {
        val chan = getActiveChannelServiceProvider()?:return null
        val channelType = chan.channelType()?:return null
        return channelType.takeIf { chan.behaviorDelegate(ChannelBehaviorScene.SwitchAccount)==true }
    }


    fun getActivePayWay(): LLHPayWay? {
        if (checkChannelValid().not()) return null
        val chan = getActiveChannelServiceProvider() ?: return null
        val instance = chan.instance ?: return null
        // A UniChannelService supplies its own payWay; any other active instance uses
        // LLHPayWay.Price.
        return if (instance is UniChannelService) instance.payWay else LLHPayWay.Price
    }

    fun doChannelPay(activity: Activity, params: LLHPayParams): Boolean {
        if (checkChannelValid().not()) return false
        val paymentService by inject<PaymentService>()
        // Providers are scanned in registry order and the first UNI instance wins; others must
        // parse by name to a ChannelType whose brand matches and whose mapped PayType
        // PaymentService reports valid.
        val mProvider = ServiceManager.getInstance().getAll(ChannelService::class.java).firstOrNull {
            if (it.instance is UniChannelService) return@firstOrNull  true  // UNI 渠道直接命中
            val type = ChannelType.fromType(it.name) ?: return@firstOrNull false

            checkBrand(type) && paymentService.isPayValid(type.toPayType())
        }


        LLog.d(TAG, "${mProvider?.name}")

        if (mProvider == null) return false
        val channelType = ChannelType.fromType(mProvider.name)
        // A UNI provider whose name does not parse as a ChannelType is paid with
        // PayType.TYPE_NONE.
        val payType = if(channelType == null) { PayType.TYPE_NONE } else { channelType.toPayType() }

        ChannelServicePay.getInstance().doPay(activity,payType, params)

        // True only reports that the request was handed to ChannelServicePay.
        return true
    }


    fun showExit(activity: Activity,callback: ResultCallback<Int,Unit>):Boolean{
        if (checkChannelValid().not()) return false
        val chan = getActiveChannelServiceProvider()
        // Exit is delegated only to a UniChannelService; otherwise false is returned and the
        // callback is never called.
        val riskChan = chan?.instance as? UniChannelService ?: return false
        riskChan.showExit(activity,callback)
        return true
    }



    /**
     * 获取当前激活的渠道
     */
    fun getActiveChannelServiceProvider(): ServiceProvider<ChannelService>? {
        if (checkChannelValid().not()) return null
        val accountService by inject<AccountService>()
        // Same selection as doChannelPay, except the type comes from channelType() and is checked
        // with AccountService.isLoginValid on the mapped LoginType.
        return ServiceManager.getInstance().getAll(ChannelService::class.java)
            .firstOrNull {
                if (it.instance is UniChannelService) return@firstOrNull  true  // UNI 渠道直接命中
                val type = it.channelType() ?: return@firstOrNull false
                checkBrand(type) && accountService.isLoginValid(type.toLoginType())
            }
    }

    private fun getChannelInstance(type: ChannelType) =
        when (type) {
            // The first two types are looked up under fixed lowercase names; every other type
            // under its channelName.
            ChannelType.OPPO -> ServiceManager.getInstance().get(ChannelService::class.java, "oppo")
            ChannelType.HONOR -> ServiceManager.getInstance().get(ChannelService::class.java, "honor")
            else -> ServiceManager.getInstance().get(ChannelService::class.java, type.channelName)
        }


    /**
     * 是否使用了渠道权限模块
     */
    private fun embedChannelModule(): Boolean {
        return ServiceManager.getInstance().getAll(ChannelService::class.java).isNotEmpty()
    }

    /**
     * 获取当前激活的渠道
     */
    fun getActiveChannelType(): ChannelType? {
        return getActiveChannelServiceProvider()?.channelType()
    }


    fun hasUniChannel():Boolean{
         return isUniXiaoMi || isUniHuawei || isUniOppo || isUniVivo ||isUniHonor ||isUniTapTap

    }



    fun reportGameRole(activity: Activity, roleInfo: RoleInfo) {
        val chan = getActiveChannelServiceProvider()?.instance
        if(chan!=null){
            chan.reportGameRole(activity,roleInfo)
        }else{
            // With no active channel the role is only logged, not reported.
            LLog.w(TAG,"reportGameRole >>> no active channel service found")
        }
    }

    fun isSceneHide(scene: ChannelBehaviorScene):Boolean{
        val chan = getActiveChannelServiceProvider()?:return false
        // A missing active provider or a null answer counts as false; the two methods below follow
        // the same rule.
        return chan.behaviorHide(scene)?:false
    }

    fun isSceneDelegate(scene: ChannelBehaviorScene):Boolean{
        val chan = getActiveChannelServiceProvider()?:return false
        return chan.behaviorDelegate(scene)?:false
    }

    fun isBlockInterface(scene: ChannelBehaviorScene):Boolean{
        val chan = getActiveChannelServiceProvider()?:return false
        return chan.behaviorFilter(scene)?:false
    }

    companion object {
        private const val TAG = "ChannelServiceFactory"

        private var instanceRef: WeakReference<ChannelServiceFactory?>? = null

        @JvmStatic
        fun getInstance(): ChannelServiceFactory {
            instanceRef?.get()?.let{
                return it
            }
            return ChannelServiceFactory().also {
                instanceRef = WeakReference(it)
            }
        }
    }

}
