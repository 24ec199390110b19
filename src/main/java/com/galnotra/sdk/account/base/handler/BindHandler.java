/*
 * Sends account-binding requests and applies their replies to the current user held by
 * UserManager. accountBind, linkGPSMap and unLinkGPSMap send commands 7, 320 and 321 through
 * sendHttpsRequest, and onReceive handles the reply for each of those command ids, getting back
 * the request params and the callback Bundle. onReceive updates the user's bound login types,
 * names, tokens and extras, and writes selected values to the account database, shared preferences
 * or the auto-login store. It reports each outcome through notifyObservers. On foreign builds, a
 * guest's first binding also records an auto-login entry through putGuestUserWhenFirstBind.
 */
package com.galnotra.sdk.account.base.handler;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.galnotra.sdk.account.base.manager.UserManager;
import com.galnotra.sdk.base.autologin.AutoLoginUtil;
import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.database.AccountSQLiteHelper;
import com.galnotra.sdk.base.handler.BaseProtoHandler;
import com.galnotra.sdk.base.model.AutoLoginUser;
import com.galnotra.sdk.base.model.ThirdPartyInfo;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.model.UserDetail;
import com.galnotra.sdk.common.constant.CommonErrorConstants;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.presetdata.LLHLogPresetDataType;
import com.galnotra.sdk.presetdata.PresetDataManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BindHandler extends BaseProtoHandler {
    private static final String TAG = "BindHandler";

    /**
     * 绑定账号
     *
     * @param params 参数
     */
    public void accountBind(Map<String, String> params, Bundle data) {
        // Preset account fields form the base and caller params are put over them, so a caller key
        // overrides a preset key of the same name; with null params only the preset fields are
        // sent.
        Map<String, String> preset = PresetDataManager.INSTANCE.getPresetData(LLHLogPresetDataType.ACCOUNT);
        Map<String, String> finalParams = new HashMap<>(preset);
        if (params != null) {
            finalParams.putAll(params);
        }
        sendHttpsRequest(7, finalParams, data);
    }

    /**
     * Link PGS tài khoản Google Play trò chơi dịch vụ
     * 绑定Google Play Games Services账号
     *
     * @param params 参数（player_id等）
     * @param data   回调Bundle
     * @param scene  触发场景：manual | auto
     */
    public void linkGPSMap(Map<String, String> params, Bundle data, String scene) {
        String normalizedScene = resolveScene(scene);
        Map<String, String> preset = PresetDataManager.INSTANCE.getPresetData(LLHLogPresetDataType.ACCOUNT);
        Map<String, String> finalParams = new HashMap<>(preset);
        // Precedence is preset fields, then the current user's app_uid and app_token, then caller
        // params, and finally scene, which wins even if params has its own scene key. With no
        // current user, uid and token come only from params, if at all.
        User user = UserManager.getInstance().getCurrentUser();
        if (user != null) {
            finalParams.put("app_uid", user.getAppUid() + "");
            finalParams.put("app_token", user.getAppToken());
        }
        if (params != null) {
            finalParams.putAll(params);
        }
        finalParams.put("scene", normalizedScene);
        sendHttpsRequest(320, finalParams, data);
    }

    /**
     * scene 合法性保护：仅接受 "auto" / "manual"，未传或非法值回退 "manual"
     */
    private String resolveScene(String scene) {
        // Examples: null gives "manual", "auto" stays "auto", and "AUTO" or "" is logged and
        // becomes "manual", since matching is case-sensitive.
        if (scene == null) {
            return "manual";
        }
        if ("auto".equals(scene) || "manual".equals(scene)) {
            return scene;
        }
        LLog.e(TAG, "linkGPSMap invalid scene=" + scene + ", fallback to manual");
        return "manual";
    }

    /**
     * 日志安全：player_id 只打尾 4 位
     */
    private String maskPlayerIdTail4(String playerId) {
        // Example: "abcdef1234" becomes "****1234"; null, empty, or any string shorter than 4
        // characters gives "****", so no part of the id is shown.
        if (TextUtils.isEmpty(playerId) || playerId.length() < 4) {
            return "****";
        }
        return "****" + playerId.substring(playerId.length() - 4);
    }

    /**
     * 账号解绑GPS
     */
    public void unLinkGPSMap() {
        // No callback Bundle is passed for the unlink request, and without a current user the
        // request carries no uid or token.
        Map<String, String> param = new HashMap<>();
        User user = UserManager.getInstance().getCurrentUser();
        if (user != null) {
            param.put("app_uid", user.getAppUid() + "");
            param.put("app_token", user.getAppToken());
        }
        sendHttpsRequest(321, param, null);
    }

    /**
     * Handles replies for commands 7, 320 and 321 and ignores any other id. Every path ends in
     * notifyObservers, except a 320/321 success with no current user, which only logs.
     */
    @Override
    protected void onReceive(int commandId, Map<String, String> param, Bundle data, boolean isSuccess, int errorCode, JSONObject resultMsg) {
        switch (commandId) {
            case 7:
                if (isSuccess) {
                    // A success is still reported as a failure, with its own error code, when the
                    // reply or the request params are missing, because both are read below.
                    if (resultMsg == null || param == null) {
                        notifyObservers(commandId, false, CommonErrorConstants.ERR_BIND_DATA_OR_REQUEST_NULL, param);
                        return;
                    }
                    // optLong and optString give 0 and "" for absent keys, so a missing app_uid or
                    // app_token is caught by the check just below these reads.
                    long appUid = resultMsg.optLong("app_uid");
                    String appToken = resultMsg.optString("app_token");
                    Map<String, String> bond = new HashMap<>();
                    long lilithId = 0;
                    String lilithToken;
                    // When absent, the id stays 0 and the token null; each is applied later only
                    // if present (id > 0, token non-empty).
                    if (resultMsg.has("lilith_id")) {
                        lilithId = resultMsg.optLong("lilith_id");
                    }
                    if (resultMsg.has("access_token")) {
                        lilithToken = resultMsg.optString("access_token");
                    } else {
                        lilithToken = null;
                    }
                    String boundId = "";
                    if (resultMsg.has("player_id")) {
                        boundId = resultMsg.optString("player_id");
                        bond.put("bound_id", boundId);
                    }
                    if (TextUtils.isEmpty(appToken) || appUid <= 0) {
                        notifyObservers(commandId, false, CommonErrorConstants.ERR_BIND_TOKEN_OR_UID_NULL, param);
                        return;
                    }
                    // type and auth_type default to -1 when not sent. A type of 0 is rewritten to
                    // type 1 with auth type 0 before LoginType.parseValue, so type "0" with
                    // auth_type "3" is treated as (1, 0).
                    int type = -1;
                    if (param.containsKey("type")) {
                        type = Integer.parseInt(param.get("type"));
                    }
                    int authType = -1;
                    if (param.containsKey("auth_type")) {
                        authType = Integer.parseInt(param.get("auth_type"));
                    }
                    if (type == 0) {
                        type = 1;
                        authType = 0;
                    }
                    String userName = null;
                    ThirdPartyInfo thirdPartyInfo = null;
                    Bundle bundle = new Bundle();
                    if (data != null) {
                        if (data.containsKey("user_name")) {
                            userName = data.getString("user_name");
                        }
                        // Third-party info is built only when the callback Bundle holds both the
                        // open id and the access token, and it is written to the account database
                        // after the user is updated.
                        if (data.containsKey("third_party_open_id") && data.containsKey("third_party_access_token")) {
                            thirdPartyInfo = new ThirdPartyInfo(appUid,
                                    LoginType.parseValue(type, authType), data.getString("third_party_open_id"), data.getString("third_party_access_token"));
                        }
                        // Extras are copied into a fresh Bundle that is later passed to
                        // putUserExtra; a missing or empty user_extra leaves that Bundle empty.
                        if (data.containsKey("user_extra")) {
                            Bundle extra = data.getBundle("user_extra");
                            if (extra != null && !extra.isEmpty()) {
                                bundle.putAll(extra);
                            }
                        }
                    }
                    UserManager manager = UserManager.getInstance();
                    User user = manager.getCurrentUser();
                    if (user == null) {
                        notifyObservers(commandId, false, CommonErrorConstants.ERR_BIND_USER_NULL, param);
                        return;
                    } else {

                        // The email branch takes player_id from the request params, while the
                        // phone branch uses the reply's player_id, which is "" when the reply
                        // lacks it.
                        if (type == 1) {
                            // A foreign build's Lilith account is its email, but a phone (auth type 1) is a phone there too.
                            if (SDKConfig.INSTANCE.isForeign() && authType != LoginType.TYPE_MOBILE_LOGIN.getAuthType()) {
                                user.userInfo.setBindEmail(param.get("player_id"));
                            } else {
                                user.userInfo.setBindPhone(boundId);
                            }
                        }
                        // This must run before addBoundLoginType, and after the bind email is set,
                        // which the guest's auto-login entry takes for its name. It records the guest only while
                        // the user has no binding yet, and after the add that check would no
                        // longer pass.
                        putGuestUserWhenFirstBind(user, LoginType.parseValue(type, authType));

                        // userName is null when the callback Bundle has no user_name, and it is
                        // passed to setName as it is.
                        user.setName(userName);
                        user.userInfo.addBoundLoginType(LoginType.parseValue(type, authType), bond);
                        if (lilithId > 0) {
                            user.userInfo.setLilithId(String.valueOf(lilithId));
                        }
                        if (!TextUtils.isEmpty(lilithToken)) {
                            user.userInfo.setLilithToken(lilithToken);
                        }
                        //解析3方绑定昵称返回值
                        String qqNickName = resultMsg.optString("qq_nickname");
                        String wxNickName = resultMsg.optString("wx_nickname");
                        String weiboNickName = resultMsg.optString("wb_nickname");
                        if (!TextUtils.isEmpty(qqNickName)) {
                            Map<String, String> qqMap = new HashMap<>();
                            qqMap.put("bound_id", qqNickName);
                            user.userInfo.removeBoundLoginType(LoginType.TYPE_QQ_LOGIN);
                            user.userInfo.addBoundLoginType(LoginType.TYPE_QQ_LOGIN, qqMap);
                        }
                        if (!TextUtils.isEmpty(wxNickName)) {
                            Map<String, String> wxMap = new HashMap<>();
                            wxMap.put("bound_id", wxNickName);
                            user.userInfo.removeBoundLoginType(LoginType.TYPE_WECHAT_LOGIN);
                            user.userInfo.addBoundLoginType(LoginType.TYPE_WECHAT_LOGIN, wxMap);
                        }
                        if (!TextUtils.isEmpty(weiboNickName)) {
                            Map<String, String> weiboMap = new HashMap<>();
                            weiboMap.put("bound_id", weiboNickName);
                            user.userInfo.removeBoundLoginType(LoginType.TYPE_WEIBO_LOGIN);
                            user.userInfo.addBoundLoginType(LoginType.TYPE_WEIBO_LOGIN, weiboMap);
                        }
                        user.userInfo.putUserExtra(bundle);
                        // The current user was changed in place above; setCurrentUser hands it
                        // back to the manager before anything is persisted below.
                        manager.setCurrentUser(user);
                        AccountSQLiteHelper helper = AccountSQLiteHelper.getInstance(SDKConfig.INSTANCE.getContext());
                        // A UserDetail is set only when this reply carried both a positive
                        // lilith_id and a non-empty access_token.
                        if (lilithId > 0 && !TextUtils.isEmpty(lilithToken)) {
                            UserDetail userDetail = new UserDetail(user);
                            userDetail.setPlatformID(lilithId);
                            userDetail.setPlatformToken(lilithToken);
                            manager.setCurrentUserDetail(userDetail);
                        }
                        if (thirdPartyInfo != null) {
                            helper.insertThirdPartyInfo(thirdPartyInfo, true);
                        }
                        // The reply's appUid is saved as last_login_ID. With no context the
                        // preference write is skipped, but success is still reported.
                        Context context = SDKConfig.INSTANCE.getContext();
                        SharedPreferences sp = null;
                        if (context != null) {
                            sp = context.getSharedPreferences(Constants.SPConstants.SP_NAME_LAST_ACCOUNT, Context.MODE_PRIVATE);
                        }
                        if (sp != null) {
                            sp.edit().putLong("last_login_ID", appUid).apply();
                        }
                        notifyObservers(commandId, true, 0, param, resultMsg);
                    }
                } else {
                    LLog.re(TAG, "bind failed . errorInfo-->" + resultMsg);
                    notifyObservers(commandId, false, errorCode, param, resultMsg);
                }
                break;
            case 320:
                // The blocked-link log is written only under the SDK debug config and shows the
                // scene and a masked player_id; it does not change how the result is handled
                // below.
                if (!isSuccess && errorCode == CommonErrorConstants.ERR_SERVER_BIND_TYPE_FAIL
                        && SDKConfig.INSTANCE.getConfigParams().isSDKDebug() && param != null) {
                    LLog.w(TAG, "[pgs_link blocked] scene=" + param.get("scene") + " code=" + errorCode
                            + " player_id=" + maskPlayerIdTail4(param.get("player_id")));
                }
                // 绑定与解绑共用后续处理
            case 321:
                // After the debug log, command 320 falls through to here; the branch on commandId
                // below separates linking from unlinking.
                if (isSuccess) {
                    UserManager manager = UserManager.getInstance();
                    User user = manager.getCurrentUser();
                    if (user == null) {
                        LLog.e(TAG, "user is null");
                        return;
                    }

                    if (commandId == 320) {
                        String name = resultMsg.optString("pgs_nickname");
                        user.userInfo.setBindPGSName(name);

                        // As in command 7, the guest record is taken after the PGS name is set,
                        // since it uses that name for the auto-login entry, and before the add,
                        // which would make its no-binding check fail.
                        putGuestUserWhenFirstBind(user, LoginType.TYPE_GOOGLE_PLAY_GAMES_SERVICES_LOGIN);

                        user.userInfo.addBoundLoginType(LoginType.TYPE_GOOGLE_PLAY_GAMES_SERVICES_LOGIN);
                    } else {
                        user.userInfo.removeBoundLoginType(LoginType.TYPE_GOOGLE_PLAY_GAMES_SERVICES_LOGIN);
                        user.userInfo.setBindPGSName("");
                    }

                    // A reply may carry a new app_token. It replaces the user's token and the
                    // stored auto-login token for the same uid, so a later auto-login uses the new
                    // one.
                    if (!TextUtils.isEmpty(resultMsg.optString("app_token"))) {
                        // 更新并保存本地的appToken
                        String newAppToken = resultMsg.optString("app_token");
                        user.setAppToken(newAppToken);
                        AutoLoginUtil.INSTANCE.refreshAutoLoginUserToken(user.getAppUid(), newAppToken);
                    }

                    manager.setCurrentUser(user);
                    notifyObservers(commandId, true, 0, param, resultMsg);
                } else {
                    notifyObservers(commandId, false, errorCode, param, resultMsg);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Acts only on foreign builds and only while the user has no binding, storing an auto-login
     * entry with uid, token, login type, name and last login time. The name is the bind email for
     * TYPE_EMAIL_LOGIN or TYPE_LILITH_LOGIN, the PGS name for the PGS type, and "" for any other
     * type.
     */
    private void putGuestUserWhenFirstBind(User aCurrentUser, LoginType bindType) {
        // 海外版游客用户绑定时，记录自动登录信息
        if (SDKConfig.INSTANCE.isForeign() && aCurrentUser != null && !aCurrentUser.userInfo.aboradHasBindAnyOne()) {
            LLog.d(TAG, "putGuestUserWhenFirstBind: loginType = " + bindType.getLoginType() + ", " + bindType.getAuthType());

            // Name需要判断
            String name = "";

            // 绑定邮箱后,应该显示邮箱
            if (bindType == LoginType.TYPE_EMAIL_LOGIN || bindType == LoginType.TYPE_LILITH_LOGIN) {
                LLog.d(TAG, "putGuestUserWhenFirstBind: set name");
                name = aCurrentUser.userInfo.getBindEmail();
            } else if (bindType == LoginType.TYPE_GOOGLE_PLAY_GAMES_SERVICES_LOGIN) {
                name = aCurrentUser.userInfo.getBindPGSName();
            }

            AutoLoginUser aUser = new AutoLoginUser(aCurrentUser.getAppUid(), aCurrentUser.getAppToken(),
                    bindType, name, aCurrentUser.getLastLoginTime());
            AutoLoginUtil.INSTANCE.putAutoLoginUser(aUser);
        }
    }
}
