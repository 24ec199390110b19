/*
 * Singleton that polls a server for a VIP red point count and opens the VIP web page. init
 * registers login and bind observers that each restart polling, which runs checkVipRedPoint every
 * five minutes; a restart that fails checkParams cancels polling without scheduling a new job.
 * checkVipRedPoint posts account and game identifiers as JSON and hands the response to
 * CheckVipRedPointCallback, while sendVipRedPointBroadcast stores the count in UserManager and
 * broadcasts it within this app's package. showVip checks the account state through
 * getVipPageAvailability before launching the page activity.
 */
package com.galnotra.sdk.base.vip

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import com.galnotra.sdk.account.AccountService
import com.galnotra.sdk.account.base.manager.UserManager
import com.galnotra.sdk.account.base.observer.BindObserver
import com.galnotra.sdk.account.base.observer.LoginObserver
import com.galnotra.sdk.account.ui.LilithVipV2Activity
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.manager.ThreadManager
import com.galnotra.sdk.base.model.VipInfo
import com.galnotra.sdk.base.network.HttpsEngine
import com.galnotra.sdk.base.observer.Observables
import com.galnotra.sdk.base.spi.ServiceManager
import com.galnotra.sdk.base.web.WebViewParams
import com.galnotra.sdk.common.constant.Constants
import com.galnotra.sdk.common.util.AppUtils
import com.galnotra.sdk.common.util.DeviceUtils
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.httpkit.OkHttpDefaults
import java.io.Serializable
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

object LilithVip {
    private const val TAG = "LilithVip"

    /**
     * Status codes returned by getVipPageAvailability and showVip: zero and positive values
     * describe configuration or binding, negative values mean the call could not proceed.
     */
    private const val SUCCESS=0
    private const val VIP_PAGE_URL_NOT_FOUND=1
    const val LILITH_ID_NOT_BOUND=2
    /**
     * 登陆未完成
     */
    private const val LOGIN_UN_FINISH=-1

    /**
     * 账号模块加载失败
     */
    private const val MODULE_LOAD_ERROR=-2

    /**
     * 打开vip页面失败
     */
    private const val START_ACTIVITY_ERROR=-3
     private const val VIP_RED_URL = "/public/v2/vip/red_point"
    /**
     * Handle of the single polling task; cancelled and replaced on each restart.
     */
    private var vipRedPointJob: ScheduledFuture<*>? = null
    /**
     * Copy-on-write set, so callbacks may be added or removed from any thread while it is
     * iterated, and the same callback is held once.
     */
    internal val vipRedPointCallbackList = CopyOnWriteArraySet<VipRedPointCallback>()
    private val client by lazy { OkHttpDefaults.defaultClient() }

    private val bindObserver = object : BindObserver() {
        override fun onSuccess(
            errCode: Int,
            request: Map<String, String>,
            response: JSONObject
        ) {
            LLog.d(TAG, "bind success")
            // Each successful bind restarts polling with the current account state.
            startPolling()
        }
    }

    private val mLoginObserver = object: LoginObserver() {
        override fun onSuccess(
            errCode: Int,
            request: Map<String, String>,
            data: JSONObject
        ) {
            LLog.d(TAG, "login success")
            startPolling()
        }
    }

    fun init() {
        // Both observers are added only here, so polling never starts before init is called.
        Observables.getInternal().addObserver(bindObserver, 0)
        Observables.getInternal().addObserver(mLoginObserver, 0)
    }

    /**
     * 是否展示 VIP 入口：配置开启且 VIP 页面地址非空时为 true。
     */
    internal fun shouldShowVipEntrance(): Boolean {
        val params = SDKConfig.getConfigParams()
        // Example: entrance enabled with an empty URL still returns false.
        return params.isShowVipEntrance && !params.vipWebViewUrl.isNullOrEmpty()
    }

    /**
     * 注册VIP红点变化回调。
     * @param callback VipRedPointCallback回调对象，不能为空
     */
    fun registerVipRedPointCallback(callback: VipRedPointCallback) {
        LLog.reportTraceLog(TAG, "registerVipRedPointCallback")
        // Registering does not start polling; a callback only lets checkParams pass on the next
        // login or bind when the entrance is hidden.
        vipRedPointCallbackList.add(callback)
    }

    /**
     * 注销VIP红点变化回调。
     * @param callback VipRedPointCallback回调对象，不能为空
     */
    fun unRegisterVipRedPointCallback(callback: VipRedPointCallback) {
        LLog.reportTraceLog(TAG, "unRegisterVipRedPointCallback")
        vipRedPointCallbackList.remove(callback)
    }

    /**
     * 启动VIP红点轮询任务。
     * 每次启动前会取消已存在的轮询任务，避免重复轮询。
     */
    private fun startPolling() {
        val action = Runnable {
            checkVipRedPoint()
        }
        try {
            // The previous job is cancelled, interrupting it if running, before the check, so a
            // failed check leaves no polling at all.
            vipRedPointJob?.cancel(true)
            if (!checkParams()) {
                return
            }
            // Zero initial delay runs the first check at once; the five-minute delay counts from
            // the end of each run, and a run only enqueues the request.
            vipRedPointJob =
                ThreadManager.getInstance().getScheduleService().scheduleWithFixedDelay(
                    action,
                    0,
                    5,
                    TimeUnit.MINUTES
                )
        } catch (e: Exception) {
            // Scheduling errors are logged; the old job stays cancelled.
            LLog.d(TAG, "startPolling exception", e)
        }
    }

    /**
     * 查询VIP红点状态。
     * 发起后台请求，解析返回并同步发送VIP未领取礼包数广播。
     * 仅在参数校验通过且需要时调用。
     */
    fun checkVipRedPoint() {
        // Public entry point, so it rechecks the same conditions as polling before sending
        // anything.
        if (!checkParams()) {
            return
        }
        val accountService = ServiceManager.getInstance().get(AccountService::class.java) ?: return
        val user = accountService.getCurrentUser() ?: return
        try {
            // The leading slash makes the path replace any path in vipApi, keeping only its
            // scheme, host and port; a malformed vipApi throws and is caught below.
            val url = SDKConfig.getConfigParams().vipApi.toHttpUrl()
                .resolve(VIP_RED_URL)
                .toString()
            var params = HttpsEngine.getInstance().requestParamsWrapper.getCommonParams()
            // Common request parameters are copied into a new JSON object and the account fields
            // are added on top, overwriting any with the same key.
            val mParams = JSONObject(params)
            mParams.put("game_id", SDKConfig.getConfigParams().gameId)
            mParams.put("vip_id", user.userInfo.lilithId.toString())
            mParams.put("app_id", SDKConfig.getConfigParams().appId)
            mParams.put("app_uid", user.appUid.toString())
            mParams.put("open_id", user.userInfo.gmOpenId)
            mParams.put("app_token", user.appToken)
            val body: RequestBody =
                mParams.toString().toRequestBody("application/json".toMediaTypeOrNull())

            val request = Request.Builder()
                .url(url).post(body)
                .build()
            // The call is asynchronous; the response is handled by CheckVipRedPointCallback on an
            // OkHttp thread, not here.
            client.newCall(request)
                .enqueue(CheckVipRedPointCallback())
        } catch (e: Exception) {
            LLog.d(TAG, "checkVipRedPoint exception ", e)
        }
    }

    internal fun sendVipRedPointBroadcast(count: Int) {
        // The stored VipInfo is replaced, not updated, so it holds only the latest count.
        val vipInfo = VipInfo()
        vipInfo.setUnReceiveGiftBag(count)
        UserManager.getInstance().vipInfo = vipInfo
        val intent = Intent(
            Constants.BroadcastConstants.getRequiredAction(SDKConfig.getContext())
        )
        // setPackage restricts delivery to receivers in this app's package.
        intent.setPackage(SDKConfig.getContext()?.getPackageName())
        intent.putExtra("type", Constants.BroadcastConstants.TYPE_VIP_RED_POINT)
        intent.putExtra("count", count)
        SDKConfig.getContext()?.sendBroadcast(intent)
    }

    /**
     * 检查VIP页面是否可用。
     * @return SUCCESS(0)表示可用，VIP_PAGE_URL_NOT_FOUND(1)表示地址为空，LOGIN_UN_FINISH(-1)表示未登录，MODULE_LOAD_ERROR(-2)表示账号服务未加载，LILITH_ID_NOT_BOUND(2)表示未绑定LilithID.
     */
    fun getVipPageAvailability(): Int {

        // Checks run in a fixed order and the first failure wins: with no page URL and no user,
        // the result is 1, not -1.
        if (TextUtils.isEmpty(SDKConfig.getConfigParams().vipWebViewUrl)) {
            return VIP_PAGE_URL_NOT_FOUND
        }
         val accountService =
            ServiceManager.getInstance().get(AccountService::class.java)
                ?: return MODULE_LOAD_ERROR

        val user = accountService.getCurrentUser()
            ?: return LOGIN_UN_FINISH

        if (user.userInfo.lilithId.isNullOrBlank()) {
            LLog.w(TAG, "lilith_id is null or blank")
            return LILITH_ID_NOT_BOUND
        }
        return SUCCESS
    }

    /**
     * 权限检查，跳转vip界面. 跳转到游戏展示VIP内容
     * @param activity 宿主页面
     * @param source 来源标识
     * @return [LilithVip.getVipPageAvailability]
     */
    @JvmOverloads
    fun showVip(activity: Activity, source: String = "usercenter"): Int {
        // Returns the availability code unchanged, so callers receive the same values documented
        // there.
        if (getVipPageAvailability() != SUCCESS) {
            return getVipPageAvailability()
        }
        // These lookups repeat ones already checked and serve to obtain the service and user.
        val accountService = ServiceManager.getInstance().get(AccountService::class.java)
            ?: return MODULE_LOAD_ERROR
        val user = accountService.getCurrentUser()
            ?: return LOGIN_UN_FINISH
        // Role values come from the current role info, which may be absent; OkHttp adds a null
        // role_id or role_name as a bare parameter name without a value.
        val url = SDKConfig.getConfigParams().vipWebViewUrl.toHttpUrl()
            .newBuilder()
            .addQueryParameter("app_id", SDKConfig.getConfigParams().appId)
            .addQueryParameter("app_uid", user.appUid.toString())
            .addQueryParameter("role_id", accountService.getCurrentRoleInfo()?.roleId)
            .addQueryParameter("vip_id", user.userInfo.lilithId.toString())
            .addQueryParameter("app_token", user.appToken)
            .addQueryParameter(
                "locale",
                DeviceUtils.getLilithLanguageCode(SDKConfig.getLocale())
            )
            .addQueryParameter("open_id", user.userInfo.gmOpenId)
            .addQueryParameter("vip_sdk_version", AppUtils.getSDKVersionName(activity))
            .addQueryParameter("vip_sdk_platform", "android")
            .addQueryParameter("orientation", "portrait")
            .addQueryParameter(
                "server_id",
                accountService.getCurrentRoleInfo()?.serverId.toString()
            )
            .addQueryParameter("role_name", accountService.getCurrentRoleInfo()?.roleName)
            .addQueryParameter("source", source)
            .build()

        try {
            // Failures to launch the page, such as an undeclared activity, map to
            // START_ACTIVITY_ERROR (-3).
            val intent = Intent(
                activity,
                LilithVipV2Activity::class.java
            )
            val webViewParams = WebViewParams(url.toString())
            webViewParams.title = ""
            webViewParams.orientation = 1
            // The cast selects the Serializable putExtra overload.
            intent.putExtra("extra_params", webViewParams as Serializable)
            activity.startActivity(intent)
        } catch (e: Exception) {
            LLog.e(TAG, "startActivity error", e)
            return START_ACTIVITY_ERROR
        }
        return SUCCESS
    }

    private fun checkParams(): Boolean {
        val accountService =
            ServiceManager.getInstance().get(AccountService::class.java) ?: return false
        val user = accountService.getCurrentUser() ?: return false
        // Polling needs a vipApi and a bound lilithId, plus either a shown entrance with a page
        // URL or at least one red point callback; with the entrance hidden and no callbacks, the
        // result is false.
        val flag = !SDKConfig.getConfigParams().vipApi.isNullOrBlank() &&
                    !user.userInfo.lilithId.isNullOrBlank() &&
                    (
                    (
                            SDKConfig.getConfigParams().isShowVipEntrance &&
                                    !SDKConfig.getConfigParams().vipWebViewUrl.isNullOrBlank()
                            ) ||
                            vipRedPointCallbackList.isNotEmpty()
                    )
        return flag
    }
}
