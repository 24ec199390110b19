/*
 * Serves as the base for one analytics backend's report strategy. Every hook does nothing by
 * default, and getSwitchControlBySelf returns false. Subclasses override only the hooks their
 * backend needs: setup, event and revenue reporting, account events, forwarding of the game
 * activity lifecycle, and release. reportType is fixed at construction and lets callers tell
 * strategies apart.
 */
package com.galnotra.sdk.base.report

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.galnotra.sdk.base.model.User
import com.galnotra.sdk.context.SDKContext

open class BaseReportStrategy(val reportType: String) {
    /**
     * 初始化ReportContext个数据
     */
    open fun initBeforeAgreement(sdkContext: SDKContext, reportContext: ReportContext) {

    }

    /**
     * 读取渠道信息
     */
    open fun initChannelInfo(context: Context) {

    }

    /**
     * 分析服务初始化
     */
    open fun start(sdkContext: SDKContext, reportContext: ReportContext) {

    }

    /**
     * 是否完全自由控制开关
     */
    open fun getSwitchControlBySelf(): Boolean {
        // Default false: the strategy does not claim full control of its own on/off switch.
        return false
    }

    /**
     * 上报事件
     */
    open fun report(name: String, token: String?, parameters: Map<String, String?>?) {

    }

    /**
     * 上报带收益的事件
     */
    open fun reportWithRevenue(
        name: String, token: String?, currency: String, revenue: Double,
        parameters: Map<String, String?>?
    ) {

    }

    /**
     * 上报注册
     */
    open fun reportRegister(user: User) {

    }

    /**
     * Receives the logged-in user; like the other hooks, the default does nothing.
     */
    open fun reportLogin(user: User){

    }

    /**
     * 游戏端调用onCreate
     */
    open fun onGameActivityCreate(activity: Activity) {

    }

    /**
     * 游戏端调用onResume
     */
    open fun onGameActivityResume(activity: Activity) {

    }

    /**
     * 游戏端调用onPause
     */
    open fun onGameActivityPause(activity: Activity) {

    }

    /**
     * 游戏端调用onNewIntent
     */
    open fun onGameActivityNewIntent(activity: Activity, newIntent: Intent) {

    }

    /**
     * 释放资源
     */
    open fun destroy() {

    }
}
