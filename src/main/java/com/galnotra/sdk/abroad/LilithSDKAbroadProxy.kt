/*
 * Implements the proxy's platform calls for the overseas build by looking up a helper at call
 * time: services from ServiceManager, components from ManagerCenter, login strategies from
 * LoginPluginManager, or an activity for UI work. Results go back on one of two paths: the public
 * observers under numeric commands such as 44 and 48, or an SDKRemoteCallback through
 * callbackRemote. Token and third-party user calls share reAuth, which turns a strategy's
 * pre-login listener into a plain (ok, code, info) lambda. Share calls build a string Bundle and
 * launch ActionHandleActivity through startAction.
 */
package com.galnotra.sdk.abroad

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.galnotra.sdk.CommonResultCallback
import com.galnotra.sdk.LilithSDKProxy
import com.galnotra.sdk.account.AccountService
import com.galnotra.sdk.account.notification.AccountNotification
import com.galnotra.sdk.account.notification.AccountNotification.LoginScene
import com.galnotra.sdk.account.ui.AccountNavigator
import com.galnotra.sdk.account.ui.LoginResultReceiver
import com.galnotra.sdk.account.ui.PerformLoginActivity
import com.galnotra.sdk.base.activity.ActionHandleActivity
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.manager.ManagerCenter
import com.galnotra.sdk.base.model.EnvInfo
import com.galnotra.sdk.base.model.SkuItem
import com.galnotra.sdk.base.model.ThirdSocialUserInfo
import com.galnotra.sdk.base.observer.Observables
import com.galnotra.sdk.base.report.FirebaseService
import com.galnotra.sdk.base.service.SDKRemoteCallback
import com.galnotra.sdk.base.share.RemoteCallbackManager
import com.galnotra.sdk.base.spi.ServiceManager
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy
import com.galnotra.sdk.base.strategy.login.LoginPluginManager
import com.galnotra.sdk.base.web.BrowserStarter
import com.galnotra.sdk.lifecycle.SDKUIState
import com.google.android.gms.common.ConnectionResult
import com.galnotra.sdk.common.constant.ActionConstants
import com.galnotra.sdk.common.constant.LoginType
import com.galnotra.sdk.common.util.ReportUtil
import com.galnotra.sdk.compliance.useragreement.ProtocolUI
import com.galnotra.sdk.core.async.CallResult
import com.galnotra.sdk.core.async.ResultCallback
import com.galnotra.sdk.gamekit.gamedata.GameUserInfoManager
import com.galnotra.sdk.gamekit.lab.LABManager
import com.galnotra.sdk.payment.iap.IapProductType
import com.galnotra.sdk.payment.iap.IapServiceFactory

/**
 * 海外包的 SDK 代理：由 AbstractLilithSDK 按 lilith_sdk_is_foreign 选用，承接转发给代理的调用
 */
class LilithSDKAbroadProxy : LilithSDKProxy() {

    /** The registered FirebaseService fetches the id (and keeps it); without one the stored id is awaited. */
    override fun initFirebaseId(context: Context, callback: CommonResultCallback) {
        // ReportUtil reads the id only when no FirebaseService is registered, because get then
        // returns null.
        ServiceManager.getInstance().get(FirebaseService::class.java)?.initFirebaseId(context, callback)
            ?: ReportUtil.getFirebaseId(context, callback)
    }

    /** A login of the given type runs in PerformLoginActivity; its result reaches the observers. */
    override fun startLogin(activity: Activity?, loginType: LoginType?) {
        // A null activity drops the login silently, and no failure reaches the observers.
        activity ?: return
        // A null type becomes TYPE_NONE, so the intent extra and both notifications carry a
        // non-null type.
        val type = loginType ?: LoginType.TYPE_NONE
        // The receiver travels as an intent extra, which lets PerformLoginActivity hand its result
        // back. Success maps to notifyLoginSuccess and other errors map to notifyLoginFail.
        val receiver = LoginResultReceiver { result ->
            when (result) {
                is CallResult.Success -> AccountNotification.notifyLoginSuccess(LoginScene.LOGIN, result.data, type)
                // a login that has to bind a phone first (12010, 12200) goes on in its bind page, which reports later
                is CallResult.Error -> if (result.errCode != 12010 && result.errCode != 12200) {
                    AccountNotification.notifyLoginFail(LoginScene.LOGIN, type, result.errCode)
                }
            }
        }
        // The activity is started from the caller's activity context, so no new-task flag is
        // added.
        activity.startActivity(Intent(activity, PerformLoginActivity::class.java)
            .putExtra("loginType", type).putExtra("resultReceiver", receiver))
    }

    override fun startIdCertification(activity: Activity?) {
        AccountNavigator.showIdentify(activity)
    }

    override fun startBindPhone(activity: Activity?) {
        AccountNavigator.showBindPhone(activity)
    }

    /** The personal info page of the environment (its host with the im and forum env ids). */
    override fun showPersonalInfo(activity: Activity?, envInfo: EnvInfo?) {
        // The result of envInfo's toString is used as the page URL. A null envInfo passes null to
        // the starter.
        BrowserStarter.startBrowserActivity(activity, envInfo?.toString())
    }

    /** The push token that MyFirebaseMessagingService saved (FcmPush), "" before one came. */
    override fun getFirebaseToken(): String = ReportUtil.getFirebaseTokenFromSp(SDKConfig.context)

    /**
     * Unlike initFirebaseId, this always reads through ReportUtil. A success answers with code 0
     * and the id under "firebase_id". A failure passes the error code and message with no bundle.
     */
    override fun getFireBaseID(sdkRemoteCallback: SDKRemoteCallback?) {
        ReportUtil.getFirebaseId(SDKConfig.context, object : CommonResultCallback {
            override fun onSuccess(result: String?) {
                callbackRemote(sdkRemoteCallback, true, 0, null, Bundle().apply { putString("firebase_id", result) })
            }

            override fun onFail(errCode: Int, errMsg: String?) {
                callbackRemote(sdkRemoteCallback, false, errCode, errMsg, null)
            }
        })
    }

    /** The Google component (GooglePlayGamesLoginManager) answers; SERVICE_INVALID without it. */
    override fun isGooglePlayServiceAvailable(context: Context?): Int =
        ManagerCenter.getInstance().getComponent(ManagerCenter.GOOGLE_PLAY_GAMES_MANAGER)?.invoke("isGooglePlayServiceAvailable") as? Int
            ?: ConnectionResult.SERVICE_INVALID

    /**
     * A re-auth of the type's login strategy (LoginPluginManager) gives its account's token and ids
     * without logging in; a type without a strategy here fails at once.
     */
    private fun reAuth(activity: Activity?, type: LoginType?, onResult: (Boolean, Int, Map<String, String>?) -> Unit) {
        // A null type skips the lookup and leaves strategy null. The listener forwards both
        // outcomes to onResult with the strategy's error code and info map.
        val strategy = type?.let {
            LoginPluginManager.getInstance().getLoginStrategy(activity, it, object : BaseLoginStrategy.PreLoginListener {
                override fun onSuccess(errCode: Int, info: Map<String, String>?, strategy: BaseLoginStrategy?) =
                    onResult(true, errCode, info)

                override fun onFail(errCode: Int, info: Map<String, String>?, strategy: BaseLoginStrategy?) =
                    onResult(false, errCode, info)
            })
        }
        // Without a strategy, onResult gets (false, -1, null) at once. With one, the answer
        // arrives later through the listener.
        strategy?.startActionReAuth(ActionConstants.ACTION_GET_TOKEN, null) ?: onResult(false, -1, null)
    }

    /** The token reaches the observers (command 44: type, success, token, time, id, name). */
    override fun getThirdPartyToken(activity: Activity?, loginType: LoginType?) {
        // The type goes out as its int, or -1 when null. The token is read from info's "pass" key
        // and the time is in seconds, so 12345678 ms becomes "12345". When the re-auth fails with
        // no info, the token, id and name are null.
        reAuth(activity, loginType) { ok, _, info ->
            Observables.getPublic().notifyObservers(44, loginType?.loginType ?: -1, ok, info?.get("pass"),
                (System.currentTimeMillis() / 1000).toString(), info?.get("player_id"), info?.get("name"))
        }
    }

    /**
     * This uses the activity on top instead of a caller's activity. Each info entry is copied into
     * the bundle as a string, and the bundle is empty rather than null when info is null.
     */
    override fun acquireThirdPartyUserInfo(loginType: LoginType?, callback: SDKRemoteCallback?) {
        reAuth(SDKUIState.getInstance().getTopActivity(), loginType) { ok, code, info ->
            callbackRemote(callback, ok, code, null, Bundle().apply { info?.forEach { (k, v) -> putString(k, v) } })
        }
    }

    /** The signed-in user's third-party account, as the observers' list (command 48). */
    override fun queryThirdPartUserInfo() {
        // The type is null when there is no account service or no current user, and reAuth then
        // fails at once with -1.
        val type = ServiceManager.getInstance().get(AccountService::class.java)?.getCurrentUser()?.loginType
        // The list holds one entry built from the info map. A null type only ever produces the
        // (false, -1, null) answer, so info is non-null only when type is too, and the !! does not
        // throw.
        reAuth(SDKUIState.getInstance().getTopActivity(), type) { ok, code, info ->
            val list = info?.let { listOf(ThirdSocialUserInfo(it["avatar"], it["name"], it["email"], type!!.loginType)) }
            // On failure the observers get the error code and null in place of the list.
            Observables.getPublic().notifyObservers(48, ok, code, if (ok) list else null)
        }
    }

    override fun initOAid(context: Context, callback: CommonResultCallback) {
        // The OAID lookup goes straight to ReportUtil, which answers the callback.
        ReportUtil.getOaId(context, callback)
    }

    override fun saveCustomData(map: Map<String, String>?) {
        // Save, load and delete of custom data each pass straight through to GameUserInfoManager.
        GameUserInfoManager.saveRecord(map)
    }

    override fun loadCustomData() {
        GameUserInfoManager.loadRecord()
    }

    override fun deleteCustomData() {
        GameUserInfoManager.deleteRecord()
    }

    /**
     * The experiment is asked for the signed-in user; without one the LAB manager reports invalid
     * params to the observers.
     */
    override fun getLABParams(bundleName: String?, versionName: String?, subject: String?) {
        // The uid is sent as a string. It is null when there is no account service or no signed-in
        // user.
        val uid = ServiceManager.getInstance().get(AccountService::class.java)?.getCurrentUser()?.appUid
        LABManager.getLABParams(bundleName, versionName, uid?.toString())
    }

    /**
     * Platform shares run in ActionHandleActivity with the platform's share strategy; the callback
     * travels there as a key of RemoteCallbackManager and gets the result.
     */
    private fun startAction(activity: Activity, type: LoginType, actionId: Int, bundle: Bundle,
                            callback: SDKRemoteCallback?, subActionId: Int = 0) {
        // Only the key returned by RemoteCallbackManager is put in the intent, not the callback
        // itself.
        val intent = Intent(activity, ActionHandleActivity::class.java)
        intent.putExtra(ActionConstants.ATTR_ACTION_CALLBACK_KEY, RemoteCallbackManager.getInstance().registerRemoteCallback(callback))
        intent.putExtra(ActionConstants.ATTR_ACTION_TYPE, type)
        intent.putExtra(ActionConstants.ATTR_ACTION_ID, actionId)
        // subActionId defaults to 0. Only facebookQueryFriends passes a real sub action.
        intent.putExtra(ActionConstants.ATTR_SUB_ACTION_ID, subActionId)
        intent.putExtra(ActionConstants.ATTR_ACTION_BUNDLE, bundle)
        activity.startActivity(intent)
    }

    /**
     * Each pair becomes a string extra. A null value still creates its key, so ("title" to null)
     * leaves "title" present with a null value.
     */
    private fun shareBundle(vararg pairs: Pair<String, String?>) = Bundle().apply {
        pairs.forEach { putString(it.first, it.second) }
    }

    override fun facebookShareVideo(activity: Activity, path: String?, callback: SDKRemoteCallback?) {
        startAction(activity, LoginType.TYPE_FACEBOOK_LOGIN, ActionConstants.ACTION_SHARE_VIDEO,
            shareBundle(ActionConstants.ATTR_SHARE_VIDEO_PATH to path), callback)
    }

    override fun facebookSharePhoto(activity: Activity) {
        // The cast selects the callback overload, because a bare null would match both the
        // callback and the path overloads.
        facebookSharePhoto(activity, null as SDKRemoteCallback?)
    }

    /** Without a path the photo is picked from the album. */
    override fun facebookSharePhoto(activity: Activity, callback: SDKRemoteCallback?) {
        // The album action is sent with an empty bundle.
        startAction(activity, LoginType.TYPE_FACEBOOK_LOGIN, ActionConstants.ACTION_SHARE_IMAGE_FROM_ALBUM, Bundle(), callback)
    }

    override fun facebookSharePhoto(activity: Activity, path: String?) {
        // Forwards with a null caption and a null callback to the four-argument form, which builds
        // the bundle.
        facebookSharePhoto(activity, path, null, null)
    }

    override fun facebookSharePhoto(activity: Activity, path: String?, callback: SDKRemoteCallback?) {
        facebookSharePhoto(activity, path, null, callback)
    }

    override fun facebookSharePhoto(activity: Activity, path: String?, caption: String?, callback: SDKRemoteCallback?) {
        // The image path goes under the file-path key and the caption under the description key,
        // next to each other.
        startAction(activity, LoginType.TYPE_FACEBOOK_LOGIN, ActionConstants.ACTION_SHARE_PHOTO,
            shareBundle(ActionConstants.ATTR_SHARE_FILE_PATH to path, ActionConstants.ATTR_SHARE_DESC to caption), callback)
    }

    override fun facebookShareLink(activity: Activity, title: String?, summary: String?, url: String?, imageUrl: String?) {
        facebookShareLink(activity, title, summary, url, imageUrl, null)
    }

    override fun facebookShareLink(activity: Activity, title: String?, summary: String?, url: String?, imageUrl: String?,
                                   callback: SDKRemoteCallback?) {
        startAction(activity, LoginType.TYPE_FACEBOOK_LOGIN, ActionConstants.ACTION_SHARE_LINK,
            shareBundle(ActionConstants.ATTR_SHARE_TITLE to title, ActionConstants.ATTR_SHARE_DESC to summary,
                ActionConstants.ATTR_SHARE_URL to url, ActionConstants.ATTR_PREVIEW_URL to imageUrl), callback)
    }

    override fun facebookGameRequest(activity: Activity, title: String?, cusText: String?, showUserIds: String?,
                                     imageUrl: String?, style: Int, callback: SDKRemoteCallback?) {
        // "show_user_ids" is a literal key here, while the other keys come from ActionConstants.
        val bundle = shareBundle(ActionConstants.ATTR_SHARE_TITLE to title, ActionConstants.ATTR_SHARE_TEXT to cusText,
            "show_user_ids" to showUserIds, ActionConstants.ATTR_PREVIEW_URL to imageUrl)
        // style is the only int extra, so it is added after the string pairs are built.
        bundle.putInt("style", style)
        startAction(activity, LoginType.TYPE_FACEBOOK_LOGIN, ActionConstants.ACTION_GAME_REQUEST, bundle, callback)
    }

    /**
     * A game request of the player (type 1 deletes it, 2 opens it), pulled as a game request action of
     * the Facebook share strategy, in the activity on top.
     */
    override fun facebookPullGameRequests(requestId: String?, type: Int, callback: SDKRemoteCallback?) {
        // With no activity on top, the callback fails at once with -1 and no bundle, and the share
        // is not started.
        val activity = SDKUIState.getInstance().getTopActivity() ?: return callbackRemote(callback, false, -1, null, null)
        val bundle = shareBundle("request_id" to requestId)
        bundle.putInt("type", type)
        // Uses the same action id as facebookGameRequest, but the bundle carries request_id and
        // type instead of the request's text fields.
        startAction(activity, LoginType.TYPE_FACEBOOK_LOGIN, ActionConstants.ACTION_GAME_REQUEST, bundle, callback)
    }

    /** Friends are queried as a sub action after a re-auth of the Facebook account. */
    override fun facebookQueryFriends(activity: Activity, callback: SDKRemoteCallback?) {
        startAction(activity, LoginType.TYPE_FACEBOOK_LOGIN, ActionConstants.ACTION_REAUTH, Bundle(), callback,
            ActionConstants.SUB_ACTION_QUERY_FRIENDS)
    }

    override fun twitterShareVideo(activity: Activity, text: String?, path: String?, callback: SDKRemoteCallback?) {
        startAction(activity, LoginType.TYPE_TWITTER_LOGIN, ActionConstants.ACTION_SHARE_VIDEO,
            shareBundle(ActionConstants.ATTR_SHARE_TEXT to text, ActionConstants.ATTR_SHARE_VIDEO_PATH to path), callback)
    }

    /** TwitterLoginStrategy shares text under the link action (11). */
    override fun twitterShareText(activity: Activity, text: String?, callback: SDKRemoteCallback?) {
        startAction(activity, LoginType.TYPE_TWITTER_LOGIN, ActionConstants.ACTION_SHARE_LINK,
            shareBundle(ActionConstants.ATTR_SHARE_TEXT to text), callback)
    }

    override fun twitterSharePhoto(activity: Activity, imagePath: String?, text: String?, callback: SDKRemoteCallback?) {
        startAction(activity, LoginType.TYPE_TWITTER_LOGIN, ActionConstants.ACTION_SHARE_PHOTO,
            shareBundle(ActionConstants.ATTR_SHARE_TEXT to text, ActionConstants.ATTR_SHARE_FILE_PATH to imagePath), callback)
    }

    /** The share type is the action id (10 photo, 12 text, 13 video), as for the system share. */
    override fun discordShare(activity: Activity, shareType: Int, message: String?, path: String?,
                              callback: SDKRemoteCallback?) {
        // shareType is passed on as the action id without a check.
        startAction(activity, LoginType.TYPE_DISCORD_LOGIN, shareType,
            shareBundle(ActionConstants.ATTR_SHARE_TEXT to message, ActionConstants.ATTR_SHARE_FILE_PATH to path), callback)
    }

    override fun instagramShare(activity: Activity, shareType: Int, path: String?, callback: SDKRemoteCallback?) {
        // As with Discord, shareType is passed on as the action id without a check.
        startAction(activity, LoginType.TYPE_INSTAGRAM_LOGIN, shareType,
            shareBundle(ActionConstants.ATTR_SHARE_FILE_PATH to path), callback)
    }

    override fun instagramShareToStories(activity: Activity, path: String?, storyAppName: String?,
                                         callback: SDKRemoteCallback?) {
        // The story image goes under the Instagram background-file key, with storyAppName under
        // ATTR_SHARE_BACKAPP.
        startAction(activity, LoginType.TYPE_INSTAGRAM_LOGIN, ActionConstants.ACTION_SHARE_PHOTO,
            shareBundle(ActionConstants.ATTR_SHARE_INSTAGRAM_BACKGROUND_FILE_PATH to path,
                ActionConstants.ATTR_SHARE_BACKAPP to storyAppName), callback)
    }

    /**
     * One-time products and subscriptions share querySkus and differ only in the product type.
     */
    override fun querySkuItemDetails(skuList: Array<String>?, request: SDKRemoteCallback?) =
        querySkus(IapProductType.INAPP, skuList, request)

    override fun querySkuItemDetailsSub(skuList: Array<String>?, request: SDKRemoteCallback?) =
        querySkus(IapProductType.SUBS, skuList, request)

    /**
     * The store's products reach the game as a list of SkuItem under "skus"; a failed query answers
     * with its code.
     */
    private fun querySkus(type: IapProductType, skus: Array<String>?, callback: SDKRemoteCallback?) {
        // A null sku array becomes a null list for the store query.
        IapServiceFactory.getInstance().queryProductDetailsAsync(type, skus?.toList(), ResultCallback { result ->
            when (result) {
                is CallResult.Success -> callbackRemote(callback, true, 0, null, Bundle().apply {
                    // Each product becomes a SkuItem whose type text is "subs" for SUBS and
                    // "inapp" for anything else. A null microsPrice gives 0. The list is copied
                    // into an ArrayList because putSerializable needs a Serializable, and map only
                    // promises a List.
                    putSerializable("skus", ArrayList(result.data.map {
                        SkuItem(it.productId, if (it.productType == IapProductType.SUBS) "subs" else "inapp", it.title,
                            it.description, it.price, it.microsPrice ?: 0L, it.currency, it.symbol)
                    }))
                })
                is CallResult.Error -> callbackRemote(callback, false, result.errCode, result.errMsg, null)
            }
        })
    }

    /** The product's purchase settings, kept by the Google pay manager for its next purchase flow. */
    override fun setGoogleGoodInfo(productId: String?, isMonth: Boolean, mothToken: String?) {
        // Without a Google pay component the settings are dropped.
        ManagerCenter.getInstance().getComponent(ManagerCenter.GOOGLE_PAY_MANAGER)?.invoke("setGoogleGoodInfo", productId, isMonth, mothToken)
    }

    /** The user agreement, opened at the game's request; the player's answer reaches userDoInProtocolView. */
    override fun startProtocolView(activity: Activity) {
        // The protocol view and its V2 confirm variant both open the same user-initiated protocol
        // view.
        ProtocolUI.showProtocolByUser(activity)
    }

    override fun startProtocolViewV2Confirm(activity: Activity) {
        ProtocolUI.showProtocolByUser(activity)
    }
}
