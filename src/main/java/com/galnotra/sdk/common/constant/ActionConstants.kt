/*
 * Defines the shared constants for the SDK's broadcast-style actions: integer action and
 * sub-action ids, log levels, timeout types, and string keys for action parameters. They sit as
 * const vals in the companion of an interface, so callers read them as ActionConstants.NAME
 * without an instance. Int constants say what kind of action or share is wanted, and the ATTR_
 * strings name the extras that carry its parameters. Because const vals are inlined at compile
 * time, changing a value changes every comparison built against it.
 */
package com.galnotra.sdk.common.constant

interface ActionConstants {

    companion object {

        //广播递归记录参数
        const val ATTR_ACTION_BUNDLE: String = "action_bundle"

        //广播action属性记录名称
        const val ATTR_ACTION_ID: String = "action_id"

        //广播action属性记录名称
        const val ATTR_SUB_ACTION_ID: String = "subaction_id"

        //广播action target属性
        const val ATTR_ACTION_TARGET: String = "action_target"

        //广播action callback属性
        const val ATTR_ACTION_CALLBACK_KEY: String = "action_callback_key"

        //广播Type
        const val ATTR_ACTION_TYPE: String = "action_type"

        /** like action **/
        const val ACTION_LIKE: Int = 1
        /**
         * Parameter key that goes with ACTION_LIKE.
         */
        const val ATTR_LIKE_URL: String = "like_url"

        /** app invite friends */
        const val ACTION_APP_INVITE: Int = 2

        //请求游戏授权
        const val ACTION_GAME_REQUEST: Int = 3

        //退游戏重新授权
        const val ACTION_REAUTH: Int = 4

        //更新授权token
        const val ACTION_GET_TOKEN: Int = 5

        //授权场景
        const val ATTR_AUTH_SCENE: String = "auth_scene"

        //游戏授权需要的权限
        const val ATTR_PERMISSION_TAG: String  = "permission_tag"

        //游戏授权开始PSP的方式
        const val ATTR_REQUEST_TARGET_FLAG: String = "request_target_flag"

        //SDK主动
        const val START_PSP_BY_SDK: Int = 2

        //游戏主动
        const val START_PSP_BY_GAME: Int = 1

        //游戏授权扩展字段
        const val ATTR_REQUEST_EXT: String = "request_ext"

        //游戏授权type id
        const val ATTR_REQUEST_TYPE_ID: String = "request_type_id"

        //游戏授权确认绑定绑场景
        const val AUTH_SCENE_BIND = "bind"

        // debug level
        const val VERBOSE = 0
        /**
         * Levels rise from VERBOSE 0 to REQUIRE 5. A check such as level >= WARNING (3) would
         * therefore match WARNING, ERROR and REQUIRE.
         */
        const val DEBUG = 1
        const val INFO = 2
        const val WARNING = 3
        const val ERROR = 4
        const val REQUIRE = 5

        // timeout / forbidden time types
        const val TYPE_GUEST_TIMEOUT = 100001
        /**
         * Timeout and forbidden-time types are consecutive values, 100001 to 100003.
         */
        const val TYPE_CHILDREN_TIMEOUT = 100002
        const val TYPE_CHILDREN_FORBIDDEN_TIME = 100003

        /**
         * 主动隐私授权上报专用
         */
        const val ACTION_PRIVACY_REQUEST_AGREE = 100001

        /**
         * 分享相关广播
         */
        const val ATTR_SHARE_DESC = "share_desc"
        /**
         * A receiver matches on the string value, not on the constant name. For example,
         * ATTR_SHARE_VIDEO_PATH is stored under share_video_url.
         */
        const val ATTR_SHARE_URL = "share_url"
        const val ATTR_SHARE_WEB_OBJECT = "share_web_object"
        const val ATTR_SHARE_TITLE = "share_title"
        const val ATTR_SHARE_FILE_PATH = "share_file_path"
        const val ATTR_SHARE_VIDEO_PATH = "share_video_url"
        /**
         * This key's stored string is back_appname.
         */
        const val ATTR_SHARE_BACKAPP = "back_appname"

        //分享类型
        const val ATTR_SHARE_DEFAULT = 9
        /**
         * Together with ATTR_SHARE_DEFAULT (9), the share ids run from 9 to 19 with no gaps, one
         * value per share kind.
         */
        const val ACTION_SHARE_PHOTO = 10
        const val ACTION_SHARE_LINK = 11
        const val ACTION_SHARE_TEXT = 12

        const val ACTION_SHARE_VIDEO = 13
        const val ACTION_SHARE_APP = 14
        const val ACTION_SHARE_QZONE = 15
        const val ACTION_SHARE_MULTI_IMAGE = 16

        //从相册分享图片
        const val ACTION_SHARE_IMAGE_FROM_ALBUM = 17

        //超级群分享
        const val ACTION_SHARE_SUPER_GROUP = 18

        //图文分享
        const val ACTION_SHARE_PHOTO_TEXT = 19

        /**
         * Parameter keys for the share kinds above, such as the super group, multi-image, text and
         * Instagram payloads.
         */
        const val ATTR_SHARE_SUPER_GROUP = "share_super_group"
        const val ATTR_SHARE_MULTI_IMAGE_PATH = "share_multi_image_path"
        const val ATTR_SHARE_ARRYIMG = "share_arryimg"
        const val ATTR_SHARE_TEXT = "share_text"
        const val ATTR_SHARE_INSTAGRAM_BACKGROUND_FILE_PATH = "share_background_file_path"
        const val ATTR_SHARE_INSTAGRAM_STICK_FILE_PATH = "share_stick_file_path"
        const val ATTR_SHARE_IMAGE_ICON_PATH = "share_image_icon_path"
        /**
         * This key has no share_ prefix in its stored string.
         */
        const val ATTR_SHARE_TIKTOK_GREEN_SCREEN = "tiktok_green_screen"

        /**
         * 预览地址
         */
        const val ATTR_PREVIEW_URL = "preview_url"

        /**
         * Instagram 分享参数
         */
        const val ATTR_SHARE_INSTAGRAM_TYPE = "ins_share_type"

        /**
         * Action Operation -- sub action
         * 查询好友信息
         */
        const val SUB_ACTION_QUERY_FRIENDS = 1

        /**
         * 外跳浏览器
         */
        const val ATTR_WITH_BROWSER = "with_browser"

    }
}
