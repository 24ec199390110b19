/*
 * Turns a ParkShareParam, or a WBSuperGroupObject for shareToWeiboStore, into an explicit Intent
 * that starts ActionHandleActivity to carry out a share on one target platform. Each public method
 * follows the same path: most first check that the target app package is installed, then register
 * the callback with RemoteCallbackManager, then fill the extras action_callback_key, action_type
 * and action_id, plus an action_bundle holding action_target and the share fields. Failures found
 * here are reported at once through onResult(false, code, null) with UN_INSTALL or UN_SUPPORT, and
 * no activity starts. When a callback was registered before the failure was found, it is popped
 * again. Local paths pass through ParkShareUtils before they go into the bundle as plain strings.
 */
package com.galnotra.sdk.gamekit.share

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.galnotra.sdk.base.activity.ActionHandleActivity
import com.galnotra.sdk.base.model.WBSuperGroupObject
import com.galnotra.sdk.base.model.WBWebObject
import com.galnotra.sdk.base.service.SDKRemoteCallback
import com.galnotra.sdk.base.share.RemoteCallbackManager
import com.galnotra.sdk.common.constant.ActionConstants
import com.galnotra.sdk.common.constant.LoginType
import com.galnotra.sdk.common.util.AppUtils
import com.galnotra.sdk.common.util.LLog

/**
 * Holds only constants and no mutable fields, so calls share no state here. Each method's only
 * lasting side effect, besides starting an activity, is the entry it registers in
 * RemoteCallbackManager.
 */
object ParkShareManager {

    private const val TAG = "ParkShareManager"

    /**
     * Sent as the code with false when no matching app package is installed. Every method that
     * checks does so before registering, so this path leaves nothing to pop.
     */
    private const val UN_INSTALL = -3
    /**
     * Sent as the code with false when the chosen method has no branch for param.shareType. If a
     * key was already registered at that point, the same branch pops it.
     */
    private const val UN_SUPPORT = -4


    /**
     * 分享到QQ
     *
     * @param param 分享参数
     * @param callback 回调
     */
    fun shareToQQ(activity: Activity, param: ParkShareParam, callback: SDKRemoteCallback?) {
        LLog.d(TAG, "shareToQQ params = $param")
        // Installation is checked before registration, so a missing app reports UN_INSTALL without
        // leaving an entry in RemoteCallbackManager.
        if (!AppUtils.isPackageInstalled(activity, "com.tencent.mobileqq")) {
            callback?.onResult(false, UN_INSTALL, null)
            return
        }
        // The key goes into the Intent so the callback registered here can be found again by key.
        // Every branch that does not start the activity pops it.
        val key = RemoteCallbackManager.getInstance().registerRemoteCallback(callback)
        val intent = Intent(activity, ActionHandleActivity::class.java)
        //传入分享回调
        intent.putExtra("action_callback_key", key)
        //指定平台
        intent.putExtra("action_type", LoginType.TYPE_QQ_LOGIN)
        // The bundle is attached as action_bundle only inside the supported branches, right before
        // startActivity. The else branch leaves it unused.
        val bundle = Bundle()
        //指定分享类型
        bundle.putInt("action_target", ParkSharePlat.QQ.value)
        // Only PHOTO_AND_TEXT and PHOTO are handled. PHOTO_AND_TEXT sends url, title, summary and
        // a single converted localFilePath, while PHOTO sends only that file path. Any other type
        // reaches else.
        when (param.shareType) {
            ParkShareType.PHOTO_AND_TEXT -> {
                // 图文
                intent.putExtra("action_id", ActionConstants.ACTION_SHARE_PHOTO_TEXT)
                bundle.putString("share_url", param.targetUrl)
                bundle.putString("share_title", param.shareTitle)
                bundle.putString("share_desc", param.summary)
                // localFilePath is converted with ParkShareUtils.uriToFile, and the result is
                // stored as a string path.
                bundle.putString(
                    "share_file_path",
                    ParkShareUtils.uriToFile(activity, param.localFilePath)
                )
                intent.putExtra("action_bundle", bundle)
                activity.startActivity(intent)
            }
            ParkShareType.PHOTO -> {
                // 图片
                intent.putExtra("action_id", ActionConstants.ACTION_SHARE_PHOTO)
                bundle.putString(
                    "share_file_path",
                    ParkShareUtils.uriToFile(activity, param.localFilePath)
                )
                intent.putExtra("action_bundle", bundle)
                activity.startActivity(intent)
            }
            else -> {
                // Unsupported type: report UN_SUPPORT, then pop the key registered above so the
                // unused callback does not stay registered. No activity is started.
                callback?.onResult(false, UN_SUPPORT, null)
                RemoteCallbackManager.getInstance().popRemoteCallback(key)
            }
        }
    }


    /**
     * 分享到QQ空间
     *
     * @param param 分享参数
     * @param callback 回调
     */
    fun shareToQZone(activity: Activity, param: ParkShareParam, callback: SDKRemoteCallback?) {
        LLog.d(TAG, "shareToQZone params = $param")
        if (!AppUtils.isPackageInstalled(activity, "com.tencent.mobileqq")) {
            callback?.onResult(false, UN_INSTALL, null)
            return
        }
        val key = RemoteCallbackManager.getInstance().registerRemoteCallback(callback)
        val intent = Intent(activity, ActionHandleActivity::class.java)
        //传入分享回调
        intent.putExtra("action_callback_key", key)
        //指定平台
        intent.putExtra("action_type", LoginType.TYPE_QQ_LOGIN)
        val bundle = Bundle()
        //指定分享类型
        bundle.putInt("action_target", ParkSharePlat.QQ_ZONE.value)
        // Three types are accepted. PHOTO_AND_TEXT and PHOTO send images as a list built from
        // photoPathList under share_arryimg, not one localFilePath as shareToQQ does. VIDEO sends
        // a single converted localFilePath.
        when (param.shareType) {
            ParkShareType.PHOTO_AND_TEXT -> {
                // 图文
                intent.putExtra("action_id", ActionConstants.ACTION_SHARE_PHOTO_TEXT)
                bundle.putString("share_url", param.targetUrl)
                bundle.putString("share_title", param.shareTitle)
                bundle.putString("share_desc", param.summary)
                bundle.putStringArrayList(
                    "share_arryimg",
                    ParkShareUtils.uriToFileForList(activity, param.photoPathList)
                )
                intent.putExtra("action_bundle", bundle)
                activity.startActivity(intent)
            }
            ParkShareType.VIDEO -> {
                intent.putExtra("action_id", ActionConstants.ACTION_SHARE_VIDEO)
                bundle.putString("share_desc", param.summary)
                bundle.putString(
                    "share_file_path",
                    ParkShareUtils.uriToFile(activity, param.localFilePath)
                )
                intent.putExtra("action_bundle", bundle)
                activity.startActivity(intent)
            }
            ParkShareType.PHOTO -> {
                intent.putExtra("action_id", ActionConstants.ACTION_SHARE_PHOTO)
                // Unlike PHOTO in shareToQQ, this PHOTO branch also carries the summary as
                // share_desc.
                bundle.putString("share_desc", param.summary)
                bundle.putStringArrayList(
                    "share_arryimg",
                    ParkShareUtils.uriToFileForList(activity, param.photoPathList)
                )
                intent.putExtra("action_bundle", bundle)
                activity.startActivity(intent)
            }
            else -> {
                callback?.onResult(false, UN_SUPPORT, null)
                RemoteCallbackManager.getInstance().popRemoteCallback(key)
            }
        }
    }


    /**
     * 分享到微信
     *
     * @param param 分享参数
     * @param callback 回调
     */
    fun shareToWechat(activity: Activity, param: ParkShareParam, callback: SDKRemoteCallback?) {
        LLog.d(TAG, "shareToWechat params = $param")
        if (!AppUtils.isPackageInstalled(activity, "com.tencent.mm")) {
            callback?.onResult(false, UN_INSTALL, null)
            return
        }

        val key = RemoteCallbackManager.getInstance().registerRemoteCallback(callback)
        val intent = Intent(activity, ActionHandleActivity::class.java)
        //传入分享回调
        intent.putExtra("action_callback_key", key)
        //指定平台
        intent.putExtra("action_type", LoginType.TYPE_WECHAT_LOGIN)
        val bundle = Bundle()
        //指定分享类型
        bundle.putInt("action_target", ParkSharePlat.WECHAT.value)
        // LINK, TEXT, VIDEO and PHOTO are supported here. Any other type, including
        // PHOTO_AND_TEXT, falls to UN_SUPPORT and pops the key.
        when (param.shareType) {
            // The link share converts thumbPath with uriToFile and sends it as
            // share_image_icon_path, next to the title, summary and targetUrl.
            ParkShareType.LINK -> {
                intent.putExtra("action_id", ActionConstants.ACTION_SHARE_LINK)
                //标题
                bundle.putString("share_title", param.shareTitle)
                //描述
                bundle.putString("share_desc", param.summary)
                //链接路径
                bundle.putString("share_url", param.targetUrl)
                //封面图
                bundle.putString(
                    "share_image_icon_path",
                    ParkShareUtils.uriToFile(activity, param.thumbPath)
                )
                intent.putExtra("action_bundle", bundle)
                activity.startActivity(intent)
            }
            ParkShareType.TEXT -> {
                // 纯文本
                intent.putExtra("action_id", ActionConstants.ACTION_SHARE_TEXT)
                // The summary is stored under both share_desc and share_text, so a reader of
                // either key gets the same string.
                bundle.putString("share_desc", param.summary)
                bundle.putString("share_text", param.summary)
                intent.putExtra("action_bundle", bundle)
                activity.startActivity(intent)
            }
            // The converted local video path is stored under share_url, not share_file_path as in
            // the PHOTO branch. The converted thumbPath goes under share_image_icon_path.
            ParkShareType.VIDEO -> {
                // 分享视频
                intent.putExtra("action_id", ActionConstants.ACTION_SHARE_VIDEO)
                //标题
                bundle.putString("share_title", param.shareTitle)
                //描述
                bundle.putString("share_desc", param.summary)
                //本地视频
                bundle.putString(
                    "share_url",
                    ParkShareUtils.uriToFile(activity, param.localFilePath)
                )
                //缩略图
                bundle.putString(
                    "share_image_icon_path",
                    ParkShareUtils.uriToFile(activity, param.thumbPath)
                )

                intent.putExtra("action_bundle", bundle)
                activity.startActivity(intent)
            }
            ParkShareType.PHOTO -> {
                // 图片
                intent.putExtra("action_id", ActionConstants.ACTION_SHARE_PHOTO)
                bundle.putString(
                    "share_file_path",
                    ParkShareUtils.uriToFile(activity, param.localFilePath)
                )
                intent.putExtra("action_bundle", bundle)
                activity.startActivity(intent)
            }
            else -> {
                callback?.onResult(false, UN_SUPPORT, null)
                RemoteCallbackManager.getInstance().popRemoteCallback(key)
            }
        }
    }

    /**
     * 分享到微信朋友圈
     *
     * @param param 分享参数
     * @param callback 回调
     */
    fun shareToWechatTimeline(
        activity: Activity,
        param: ParkShareParam,
        callback: SDKRemoteCallback?
    ) {
        // Unlike the other methods, this one logs only after the install check passes, so a
        // missing app produces no debug line.
        if (!AppUtils.isPackageInstalled(activity, "com.tencent.mm")) {
            callback?.onResult(false, UN_INSTALL, null)
            return
        }

        LLog.d(TAG, "shareToWechatTimeline params = $param")
        val key = RemoteCallbackManager.getInstance().registerRemoteCallback(callback)
        val intent = Intent(activity, ActionHandleActivity::class.java)
        //传入分享回调
        intent.putExtra("action_callback_key", key)
        //指定平台
        intent.putExtra("action_type", LoginType.TYPE_WECHAT_LOGIN)
        val bundle = Bundle()
        //指定分享类型
        bundle.putInt("action_target", ParkSharePlat.WECHAT_TIMELINE.value)
        when (param.shareType) {
            ParkShareType.LINK -> {
                intent.putExtra("action_id", ActionConstants.ACTION_SHARE_LINK)
                //标题
                bundle.putString("share_title", param.shareTitle)
                //描述
                bundle.putString("share_desc", param.summary)
                //链接路径
                bundle.putString("share_url", param.targetUrl)
                //封面图
                bundle.putString(
                    "share_image_icon_path",
                    ParkShareUtils.uriToFile(activity, param.thumbPath)
                )
                intent.putExtra("action_bundle", bundle)
                activity.startActivity(intent)
            }
            ParkShareType.TEXT -> {
                // 纯文本
                intent.putExtra("action_id", ActionConstants.ACTION_SHARE_TEXT)
                bundle.putString("share_desc", param.summary)
                bundle.putString("share_text", param.summary)
                intent.putExtra("action_bundle", bundle)
                activity.startActivity(intent)
            }
            // This VIDEO branch sends title, summary and the converted video path under share_url.
            // Unlike shareToWechat, it adds no share_image_icon_path.
            ParkShareType.VIDEO -> {
                // 分享视频
                intent.putExtra("action_id", ActionConstants.ACTION_SHARE_VIDEO)
                //标题
                bundle.putString("share_title", param.shareTitle)
                //描述
                bundle.putString("share_desc", param.summary)
                //本地视频
                bundle.putString(
                    "share_url",
                    ParkShareUtils.uriToFile(activity, param.localFilePath)
                )
                intent.putExtra("action_bundle", bundle)
                activity.startActivity(intent)
            }
            ParkShareType.PHOTO -> {
                // 图片
                intent.putExtra("action_id", ActionConstants.ACTION_SHARE_PHOTO)
                bundle.putString(
                    "share_file_path",
                    ParkShareUtils.uriToFile(activity, param.localFilePath)
                )
                intent.putExtra("action_bundle", bundle)
                activity.startActivity(intent)
            }
            else -> {
                callback?.onResult(false, UN_SUPPORT, null)
                RemoteCallbackManager.getInstance().popRemoteCallback(key)
            }
        }
    }

    /**
     * 分享到微博
     *
     * @param param 分享参数
     * @param callback 回调
     */
    fun shareToWeibo(activity: Activity, param: ParkShareParam, callback: SDKRemoteCallback?) {
        LLog.d(TAG, "shareToWeibo params = $param")
        if (!AppUtils.isPackageInstalled(activity, "com.sina.weibo")) {
            callback?.onResult(false, UN_INSTALL, null)
            return
        }

        val key = RemoteCallbackManager.getInstance().registerRemoteCallback(callback)
        val intent = Intent(activity, ActionHandleActivity::class.java)
        //传入分享回调
        intent.putExtra("action_callback_key", key)
        //指定平台
        intent.putExtra("action_type", LoginType.TYPE_WEIBO_LOGIN)
        val bundle = Bundle()
        //指定分享类型
        bundle.putInt("action_target", ParkSharePlat.WEIBO.value)
        when (param.shareType) {
            ParkShareType.LINK -> {
                intent.putExtra("action_id", ActionConstants.ACTION_SHARE_LINK)
                // A link share is packed into one WBWebObject parcelable instead of separate
                // strings. The constructor receives, in order: title, summary, the converted
                // localFilePath, targetUrl, and the summary again.
                val webObject = WBWebObject(
                    param.shareTitle,
                    param.summary,
                    ParkShareUtils.uriToFile(activity, param.localFilePath),
                    param.targetUrl,
                    param.summary
                )
                bundle.putParcelable("share_web_object", webObject)
                intent.putExtra("action_bundle", bundle)
                activity.startActivity(intent)
            }
            ParkShareType.TEXT -> {
                intent.putExtra("action_id", ActionConstants.ACTION_SHARE_TEXT)
                // The text share sends only share_text, with no share_desc key.
                bundle.putString("share_text", param.summary)
                intent.putExtra("action_bundle", bundle)
                activity.startActivity(intent)
            }
            ParkShareType.VIDEO -> {
                intent.putExtra("action_id", ActionConstants.ACTION_SHARE_VIDEO)
                // The converted local video path goes under share_video_url, a key no other method
                // in this object uses.
                bundle.putString(
                    "share_video_url",
                    ParkShareUtils.uriToFile(activity, param.localFilePath)
                )
                intent.putExtra("action_bundle", bundle)
                activity.startActivity(intent)
            }
            ParkShareType.PHOTO -> {
                // A non-empty photoPathList selects the multi-image action, and the whole
                // converted list goes under share_multi_image_path. Example: two paths give
                // ACTION_SHARE_MULTI_IMAGE with both converted, while a null or empty list gives
                // ACTION_SHARE_PHOTO with the single converted localFilePath.
                if (null != param.photoPathList && param.photoPathList.size > 0) {
                    // 多张图的分享
                    intent.putExtra("action_id", ActionConstants.ACTION_SHARE_MULTI_IMAGE)
                    bundle.putStringArrayList(
                        "share_multi_image_path",
                        ParkShareUtils.uriToFileForList(activity, param.photoPathList)
                    )
                }else{
                    // 图片
                    intent.putExtra("action_id", ActionConstants.ACTION_SHARE_PHOTO)
                    bundle.putString(
                        "share_file_path",
                        ParkShareUtils.uriToFile(activity, param.localFilePath)
                    )
                }
                // Both PHOTO sub-branches reach this point, so the bundle is attached and the
                // activity started once, whichever id was chosen.
                intent.putExtra("action_bundle", bundle)
                activity.startActivity(intent)
            }
            else -> {
                callback?.onResult(false, UN_SUPPORT, null)
                RemoteCallbackManager.getInstance().popRemoteCallback(key)
            }
        }
    }

    /**
     * 分享到微博超话
     *
     * @param param 分享参数
     * @param callback 回调
     */
    fun shareToWeiboStore(
        activity: Activity,
        param: WBSuperGroupObject,
        callback: SDKRemoteCallback?
    ) {
        LLog.d(TAG, "shareToWeiboStore params = $param")
        if (!AppUtils.isPackageInstalled(activity, "com.sina.weibo")) {
            callback?.onResult(false, UN_INSTALL, null)
            return
        }
        // There is no share-type switch here. Once the install check passes, this method always
        // registers the callback and starts the activity, and it never reports UN_SUPPORT.
        val key = RemoteCallbackManager.getInstance().registerRemoteCallback(callback)
        val intent = Intent(activity, ActionHandleActivity::class.java)
        //传入分享回调
        intent.putExtra("action_callback_key", key)
        //指定平台
        intent.putExtra("action_type", LoginType.TYPE_WEIBO_LOGIN)
        val bundle = Bundle()
        //指定分享类型
        bundle.putInt("action_target", ParkSharePlat.WEIBO_STORE.value)
        intent.putExtra("action_id", ActionConstants.ACTION_SHARE_SUPER_GROUP)
        // The WBSuperGroupObject is passed whole as a parcelable under share_super_group. No path
        // conversion is done for it.
        bundle.putParcelable("share_super_group", param)
        intent.putExtra("action_bundle", bundle)
        activity.startActivity(intent)
    }

    /**
     * 分享到抖音
     *
     * @param param 分享参数
     * @param callback 回调
     */
    fun shareToDouYin(activity: Activity, param: ParkShareParam, callback: SDKRemoteCallback?) {
        LLog.d(TAG, "shareToDouYin params = $param")
        // The check passes if any one of the three packages is installed. UN_INSTALL is reported
        // only when all three are missing.
        if (!AppUtils.isPackageInstalled(activity, "com.ss.android.ugc.aweme")
            && !AppUtils.isPackageInstalled(activity, "com.ss.android.ugc.aweme.lite")
            && !AppUtils.isPackageInstalled(activity, "com.ss.android.ugc.live")
        ) {
            callback?.onResult(false, UN_INSTALL, null)
            return
        }

        val key = RemoteCallbackManager.getInstance().registerRemoteCallback(callback)
        val intent = Intent(activity, ActionHandleActivity::class.java)
        //传入分享回调
        intent.putExtra("action_callback_key", key)
        //指定平台
        intent.putExtra("action_type", LoginType.TYPE_DOUYIN_LOGIN)
        val bundle = Bundle()
        //指定分享类型
        bundle.putInt("action_target", ParkSharePlat.DOUYIN.value)
        // The switch only picks action_id. The else branch reports UN_SUPPORT, pops the key and
        // returns, so the code below runs only for VIDEO or PHOTO.
        when (param.shareType) {
            ParkShareType.VIDEO -> intent.putExtra("action_id", ActionConstants.ACTION_SHARE_VIDEO)
            ParkShareType.PHOTO -> intent.putExtra("action_id", ActionConstants.ACTION_SHARE_PHOTO)
            else -> {
                callback?.onResult(false, UN_SUPPORT, null)
                RemoteCallbackManager.getInstance().popRemoteCallback(key)
                return
            }
        }
        // VIDEO and PHOTO both take their files from photoPathList under share_arryimg.
        // localFilePath is not read by this method.
        bundle.putStringArrayList(
            "share_arryimg",
            ParkShareUtils.uriToFileForList(activity, param.photoPathList)
        )
        intent.putExtra("action_bundle", bundle)
        activity.startActivity(intent)
    }

    /**
     * 分享到抖音发布页
     *
     * @param param 分享参数
     * @param callback 回调
     */
    fun shareToDouYinPublish(
        activity: Activity,
        param: ParkShareParam,
        callback: SDKRemoteCallback?
    ) {
        LLog.d(TAG, "shareToDouYinPublish params = $param")
        if (!AppUtils.isPackageInstalled(activity, "com.ss.android.ugc.aweme")
            && !AppUtils.isPackageInstalled(activity, "com.ss.android.ugc.aweme.lite")
            && !AppUtils.isPackageInstalled(activity, "com.ss.android.ugc.live")
        ) {
            callback?.onResult(false, UN_INSTALL, null)
            return
        }

        val key = RemoteCallbackManager.getInstance().registerRemoteCallback(callback)
        val intent = Intent(activity, ActionHandleActivity::class.java)
        //传入分享回调
        intent.putExtra("action_callback_key", key)
        //指定平台
        intent.putExtra("action_type", LoginType.TYPE_DOUYIN_LOGIN)
        val bundle = Bundle()
        //指定分享类型
        bundle.putInt("action_target", ParkSharePlat.DOUYIN_PUBLISH.value)
        when (param.shareType) {
            ParkShareType.VIDEO -> intent.putExtra("action_id", ActionConstants.ACTION_SHARE_VIDEO)
            ParkShareType.PHOTO -> intent.putExtra("action_id", ActionConstants.ACTION_SHARE_PHOTO)
            else -> {
                callback?.onResult(false, UN_SUPPORT, null)
                RemoteCallbackManager.getInstance().popRemoteCallback(key)
                return
            }
        }
        bundle.putStringArrayList(
            "share_arryimg",
            ParkShareUtils.uriToFileForList(activity, param.photoPathList)
        )
        intent.putExtra("action_bundle", bundle)
        activity.startActivity(intent)
    }

    /**
     * 分享到TikTok
     *
     * @param param 分享参数
     * @param callback 回调
     */
    fun shareToTiktok(activity: Activity, param: ParkShareParam, callback: SDKRemoteCallback?) {
        LLog.d(TAG, "shareToTiktok params = $param")
        // This method has no install check, so the callback is registered, and the activity
        // started, whenever the type is PHOTO or VIDEO.
        val key = RemoteCallbackManager.getInstance().registerRemoteCallback(callback)
        val intent = Intent(activity, ActionHandleActivity::class.java)
        //传入分享回调
        intent.putExtra("action_callback_key", key)
        //指定平台
        intent.putExtra("action_type", LoginType.TYPE_TIKTOK_LOGIN)
        val bundle = Bundle()
        //指定分享类型
        bundle.putInt("action_target", ParkSharePlat.TIKTOK.value)
        when (param.shareType) {
            ParkShareType.PHOTO ->
                // 图片
                intent.putExtra("action_id", ActionConstants.ACTION_SHARE_PHOTO)
            ParkShareType.VIDEO ->
                // 视频
                intent.putExtra("action_id", ActionConstants.ACTION_SHARE_VIDEO)
            else -> {
                callback?.onResult(false, UN_SUPPORT, null)
                RemoteCallbackManager.getInstance().popRemoteCallback(key)
                return
            }
        }
        // The green-screen flag goes into the bundle for both PHOTO and VIDEO, next to the file
        // list built from photoPathList.
        bundle.putBoolean("tiktok_green_screen", param.isTiktokGreenScreen)
        //分享的本地路径,图片和视频都在这里
        bundle.putStringArrayList(
            "share_arryimg",
            ParkShareUtils.uriToFileForList(activity, param.photoPathList)
        )
        intent.putExtra("action_bundle", bundle)
        activity.startActivity(intent)
    }

    /**
     * 分享到小红书
     *
     * @param param 分享参数
     * @param callback 回调
     */
    fun shareToXiaoHongShu(activity: Activity, param: ParkShareParam, callback: SDKRemoteCallback?) {
        // There is no install check. actionId is chosen before any registration, so an unsupported
        // type returns UN_SUPPORT with nothing to pop. The steps below branch on actionId, not on
        // shareType.
        LLog.d(TAG, "shareToXiaoHongShu params = $param")
        // Determine the action type based on the share type
        val actionId = when (param.shareType) {
            ParkShareType.PHOTO -> ActionConstants.ACTION_SHARE_PHOTO  // 图片
            ParkShareType.PHOTO_AND_TEXT -> ActionConstants.ACTION_SHARE_PHOTO_TEXT  // 图片和文本
            ParkShareType.VIDEO -> ActionConstants.ACTION_SHARE_VIDEO  // 视频
            ParkShareType.TEXT -> ActionConstants.ACTION_SHARE_TEXT  // 纯文本
            else -> {
                callback?.onResult(false, UN_SUPPORT, null)
                return
            }
        }

        // Register the callback and create the intent
        val key = RemoteCallbackManager.getInstance().registerRemoteCallback(callback)
        // All three Intent extras are set in one apply block. The bundle is added as action_bundle
        // only after the path step below.
        val intent = Intent(activity, ActionHandleActivity::class.java).apply {
            putExtra("action_callback_key", key)
            putExtra("action_type", LoginType.TYPE_XIAOHONGSHU_LOGIN)
            putExtra("action_id", actionId)
        }

        // Prepare the bundle for data passing
        val bundle = Bundle().apply {
            // Specify the share platform
            putInt("action_target", ParkSharePlat.XIAOHONGSHU.value)
            // Shared text
            putString("share_text", param.summary)
        }

        // Handle images or local video file paths based on the action_id
        when (actionId) {
            // The video path comes from localFilePath through normalizePath. A null or empty path
            // therefore stores null under share_file_path instead of being converted.
            ActionConstants.ACTION_SHARE_VIDEO -> {
                // Handle video sharing
                bundle.putString(
                    "share_file_path",
                    normalizePath(activity, param.localFilePath)
                )
            }

            // A text share adds nothing beyond the share_text already put in the bundle above.
            ActionConstants.ACTION_SHARE_TEXT -> {
                // Handle plain text sharing (no image or video)
            }

            else -> {
                // Handle image sharing
                bundle.putStringArrayList(
                    "share_arryimg",
                    collectPhotoPaths(activity, param)
                )
            }
        }
        // PHOTO and PHOTO_AND_TEXT both take the else branch and get the same list from
        // collectPhotoPaths. That list can be null when neither photoPathList nor localFilePath
        // gives a usable path.
        intent.putExtra("action_bundle", bundle)
        activity.startActivity(intent)
    }

    /**
     * 分享到 TapTap
     * 支持 图片 / 图片+文本 / 纯文本
     */
    fun shareToTapTap(activity: Activity, param: ParkShareParam, callback: SDKRemoteCallback?) {
        // This method follows the same order as shareToXiaoHongShu: it maps the type first, then
        // registers, and it has no install check. VIDEO is not accepted here, so it gets
        // UN_SUPPORT.
        LLog.d(TAG, "shareToTapTap params = $param")
        // 根据分享类型映射 action_id
        val actionId = when (param.shareType) {
            ParkShareType.PHOTO -> ActionConstants.ACTION_SHARE_PHOTO      // 图片
            ParkShareType.PHOTO_AND_TEXT -> ActionConstants.ACTION_SHARE_PHOTO_TEXT  // 图片+文本
            ParkShareType.TEXT -> ActionConstants.ACTION_SHARE_TEXT      // 纯文本
            else -> {
                callback?.onResult(false, UN_SUPPORT, null)
                return
            }
        }
        // 注册回调
        val key = RemoteCallbackManager.getInstance().registerRemoteCallback(callback)
        // 创建 Intent
        val intent = Intent(activity, ActionHandleActivity::class.java).apply {
            putExtra("action_callback_key", key)
            putExtra("action_type", LoginType.TYPE_TAPTAP_LOGIN)
            putExtra("action_id", actionId)
        }
        // 封装 bundle
        val bundle = Bundle().apply {
            // 指定分享到 TapTap
            putInt("action_target", ParkSharePlat.TAPTAP.value)
            // 标题(可空)
            putString("share_title", param.shareTitle)
            // 纯文本或摘要
            putString("share_text", param.summary)
        }
        // 处理图片
        when (actionId) {
            // TEXT attaches no files. PHOTO and PHOTO_AND_TEXT both go to else and share the list
            // from collectPhotoPaths, which may be null.
            ActionConstants.ACTION_SHARE_TEXT -> {
                // 不需要附带图片或视频
            }
            else -> {
                bundle.putStringArrayList(
                    "share_arryimg",
                    collectPhotoPaths(activity, param)
                )
            }
        }
        intent.putExtra("action_bundle", bundle)
        activity.startActivity(intent)
    }

    /**
     * Converts a path only when it has content. Null or an empty string returns null without
     * calling ParkShareUtils.uriToFile.
     */
    private fun normalizePath(activity: Activity, path: String?): String? {
        if (!path.isNullOrEmpty()) {
            return ParkShareUtils.uriToFile(activity, path)
        }
        return null
    }

    // 优先使用图片列表中的非空路径，列表为空时退回到本地文件路径
    private fun collectPhotoPaths(activity: Activity, param: ParkShareParam): ArrayList<String>? {
        // The converted list has null entries and empty strings removed, and orEmpty turns a null
        // result into an empty list. Example: a converted result of [p1, null, ""] keeps only
        // [p1].
        val paths = ParkShareUtils.uriToFileForList(activity, param.photoPathList)
            ?.filterNotNull()
            ?.filter { it.isNotEmpty() }
            .orEmpty()
        if (paths.isNotEmpty()) {
            // The result is copied into a new ArrayList because Bundle.putStringArrayList takes an
            // ArrayList, not a plain List.
            return ArrayList(paths)
        }
        // Fallback when no list entry survives: a usable localFilePath gives a one-item list,
        // otherwise the result is null. Example: an empty photoPathList and localFilePath "x" give
        // a list holding only the converted "x".
        val path = normalizePath(activity, param.localFilePath)
        return if (!path.isNullOrEmpty()) arrayListOf(path) else null
    }
}
