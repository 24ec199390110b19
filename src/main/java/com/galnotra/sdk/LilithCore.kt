/*
 * Stores the Application and the LLHConfiguration it is given and forwards initialization,
 * post-agreement setup and activity results to the LilithSDK singleton. Both fields can only be
 * set from inside this object, and each stays null until init or initSDKConfig has run.
 */
package com.galnotra.sdk

import android.app.Activity
import android.app.Application
import android.content.Intent
import com.galnotra.sdk.base.model.LLHConfiguration
import com.galnotra.sdk.common.callback.ParkInitCallback

object LilithCore {
    internal var application: Application? = null
        private set

    internal var config: LLHConfiguration? = null
        private set

    /**
     * Keeps the Application before forwarding it, so application is already set when LilithSDK
     * starts its own init.
     */
    fun init(application: Application) {
        this.application = application
        LilithSDK.getInstance().init(application, true)
    }

    /**
     * The config is kept here before LilithSDK receives it, so readers in this module see the same
     * object.
     */
    fun initSDKConfig(config: LLHConfiguration, callback: ParkInitCallback) {
        this.config = config
        LilithSDK.getInstance().initSDKConfig(null, config, callback)
    }

    @Deprecated("", ReplaceWith("LilithSDK.getInstance().initAfterAgreementAgreed()"))
    fun initSDKDependencies() {
        LilithSDK.getInstance().initAfterAgreementAgreed()
    }

    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        LilithSDK.getInstance().onActivityResult(activity, requestCode, resultCode, data)
    }
}
