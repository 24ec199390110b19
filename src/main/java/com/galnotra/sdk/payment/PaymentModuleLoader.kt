package com.galnotra.sdk.payment

import com.galnotra.sdk.base.spi.ModuleLoader
import com.galnotra.sdk.base.spi.ServiceManager
import com.galnotra.sdk.base.spi.ServiceProvider
import com.galnotra.sdk.base.strategy.pay.cashier.CashierServiceImpl
import com.galnotra.sdk.context.SDKContext
import com.galnotra.sdk.payment.cashier.CashierService
import com.galnotra.sdk.payment.interceptor.PluginRegisterInterceptor
import com.galnotra.sdk.payment.tpp.AgreementPay
import com.galnotra.sdk.payment.tpp.TppService
import com.galnotra.sdk.payment.tpp.TppServiceImpl

/**
 * The payment module: registers the pay strategies once the SDK is configured, the pay switches
 * (PaymentService), the third-party pay service for the channel pay and the profile's
 * agreement pay, and the web cashier.
 * Store channels register themselves (GooglePayModuleLoader).
 */
class PaymentModuleLoader : ModuleLoader {

    override fun load(context: SDKContext) {
        context.lifecycle.addLifecycleInterceptor(PluginRegisterInterceptor())
        ServiceManager.getInstance().put(ServiceProvider(PaymentService::class.java, value = PaymentPluginManager.getInstance()))
        ServiceManager.getInstance().put(ServiceProvider(TppService::class.java, value = TppServiceImpl))
        ServiceManager.getInstance().put(ServiceProvider(AgreementPay::class.java, value = TppServiceImpl))
        ServiceManager.getInstance().put(ServiceProvider(CashierService::class.java, value = CashierServiceImpl))
    }
}
