/*
 * Keeps a singleton registry from pay type to strategy class and builds strategy instances on
 * request. Registration by class name loads the class reflectively, and nothing is stored when the
 * type is switched off in config or the class is missing. getPayStrategy returns null until
 * setSDKContext has supplied a context; it then checks the type again and hands construction to
 * BasePayStrategy.createStrategy. isPayValid decides each type from config switches, configured
 * ids and whether a unified channel exists.
 */
package com.galnotra.sdk.payment

import android.app.Activity
import android.text.TextUtils

import com.galnotra.sdk.base.channel.ChannelServiceFactory
import com.galnotra.sdk.base.config.AndroidResConfig
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.model.ComplicanceMode
import com.galnotra.sdk.base.model.ConfigParmsInfo
import com.galnotra.sdk.base.strategy.pay.BasePayStrategy
import com.galnotra.sdk.common.constant.PayType
import com.galnotra.sdk.common.constant.PayType.*
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.context.SDKContext

import java.util.HashMap

class PaymentPluginManager private constructor() : PaymentService {
  /**
   * A plain HashMap with no locking; a later put for the same type replaces the earlier class.
   */
  private val sPayMap: MutableMap<PayType, Class<out BasePayStrategy>> = HashMap()
  private var mSDKContext: SDKContext? = null

  @Suppress("UNCHECKED_CAST")
  fun put(type: PayType, className: String) {
    // Checked at registration, so a type disabled when put runs stays unregistered even if enabled
    // later.
    if (!isPayValid(type)) {
      return
    }
    try {
      // The cast is unchecked; the overload below stores the class only if it extends
      // BasePayStrategy.
      val c: Class<out BasePayStrategy> = Class.forName(className) as Class<out BasePayStrategy>
      put(type, c)
    } catch (e: ClassNotFoundException) {
      // A missing class is logged at debug level and the type stays unregistered.
      LLog.d(TAG, "there is no $className")
    }
  }

  fun put(type:PayType, clazz: Class<out BasePayStrategy>){
    if (BasePayStrategy::class.java.isAssignableFrom(clazz)) {
      sPayMap[type] = clazz
    }
  }

  fun getPayStrategy(activity: Activity?, payType:PayType, listener: BasePayStrategy.PayListener?): BasePayStrategy? {
    val sdkContext = mSDKContext
    if (activity == null || sdkContext == null) {
      LLog.e(TAG, "getPayStrategy: activity or sdkContext is null")
      return null
    }
    // Config is read again at lookup, so a type registered earlier can still be refused here.
    if (!isPayValid(payType)) {
      LLog.e(TAG, "getPayStrategy: payType is invalid")
      return null
    }
    val c = sPayMap[payType]
    return if (c == null || !BasePayStrategy::class.java.isAssignableFrom(c)) {
      null
    } else BasePayStrategy.createStrategy(sdkContext, activity, payType, c, listener)
  }

  fun isModuleValid(payType: PayType):Boolean{
    val c = sPayMap[payType]
    return c != null && BasePayStrategy::class.java.isAssignableFrom(c)
  }

  override fun isPayValid(payType: PayType): Boolean {
    val switchBundle = SDKConfig.readOnlyConfigBundle
    val configParmsInfo: ConfigParmsInfo = SDKConfig.configParams
    return when (payType) {
      TYPE_ALI_ACL, TYPE_ALI_SCAN,TYPE_ALI ->
        switchBundle.getBoolean("lilith_sdk_switch_p_ali", false)
      // For example, with the wt switch on but wechatAppId empty, the result is false.
      TYPE_WECHAT_SCAN,TYPE_WECHAT ->
        switchBundle.getBoolean("lilith_sdk_switch_p_wt", false)&&
          checkParam(configParmsInfo.wechatAppId)
      TYPE_GOOGLE ->
        switchBundle.getBoolean("lilith_sdk_switch_p_g", false)
      // No switch is read: virtual pay is valid only in DOMESTIC compliance mode.
      TYPE_VIRTUAL -> SDKConfig.isComplicanceMode() == ComplicanceMode.DOMESTIC
      TYPE_ALI_SIGN_CONTRACT -> switchBundle.getBoolean("lilith_sdk_switcher_pay_ali_sign_contract",false)
      TYPE_OPPO -> {
        // With a unified channel present, the store-specific checks are skipped and the type is
        // valid.
        if(!ChannelServiceFactory.getInstance().hasUniChannel()){
          !AndroidResConfig.getConfigValue(SDKConfig.context,"lilith_sdk_oppo_secret","").isNullOrBlank() &&
          switchBundle.getBoolean("lilith_sdk_switch_p_oppo",false)
        }else{
          return true
        }
      }
      TYPE_HONOR -> {
        if(!ChannelServiceFactory.getInstance().hasUniChannel()) {
          switchBundle.getBoolean("lilith_sdk_switch_p_honor", false) && !SDKConfig.configParams.honorAppId.isNullOrBlank() && !SDKConfig.configParams.honorCpId.isNullOrBlank()
        }else{
          return true
        }
      }
      TYPE_XIAOMI -> {
        return if(!ChannelServiceFactory.getInstance().hasUniChannel()){
          switchBundle.getBoolean("lilith_sdk_switch_p_xiaomi", false)
        }else{
          return true
        }
      }
      TYPE_VIVO -> {
        if(!ChannelServiceFactory.getInstance().hasUniChannel()) {
          switchBundle.getBoolean("lilith_sdk_switch_p_vivo", false) && !AndroidResConfig.getConfigValue(SDKConfig.context,"lilith_sdk_vivo_appid","").isNullOrBlank()
        }else{
          return true
        }
      }
      TYPE_RU_STORE -> {
        switchBundle.getBoolean("lilith_sdk_switch_p_ru_store", false)
      }
      // These types are valid only when a unified channel exists.
      TYPE_UNI_HUAWEI,TYPE_UNI_OPPO,TYPE_UNI_HONOR,TYPE_UNI_MI,TYPE_UNI_VIVO,TYPE_UNI_TAPTAP -> {
        return ChannelServiceFactory.getInstance().hasUniChannel()
      }
      else -> false
    }
  }

  private fun checkParam(param: String?): Boolean {
    // Null and empty count as missing, but whitespace counts as present, unlike the isNullOrBlank
    // checks above.
    return !TextUtils.isEmpty(param)
  }

  fun setSDKContext(sdkContext: SDKContext?) {
    mSDKContext = sdkContext
  }

  companion object {
    private const val TAG = "PayDependencyManager"
    /**
     * Created eagerly with the companion, so every getInstance call returns this one manager.
     */
    private val instance = PaymentPluginManager()

    @JvmStatic
    fun getInstance(): PaymentPluginManager = instance
  }
}
