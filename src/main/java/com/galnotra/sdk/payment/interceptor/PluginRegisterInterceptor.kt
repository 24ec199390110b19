/*
 * Registers payment strategies with the payment plugin manager when the SDK lifecycle reaches the
 * Configured state. The lifecycle calls onStateChanged, which gives the manager the SDK context
 * and then maps each pay type to a fully qualified strategy class name. SDKConfig.isForeign picks
 * one of two fixed sets. Classes are named only by string, so a renamed or moved strategy class is
 * not caught by the compiler here.
 */
package com.galnotra.sdk.payment.interceptor

import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.common.constant.PayType
import com.galnotra.sdk.lifecycle.SDKLifecycle
import com.galnotra.sdk.lifecycle.SDKLifecycleInterceptor
import com.galnotra.sdk.payment.PaymentPluginManager

class PluginRegisterInterceptor : SDKLifecycleInterceptor {
    /**
     * Only the Configured state triggers this interceptor, so registration happens on that
     * transition and not on any other lifecycle state.
     */
    override val observeStates: Array<SDKLifecycle.State>
        get() = arrayOf(SDKLifecycle.State.Configured)

    override fun onStateChanged(data: SDKLifecycleInterceptor.StateChangeData, sdkLifecycle: SDKLifecycle) {
        // The context is set before any put, so the manager already holds it when the strategies
        // are registered.
        PaymentPluginManager.getInstance().setSDKContext(sdkLifecycle.sdkContext)
        registerPaymentPlugins()
    }

    private fun registerPaymentPlugins() {
        // The foreign branch registers three pay types and the other branch registers sixteen, so
        // a pay type from the other set has no entry.
        if (SDKConfig.isForeign()) {
            PaymentPluginManager.getInstance().put(PayType.TYPE_GOOGLE, "com.galnotra.sdk.base.strategy.pay.google.GooglePayStrategy")
            PaymentPluginManager.getInstance().put(PayType.TYPE_MY_CARD, "com.galnotra.sdk.base.strategy.pay.mycard.MyCardPayStrategy")
            PaymentPluginManager.getInstance().put(PayType.TYPE_RU_STORE, "com.galnotra.sdk.base.strategy.pay.ru.RustorePayStrategy")
        } else {
            PaymentPluginManager.getInstance().put(PayType.TYPE_VIRTUAL, "com.galnotra.sdk.base.strategy.pay.virtual.VirtualPayStrategy")
            PaymentPluginManager.getInstance().put(PayType.TYPE_ALI, "com.galnotra.sdk.base.strategy.pay.ali.AliPayStrategy")
            PaymentPluginManager.getInstance().put(PayType.TYPE_WECHAT, "com.galnotra.sdk.base.strategy.pay.wechat.WechatPayStrategy")
            // ALI, ALI_ACL and ALI_SCAN all map to the same AliPayStrategy class name, and WECHAT
            // and WECHAT_SCAN share WechatPayStrategy, so these types differ only by key.
            PaymentPluginManager.getInstance().put(PayType.TYPE_ALI_ACL, "com.galnotra.sdk.base.strategy.pay.ali.AliPayStrategy")
            PaymentPluginManager.getInstance().put(PayType.TYPE_ALI_SCAN, "com.galnotra.sdk.base.strategy.pay.ali.AliPayStrategy")
            PaymentPluginManager.getInstance().put(PayType.TYPE_WECHAT_SCAN, "com.galnotra.sdk.base.strategy.pay.wechat.WechatPayStrategy")
            PaymentPluginManager.getInstance().put(PayType.TYPE_OPPO, "com.galnotra.sdk.base.strategy.pay.oppo.OppoPayStrategy")
            PaymentPluginManager.getInstance().put(PayType.TYPE_HONOR, "com.galnotra.sdk.base.strategy.pay.honor.HonorPayStrategy")
            PaymentPluginManager.getInstance().put(PayType.TYPE_XIAOMI, "com.galnotra.sdk.base.strategy.pay.mi.XiaoMiPayStrategy")
            PaymentPluginManager.getInstance().put(PayType.TYPE_VIVO, "com.galnotra.sdk.base.strategy.pay.vivo.VivoPayStrategy")
            PaymentPluginManager.getInstance().put(PayType.TYPE_UNI_HUAWEI, "com.galnotra.sdk.base.strategy.pay.uni_huawei.UniHuaWeiPayStrategy")
            // The UNI_ variants point to classes in their own uni_ packages even when the simple
            // name matches the plain variant, for example uni_oppo.OppoPayStrategy versus
            // oppo.OppoPayStrategy.
            PaymentPluginManager.getInstance().put(PayType.TYPE_UNI_OPPO, "com.galnotra.sdk.base.strategy.pay.uni_oppo.OppoPayStrategy")
            PaymentPluginManager.getInstance().put(PayType.TYPE_UNI_VIVO, "com.galnotra.sdk.base.strategy.pay.uni_vivo.VivoPayStrategy")
            PaymentPluginManager.getInstance().put(PayType.TYPE_UNI_HONOR, "com.galnotra.sdk.base.strategy.pay.uni_honor.HonorPayStrategy")
            PaymentPluginManager.getInstance().put(PayType.TYPE_UNI_MI, "com.galnotra.sdk.base.strategy.pay.uni_mi.XiaoMiPayStrategy")
            PaymentPluginManager.getInstance().put(PayType.TYPE_UNI_TAPTAP, "com.galnotra.sdk.base.strategy.pay.uni_taptap.TapTapPayStrategy")
        }
    }
}
