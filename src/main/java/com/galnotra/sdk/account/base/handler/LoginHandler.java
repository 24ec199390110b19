/*
 * Sends login and login-bind requests and turns the server's reply into the current user session.
 * login and loginBind build a parameter map from preset account data, the locale, cached SoC/GPU
 * strings and the caller's attributes, then wrap, sign and send it on the proto thread with action
 * 1 or 8. onReceive handles both actions the same way. Failures notify observers and report to
 * every channel service, while successes go to afterLoginSuccess, which parses the JSON into a
 * User and records bindings and A/B test data. onUserLoginSuccess then stores the user, saves or
 * removes the auto-login record, runs reporting, Play Games linking and the compliance heartbeat,
 * and finally notifies observers.
 */
package com.galnotra.sdk.account.base.handler;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.widget.Toast;

import com.google.gson.Gson;
import com.galnotra.sdk.Callback;
import com.galnotra.sdk.account.base.manager.UserManager;
import com.galnotra.sdk.account.login.sign.LoginSignManager;
import com.galnotra.sdk.account.report.LoginReporter;
import com.galnotra.sdk.account.report.LoginRequestFunnel;
import com.galnotra.sdk.base.adapi.AdParkBridgeService;
import com.galnotra.sdk.base.autologin.AutoLoginUtil;
import com.galnotra.sdk.base.channel.ChannelReportParams;
import com.galnotra.sdk.base.channel.ChannelService;
import com.galnotra.sdk.base.channel.ChannelServiceFactory;
import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.database.AccountSQLiteHelper;
import com.galnotra.sdk.base.handler.BaseProtoHandler;
import com.galnotra.sdk.base.handler.HandlerFactory;
import com.galnotra.sdk.base.manager.BaseManager;
import com.galnotra.sdk.base.manager.ManagerCenter;
import com.galnotra.sdk.base.model.AbtestSnapshot;
import com.galnotra.sdk.base.model.AutoLoginUser;
import com.galnotra.sdk.base.model.ComplicanceMode;
import com.galnotra.sdk.base.model.ThirdPartyInfo;
import com.galnotra.sdk.base.model.UIABTest;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.model.UserDetail;
import com.galnotra.sdk.base.model.UserPropertyConversion;
import com.galnotra.sdk.base.network.HttpsEngine;
import com.galnotra.sdk.base.report.DAPReportService;
import com.galnotra.sdk.base.report.GameTrackService;
import com.galnotra.sdk.base.report.PurchaseReportService;
import com.galnotra.sdk.base.spi.ServiceManager;
import com.galnotra.sdk.base.spi.ServiceProvider;
import com.galnotra.sdk.base.strategy.login.LoginPluginManager;
import com.galnotra.sdk.common.constant.CommonErrorConstants;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.common.constant.LocalConstants;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.CommonReportUtils;
import com.galnotra.sdk.common.util.DeviceUtils;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.common.util.ParamsUtils;
import com.galnotra.sdk.common.util.SPUtil;
import com.galnotra.sdk.common.widget.CommonToast;
import com.galnotra.sdk.compliance.ComplianceService;
import com.galnotra.sdk.context.SDKContext;
import com.galnotra.sdk.presetdata.LLHLogPresetDataType;
import com.galnotra.sdk.presetdata.PresetDataManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields persist between requests. mSDKContext is overwritten by each login or loginBind call
 * and read only when a success reply is handled, so a second request made before the first reply
 * arrives can change the context used for the first reply's success report.
 */
public class LoginHandler extends BaseProtoHandler {
    private static final String TAG = "LoginHandler";

    /**
     * Key looked up in each experiment's params map. Its value is compared with the two plan
     * constants below to pick a login panel style.
     */
    private static final String ABTEST_PARAM_LOGIN_PANEL_STYLE = "login_panel_style";

    /** 登录面板-方案一：显示登录RecycleView */
    private static final String ABTEST_LOGIN_PANEL_STYLE_PLAN_A = "default";

    /** 登录面板-方案二：显示账号列表 */
    private static final String ABTEST_LOGIN_PANEL_STYLE_PLAN_B = "list";

    private SDKContext mSDKContext;

    /**
     * Hardware strings are fetched on first use and then reused. Because the check is isEmpty, a
     * lookup that returns an empty string is repeated on every request.
     */
    private String socModel = "";
    private String gpuModel = "";

    /**
     * Params are layered in this order: preset account data, lang, caller attrs,
     * soc_model/gpu_model, and extension_scope. So attrs override preset keys and lang but not the
     * hardware or extension fields. A null attrs just leaves the presets and lang. The request is
     * queued on the proto thread, while the request log and funnel entry are sent right away on
     * the caller's thread with the raw attrs, not the merged map.
     */
    public void login(SDKContext sdkContext, Map<String, String> attrs, final Bundle extra) {
        mSDKContext = sdkContext;
        Map<String, String> dynamicParams = PresetDataManager.INSTANCE.getPresetData(LLHLogPresetDataType.ACCOUNT);
        // The puts below go into a new HashMap, not into the map that getPresetData returned.
        Map<String, String> params = new HashMap<>(dynamicParams);

        params.put("lang", LocalConstants.parseLocal(SDKConfig.INSTANCE.getLocale()) + "");
        if (null != attrs) {
            params.putAll(attrs);
        }

        if (TextUtils.isEmpty(socModel)) {
            socModel = DeviceUtils.getSocInfo();
        }

        if (TextUtils.isEmpty(gpuModel)) {
            gpuModel = DeviceUtils.getGPUInfo();
        }

        params.put("soc_model", socModel);
        params.put("gpu_model", gpuModel);

        // When a decision id exists it is nested as {"abtest":{"decision_id":id}} and sent as a
        // JSON string under extension_scope. A JSONException only drops this field, and the
        // request still goes out.
        String decisionId = DeviceUtils.getDecisionId();
        if (!TextUtils.isEmpty(decisionId)) {
            try {
                JSONObject scope = new JSONObject().put("abtest", new JSONObject().put("decision_id", decisionId));
                params.put("extension_scope", scope.toString());
            } catch (JSONException e) {
                LLog.e(TAG, "extension_scope exception", e);
            }
        }
        // Sending is asynchronous, and the reply comes back through onReceive with action 1.
        sendSignedLoginRequest(params, extra);
        CommonReportUtils.sendLoginRequestLog(attrs);
        LoginRequestFunnel.loginRequest(attrs);
    }

    /**
     * Wrapping and signing both run inside the queued task, on the proto thread, and the signature
     * step is applied to the wrapped map rather than to the raw attrs.
     */
    private void sendSignedLoginRequest(final Map<String, String> attrs, final Bundle extra) {
        runOnProtoThread(new Runnable() {
            @Override
            public void run() {
                // Wrap the request params and sign them before sending.
                Map<String, String> wrappedParams = HttpsEngine.getInstance().getRequestParamsWrapper().wrapRequestParams(attrs);
                LoginSignManager.injectSignatureIfPossible(wrappedParams);
                sendHttpsRequestWithoutCommonParamsOnCurrentThread(1, wrappedParams, extra);
            }
        });
    }

    /**
     * Builds the same parameters as login but without the extension_scope decision id, and sends
     * with action 8. Unlike login, the request log and funnel entry are sent from inside the
     * proto-thread task, after the send call returns.
     */
    public void loginBind(SDKContext sdkContext, Map<String, String> attrs, final Bundle extra) {
        mSDKContext = sdkContext;
        Map<String, String> dynamicParams = PresetDataManager.INSTANCE.getPresetData(LLHLogPresetDataType.ACCOUNT);
        Map<String, String> params = new HashMap<>(dynamicParams);

        params.put("lang", LocalConstants.parseLocal(SDKConfig.INSTANCE.getLocale()) + "");
        if (null != attrs) {
            params.putAll(attrs);
        }

        if (TextUtils.isEmpty(socModel)) {
            socModel = DeviceUtils.getSocInfo();
        }

        if (TextUtils.isEmpty(gpuModel)) {
            gpuModel = DeviceUtils.getGPUInfo();
        }

        params.put("soc_model", socModel);
        params.put("gpu_model", gpuModel);

        runOnProtoThread(() -> {
            // Wrap the request params and sign them before sending.
            Map<String, String> wrappedParams = HttpsEngine.getInstance().getRequestParamsWrapper().wrapRequestParams(params);
            LoginSignManager.injectSignatureIfPossible(wrappedParams);
            sendHttpsRequestWithoutCommonParamsOnCurrentThread(8, wrappedParams, extra);
            CommonReportUtils.sendLoginRequestLog(attrs);
            LoginRequestFunnel.loginRequest(attrs);
        });
    }

    /**
     * Actions 1 and 8 take identical paths, and any other action is ignored here. A null request
     * map fails with ERR_LOGIN_DATA_OR_REQUEST_NULL before the login flag is touched.
     */
    @Override
    protected void onReceive(int action, Map<String, String> requestParam, Bundle bundle, boolean isSucceed, int retcode,
        JSONObject jo) {
        if (action == 1) {

            if (requestParam == null) {
                notifyObservers(action, false, CommonErrorConstants.ERR_LOGIN_DATA_OR_REQUEST_NULL, requestParam, jo);
                return;
            }

            // 重置登录保护（收到登录回调时, 不管何种方式登陆, 都要重置）
            UserManager.getInstance().setLogin(isSucceed);

            if (isSucceed) {
                afterLoginSuccess(action, requestParam, bundle, jo);
            } else {
                // type and session_id come from the request map, not the reply, so they are
                // available even when jo is null or an error body.
                int spType = ParamsUtils.safeParseInteger(requestParam.get("type"));
                int sessionId = ParamsUtils.safeParseInteger(requestParam.get("session_id"));
                //登录失败仍然解析abtest参数
                applyAbtestExtensionOnFailure(jo);
                // Observers are notified after the failed reply's A/B data has been applied, so a
                // listener that reads AbtestSnapshot sees the experiments from this reply.
                notifyObservers(action, false, retcode, requestParam, jo);
                CommonReportUtils.sendLoginResultLog(sessionId, spType, retcode);
                LoginRequestFunnel.loginResultFailed(retcode);
                // Every registered channel service gets a report with event "1", the current time,
                // the login type and an empty string. Providers whose getInstance returns null are
                // skipped.
                Collection<ServiceProvider<ChannelService>> channels =
                    ServiceManager.getInstance().getAll(ChannelService.class);
                for (ServiceProvider<ChannelService> channel : channels) {
                    ChannelService service = channel.getInstance();
                    if (service != null) {
                        service.report(new ChannelReportParams("1", System.currentTimeMillis(), spType,
                            ""));
                    }
                }
            }

        } else if (action == 8) {
            if (requestParam == null) {
                notifyObservers(action, false, CommonErrorConstants.ERR_LOGIN_DATA_OR_REQUEST_NULL, requestParam, jo);
                return;
            }

            UserManager.getInstance().setLogin(isSucceed);

            if (isSucceed) {
                afterLoginSuccess(action, requestParam, bundle, jo);
            } else {
                int spType = ParamsUtils.safeParseInteger(requestParam.get("type"));
                int sessionId = ParamsUtils.safeParseInteger(requestParam.get("session_id"));
                applyAbtestExtensionOnFailure(jo);

                notifyObservers(action, false, retcode, requestParam, jo);
                CommonReportUtils.sendLoginResultLog(sessionId, spType, retcode);
                LoginRequestFunnel.loginResultFailed(retcode);
                Collection<ServiceProvider<ChannelService>> channels =
                    ServiceManager.getInstance().getAll(ChannelService.class);
                for (ServiceProvider<ChannelService> channel : channels) {
                    ChannelService service = channel.getInstance();
                    if (service != null) {
                        service.report(new ChannelReportParams("1", System.currentTimeMillis(), spType,
                            ""));
                    }
                }
            }
        }
    }

    /**
     * Called only when the transport reports success. The reply still counts as a login only if
     * app_token is non-empty and the app uid is positive. Any exception while parsing or applying
     * fields, such as a null nested object like identity, lands in the outer catch, which notifies
     * observers with code -1.
     */
    private void afterLoginSuccess(int action, Map<String, String> requestParams, Bundle bundle, JSONObject jo) {
        try {
            int spType = ParamsUtils.safeParseInteger(requestParams.get("type"));
            int authType = ParamsUtils.safeParseInteger(requestParams.get("auth_type"));
            int sessionId = ParamsUtils.safeParseInteger(requestParams.get("session_id"));

            if (jo == null) {
                notifyObservers(action, false, CommonErrorConstants.ERR_LOGIN_DATA_OR_REQUEST_NULL, requestParams, jo);
                return;
            }

            // Gson maps the whole reply onto UserPropertyConversion, and fields absent from the
            // JSON keep their defaults.
            Gson gson = new Gson();
            UserPropertyConversion json = gson.fromJson(jo.toString(), UserPropertyConversion.class);

            boolean isAppTokenEmpty = TextUtils.isEmpty(json.getAppToken());
            // Example: app_token "abc" with app uid 0 fails this check and goes to
            // ERR_LOGIN_TOKEN_OR_UID_NULL, though its A/B data is still applied.
            if (!isAppTokenEmpty && json.getAppUid() > 0L) {
                LoginType loginType = LoginType.parseValue(spType, authType);
                // The last login type is saved before the user is built, so it stays stored even
                // if a later step throws.
                saveLastLoginType(loginType);

                // 重置实名认证弹出限制
                SPUtil.put("SP_KEY_IS_ADULT_CHECK", false);

                // isSafe stays true when the reply has no charge limit. With a charge limit, only
                // an is-safe value of 0 counts as safe, so a value of 1 marks the user unsafe.
                boolean isSafe = true;
                if (json.getChargeLimit() != null) {
                    isSafe = (json.getChargeLimit().getIsSafe() == 0);
                }

                // 如果是海外环境, 缓存第三方openId、token
                persistAbroadThirdPartyInfo(json, spType, authType, bundle);

                // The real-name toast shows only in non-foreign builds, and only when identity
                // reports auto real-name.
                if (!SDKConfig.INSTANCE.isForeign()) {
                    if (json.getIdentity().getAutoRn()) {
                        CommonToast
                            .makeCommonText(SDKConfig.INSTANCE.getContext(),
                                "您的账号已绑定实名信息，可在个人信息收集清单中查看", Toast.LENGTH_SHORT)
                            .showAtCenter();
                    }
                }

                User user = new User(json.getAppUid(), json.getAppToken(), loginType);

                user.setSafe(isSafe);
                // The server time is narrowed with intValue(), so the last login time is kept as
                // an int.
                user.setLastLoginTime(json.getSvrTime().intValue());
                user.userInfo.setNewReg(json.getIsReg());
                user.userInfo.setIdentified(json.getIdentity().getIsRn());
                user.userInfo.setAbusePrevented(json.getIdentity().getIsAdult());
                // canPlay is a nullable Boolean. When it is absent, the user keeps the default
                // canPlay that User already has instead of being forced to false.
                Boolean canPlay = json.getIdentity().getCanPlay();
                user.userInfo.setVietnamPhoneVerify(json.getIdentity().isPhoneVerify());
                if (canPlay != null) {
                    LLog.i(TAG, "[updateUserInfo]" + user.getAppUid() + " canPlay: " + canPlay);
                    user.userInfo.setCanPlay(canPlay);
                }
                user.userInfo.setAgeLevel(json.getIdentity().getAgeLevel());
                user.userInfo.setUserRegion(json.getRegion());
                user.userInfo.setIp(json.getIp());
                if (json.ipRegion != null) {
                    user.userInfo.setLoginCityName(json.ipRegion.cityName);
                    user.userInfo.setLoginCountryName(json.ipRegion.countryName);
                }
                user.userInfo.setRestPoint(json.getRestPoints());
                user.userInfo.setOpen_id(json.getOpenId());
                user.userInfo.setGmOpenId(json.getGmOpenid());
                user.userInfo.setSdkServerRegion(json.getSdkRegion());
                user.userInfo.setBindPGSName(json.getPgsNickName());
                user.userInfo.setPlatOpenId(json.getPlatOpenId());

                // A/B data is applied on both the success path here and the token-missing path
                // below, each time before observers are notified.
                applyAbtestExtension(json);

                // types maps each bound login type to its details. A bindings value of 1 expands
                // into one entry per item of getLilithBindings, keyed by that item's own type and
                // holding bound_id. Any other value gets an empty detail map. Keys that parse to
                // the same LoginType keep only the last entry. Example: bindings [1, 5] with one
                // item of type 2 gives parseValue(1,2) with bound_id and parseValue(5,-1) with no
                // details.
                Map<LoginType, Map<String, String>> types = new HashMap<>();
                // A failure anywhere in this loop is only logged, and the login continues with the
                // types collected up to that point.
                try {
                    List<Integer> bindings = json.getBindings();
                    if (bindings != null && bindings.size() > 0) {
                        for (int loginTypeValue : bindings) {
                            if (loginTypeValue == 1) {
                                for (UserPropertyConversion.LilithBindings lilithBindings : json.getLilithBindings()) {
                                    if (lilithBindings != null) {
                                        Map<String, String> boundAbout = new HashMap<>();
                                        LoginType lilithLoginType =
                                            LoginType.parseValue(loginTypeValue, lilithBindings.getType());
                                        boundAbout.put("bound_id", lilithBindings.getId());
                                        types.put(lilithLoginType, boundAbout);

                                        // When several Lilith bindings exist, each one overwrites
                                        // the email or the phone of its type and the hasPass flag,
                                        // so the last binding wins the flag.
                                        if (SDKConfig.INSTANCE.isForeign() && lilithLoginType != LoginType.TYPE_MOBILE_LOGIN) {
                                            user.userInfo.setBindEmail(lilithBindings.getId());
                                        } else {
                                            user.userInfo.setBindPhone(lilithBindings.getId());
                                        }

                                        // 海外登陆逻辑
                                        user.userInfo.setHasPass(lilithBindings.isHasPass());
                                    } else {
                                        LLog.re(TAG, "lilithBindings response is null");
                                        continue;
                                    }
                                }
                            } else {
                                LoginType emptyBoundType = LoginType.parseValue(loginTypeValue, -1);
                                Map<String, String> empty = new HashMap<>();
                                types.put(emptyBoundType, empty);
                            }
                        }
                    }
                } catch (Exception ex) {
                    LLog.e(TAG, ex.toString());
                }

                // Runs after the catch, so a partial map from a failed loop is still added.
                user.userInfo.addBoundLoginTypes(types);

                // 联运登录返回的第三方昵称字段
                String qqNickname = jo.optString("qq_nickname");
                String wxNickname = jo.optString("wx_nickname");
                String wbNickname = jo.optString("wb_nickname");
                if (!TextUtils.isEmpty(qqNickname)) {
                    Map<String, String> boundAbout = new HashMap<>();
                    boundAbout.put("bound_id", qqNickname);
                    user.userInfo.removeBoundLoginType(LoginType.TYPE_QQ_LOGIN);
                    user.userInfo.addBoundLoginType(LoginType.TYPE_QQ_LOGIN, boundAbout);
                }
                if (!TextUtils.isEmpty(wxNickname)) {
                    Map<String, String> boundAbout = new HashMap<>();
                    boundAbout.put("bound_id", wxNickname);
                    user.userInfo.removeBoundLoginType(LoginType.TYPE_WECHAT_LOGIN);
                    user.userInfo.addBoundLoginType(LoginType.TYPE_WECHAT_LOGIN, boundAbout);
                }
                if (!TextUtils.isEmpty(wbNickname)) {
                    Map<String, String> boundAbout = new HashMap<>();
                    boundAbout.put("bound_id", wbNickname);
                    user.userInfo.removeBoundLoginType(LoginType.TYPE_WEIBO_LOGIN);
                    user.userInfo.addBoundLoginType(LoginType.TYPE_WEIBO_LOGIN, boundAbout);
                }

                Pair<Long, String> lilithIDPair = getLilithIdAndAccessToken(json.getLilithBindings());
                // The region broadcast goes out before onUserLoginSuccess, so receivers get it
                // before observers hear of the login.
                notifyRegion(json.getRegion());
                onUserLoginSuccess(user, lilithIDPair.first, lilithIDPair.second, json, action, requestParams, bundle, jo);

                // 上报登录结果
                CommonReportUtils.sendLoginResultLog(sessionId, user.getLoginType().getLoginType(), 0);
            } else {
                // A reply without a usable token or uid can still carry A/B data, which is applied
                // before the failure notice.
                applyAbtestExtension(json);
                notifyObservers(action, false, CommonErrorConstants.ERR_LOGIN_TOKEN_OR_UID_NULL, requestParams, jo);
            }
        } catch (Exception e) {
            LLog.e(TAG, "afterLoginSuccess error ", e);
            notifyObservers(action, false, -1, requestParams, jo);
            return;
        }
    }

    /**
     * Only the first non-null binding is used. An empty list yields (0, ""), which onUserLoginSuccess
     * treats as having no Lilith id, so no UserDetail is set.
     */
    private Pair<Long, String> getLilithIdAndAccessToken(List<UserPropertyConversion.LilithBindings> list) {
        // A null list throws on this loop, and the throw is caught by afterLoginSuccess, which
        // reports code -1.
        for (UserPropertyConversion.LilithBindings bindings : list) {
            if (bindings == null) {
                continue;
            }
            LLog.d(TAG, "getLilithIdAndAccessToken: id = " + bindings.getLilithId());
            return new Pair<Long, String>(bindings.getLilithId(), bindings.getAccessToken());
        }

        return new Pair<>(0L, "");
    }

    /**
     * Order of steps: the current user is set before any service call or observer notification.
     * The auto-login record is then saved or removed, register/login reports run, and Play Games
     * linking and the heartbeat check follow. Observers are notified of success last, and the
     * async reports come after that.
     */
    private void onUserLoginSuccess(User user, long lilithID, String lilithToken, UserPropertyConversion json,
        int action, Map<String, String> requestParams, Bundle bundle, JSONObject jo) {
        UserManager mgr = UserManager.getInstance();
        mgr.setCurrentUser(user);
        // Example: id 12345 with token "" fails this check, so neither the ids on userInfo nor a
        // UserDetail are set.
        if (lilithID > 0L && !TextUtils.isEmpty(lilithToken)) {
            user.userInfo.setLilithId(String.valueOf(lilithID));
            user.userInfo.setLilithToken(lilithToken);

            UserDetail userDetail = new UserDetail(user);
            userDetail.setPlatformID(lilithID);
            userDetail.setPlatformToken(lilithToken);

            mgr.setCurrentUserDetail(userDetail);
        }

        // remember_account defaults to true, so a null bundle or a bundle without the key keeps
        // the account. Only an explicit false deletes this uid's auto-login record and turns off
        // both auto-login and the account list. In that case the qr-code flag is stored only on
        // the in-memory user.
        boolean isCodeScanLogin = (bundle != null && bundle.getBoolean("qrcode_login", false));
        if (bundle != null && !bundle.getBoolean("remember_account", true)) {
            user.setQrCodeLogin(isCodeScanLogin);
            removeAutoLoginUser(user);
            AutoLoginUtil.INSTANCE.disableAutoLogin();
            AutoLoginUtil.INSTANCE.disableLoginAccountList();
        } else {
            // These two login types, publication builds and builds with a unified channel never
            // save an auto-login record, and any existing record is left untouched.
            if (user.getLoginType() == LoginType.TYPE_XIAOMI_LOGIN
                || user.getLoginType() == LoginType.TYPE_VIVO_LOGIN
                || SDKConfig.INSTANCE.isPublication()
                || ChannelServiceFactory.getInstance().hasUniChannel()) {
                // Do nothing, don't need to save user
            } else {
                putAutoLoginUser(user, isCodeScanLogin);
            }
        }

        // 使用AdKit时上报Register、Login事件，否则走原有上报流程
        if (SDKConfig.INSTANCE.isUseAdKit()) {
            GameTrackService gameTrackService = ServiceManager.getInstance().get(GameTrackService.class);
            if (null != gameTrackService) {
                if (user.userInfo.isNewReg()) {
                    gameTrackService.reportRegister(user);
                } else {
                    gameTrackService.reportLogin(user);
                }
            }
            // 分发给广告服务
            AdParkBridgeService adParkService = ServiceManager.getInstance().get(AdParkBridgeService.class);
            if (null != adParkService) {
                adParkService.dispatch(user.userInfo.isNewReg() ? "register" : "login");
            }
        } else {
            DAPReportService reportService = ServiceManager.getInstance().get(DAPReportService.class);
            if (null != reportService) {
                if (user.userInfo.isNewReg()) {
                    reportService.reportRegister(user);
                } else {
                    reportService.reportLogin(user);
                }
            }

            PurchaseReportService purchaseReportService = ServiceManager.getInstance().get(PurchaseReportService.class);
            if (null != purchaseReportService) {
                purchaseReportService.restart();
            }
        }

        abroadLoginSuccess(user);
        // Decides from the reply's identity data whether the compliance heartbeat starts, and
        // never throws out of this method.
        triggerHeartBeat(json);
        notifyObservers(action, true, 0, requestParams, jo);

        // 发送上报事件
        LoginReporter.reportLoginSuccessAsync(mSDKContext);

        // 新曝光埋点上报
        LoginRequestFunnel.loginResultSuccess(user, json.getNeedBindAccount());
    }

    /**
     * 适配 app 的 ab test 功能
     *
     * @param userPropertyConversion transform response json to class
     */
    private void applyAbtestExtension(UserPropertyConversion userPropertyConversion) {
        // Builds parallel lists of experiment and variant ids, where index i of one matches index
        // i of the other, and skips null experiments in both. The login panel style comes from the
        // first experiment that yields one. With no abtest block at all, the snapshot is not
        // updated. With no experiments list, it is updated with the decision id, empty lists and
        // no style.
        try {
            UserPropertyConversion.Extension ext = userPropertyConversion.getExtension();
            UserPropertyConversion.Abtest abtest = ext == null ? null : ext.getAbtest();
            if (abtest == null) {
                LLog.w(TAG, "applyAbtestExtension: abtest info is null");
                return;
            }
            if (abtest.getExperiments() == null) {
                LLog.w(TAG, "applyAbtestExtension: abtest experiments is null");
                AbtestSnapshot.update(abtest.getDecisionId(), new ArrayList<String>(), new ArrayList<String>(),
                    null);
                return;
            }
            List<String> experimentIds = new ArrayList<>();
            List<String> variantIds = new ArrayList<>();
            UIABTest loginPanelStyle = null;
            for (UserPropertyConversion.Experiment exp : abtest.getExperiments()) {
                if (exp == null) {
                    continue;
                }
                experimentIds.add(exp.getExperimentId());
                variantIds.add(exp.getVariantId());
                // The first match wins, and a later experiment with another style is ignored.
                // Example: experiment A with no params followed by B with login_panel_style "list"
                // gives PLAN_B.
                if (loginPanelStyle == null) {
                    loginPanelStyle = parseLoginPanelStyle(exp);
                }
            }
            AbtestSnapshot.update(abtest.getDecisionId(), experimentIds, variantIds, loginPanelStyle);
        } catch (Exception e) {
            LLog.w(TAG, "applyAbtestExtension: error!", e);
        }
    }

    /**
     * The param value can be any JSON type, so it is compared through String.valueOf. Only exactly
     * "default" or "list" maps to a plan. Anything else, including a different letter case,
     * returns null so the caller tries the next experiment.
     */
    private static UIABTest parseLoginPanelStyle(UserPropertyConversion.Experiment exp) {
        if (exp.getParams() == null) {
            return null;
        }
        Object param = exp.getParams().get(ABTEST_PARAM_LOGIN_PANEL_STYLE);
        if (param == null) {
            return null;
        }
        if (ABTEST_LOGIN_PANEL_STYLE_PLAN_A.equals(String.valueOf(param))) {
            return UIABTest.PLAN_A;
        }
        if (ABTEST_LOGIN_PANEL_STYLE_PLAN_B.equals(String.valueOf(param))) {
            return UIABTest.PLAN_B;
        }
        return null;
    }

    /**
     * The raw failure reply is parsed again because no UserPropertyConversion exists on the
     * failure path. A null body, a null parse result or a parse error leaves the snapshot as it
     * was.
     */
    private void applyAbtestExtensionOnFailure(JSONObject responseJson) {
        if (responseJson == null) {
            return;
        }
        try {
            Gson gson = new Gson();
            UserPropertyConversion json = gson.fromJson(responseJson.toString(), UserPropertyConversion.class);
            if (json == null) {
                return;
            }
            applyAbtestExtension(json);
        } catch (Exception e) {
            LLog.w(TAG, "applyAbtestExtensionOnFailure: error!", e);
        }
    }

    /**
     * Nothing happens when the compliance service is missing or the reply asks for a silent
     * heartbeat. Foreign builds outside Vietnam always trigger it, and domestic builds trigger it
     * only when is_rn is true. In Vietnam the three checks below cover disjoint cases, so at most
     * one of them triggers per call.
     */
    private void triggerHeartBeat(UserPropertyConversion json) {
        try {
            LLog.d(TAG, "json.isSilenceHeartbeat() = " + json.isSilenceHeartbeat());
            ComplianceService complianceService = ServiceManager.getInstance().get(ComplianceService.class);
            if (null != complianceService && !json.isSilenceHeartbeat()) {
                // 国内、越南环境需要判断相关合规逻辑，其他海外地区直接放行
                if (!SDKConfig.INSTANCE.isVietnam()) {
                    if (SDKConfig.INSTANCE.isForeign()) {
                        complianceService.triggerHeartBeat();
                    } else {
                        if (json.getIdentity().getIsRn()) {
                            LLog.d(TAG, "domestic un identify && dont need");
                            complianceService.triggerHeartBeat();
                        }
                    }
                } else {
                    // 实名+验证手机号 可以正常进游戏
                    if (json.getIdentity().getIsRn() && json.getIdentity().isPhoneVerify()) {
                        LLog.d(TAG, "vietnam identify && verified");
                        complianceService.triggerHeartBeat();
                    }

                    // Phone verification counts as required when the read-only config flag is set
                    // or the compliance mode is VIETNAM. Example: is_rn true, phone unverified,
                    // flag false and mode not VIETNAM means it is not required, so the heartbeat
                    // starts.
                    final boolean phoneVerifyValidate = SDKConfig.INSTANCE.getReadOnlyConfigBundle()
                        .getBoolean("lilith_sdk_is_vietnam_verify_phone", false) || (SDKConfig.INSTANCE.isComplicanceMode() == ComplicanceMode.VIETNAM);

                    // 开启验证手机号 未实名未绑定不能进游戏
                    if (json.getIdentity().getIsRn() && !json.getIdentity().isPhoneVerify() && !phoneVerifyValidate) {
                        LLog.d(TAG, "vietnam identify && unverified && dont need");
                        complianceService.triggerHeartBeat();
                    }

                    // The same rule applies to real-name. With neither the flag nor VIETNAM mode,
                    // an unidentified user still gets the heartbeat.
                    final boolean forceRealnameValidate = SDKConfig.INSTANCE.getReadOnlyConfigBundle()
                        .getBoolean("lilith_sdk_is_vietnam_force_realname", false) || (SDKConfig.INSTANCE.isComplicanceMode() == ComplicanceMode.VIETNAM);

                    // 没开启实名验证 未实名可以进游戏
                    if (!json.getIdentity().getIsRn() && !forceRealnameValidate) {
                        LLog.d(TAG, "vietnam un identify && dont need");
                        complianceService.triggerHeartBeat();
                    }
                }
            }
        } catch (Exception e) {
            // Errors here, such as a null identity object, are only logged, and the caller still
            // notifies observers of success.
            LLog.e(TAG, "triggerHeartBeat error ", e);
        }
    }

    /**
     * 保存静默登录用户信息
     */
    private void putAutoLoginUser(User user, boolean isCodeScanLogin) {
        // An existing record for this uid is updated in place and keeps its qr-code flag.
        // Otherwise a new record is made from the user's name, with the given qr flag. After
        // saving, deleteOldAutoLoginUser runs for the uid, then auto-login and the account list
        // are both enabled. Errors are logged and do not fail the login.
        if (user == null) {
            return;
        }
        try {
            AutoLoginUser oldAutoLoginUser = AutoLoginUtil.INSTANCE.getAutoLoginUser(user.getAppUid());
            AutoLoginUser saveAutoLoginUser;
            if (oldAutoLoginUser != null) {
                oldAutoLoginUser.setAppToken(user.getAppToken());
                oldAutoLoginUser.setLastLoginTime(user.getLastLoginTime());

                // For account types whose display name is an email or a phone, the name is
                // refreshed from the bound email in foreign builds or from the bound phone
                // otherwise. An empty value keeps the old name.
                if (oldAutoLoginUser.getLoginType() == LoginType.TYPE_LILITH_LOGIN
                    || oldAutoLoginUser.getLoginType() == LoginType.TYPE_EMAIL_LOGIN
                    || oldAutoLoginUser.getLoginType() == LoginType.TYPE_MOBILE_LOGIN) {
                    if (SDKConfig.INSTANCE.isForeign()) {
                        if (!TextUtils.isEmpty(user.userInfo.getBindEmail())) {
                            oldAutoLoginUser.setName(user.userInfo.getBindEmail());
                        }
                    } else {
                        if (!TextUtils.isEmpty(user.userInfo.getBindPhone())) {
                            oldAutoLoginUser.setName(user.userInfo.getBindPhone());
                        }
                    }
                }

                // Auto, none and null login types never overwrite the stored type, so an
                // auto-login keeps the last explicit method saved for the account.
                if (user.getLoginType() != LoginType.TYPE_AUTO_LOGIN
                    && user.getLoginType() != null
                    && user.getLoginType() != LoginType.TYPE_NONE) {
                    oldAutoLoginUser.setLoginType(user.getLoginType());
                }
                saveAutoLoginUser = oldAutoLoginUser;
            } else {
                AutoLoginUser newAutoLoginUser = new AutoLoginUser(user.getAppUid(), user.getAppToken(),
                    user.getLoginType(), user.getName(), user.getLastLoginTime());
                newAutoLoginUser.setQrCodeLogin(isCodeScanLogin);
                saveAutoLoginUser = newAutoLoginUser;
            }
            AutoLoginUtil.INSTANCE.putAutoLoginUser(saveAutoLoginUser);
            AutoLoginUtil.INSTANCE.deleteOldAutoLoginUser(user.getAppUid());
            AutoLoginUtil.INSTANCE.enableAutoLogin();
            AutoLoginUtil.INSTANCE.enableLoginAccountList();
        } catch (Exception e) {
            LLog.e(TAG, "putAutoLoginUser error ", e);
        }
    }

    /**
     * 删除静默登录用户信息
     */
    private void removeAutoLoginUser(User user) {
        try {
            // Deletes only when a record exists for this uid. Errors are logged and the login
            // continues.
            AutoLoginUser autoLoginUser = AutoLoginUtil.INSTANCE.getAutoLoginUser(user.getAppUid());
            if (autoLoginUser != null) {
                AutoLoginUtil.INSTANCE.deleteAutoLoginUser(autoLoginUser);
            }
        } catch (Exception e) {
            LLog.e(TAG, "removeAutoLoginUser error ", e);
        }
    }

    private void persistAbroadThirdPartyInfo(UserPropertyConversion json, int spType, int authType, Bundle bundle) {
        // Runs only in foreign builds with a bundle that holds both the third-party open id and
        // the access token. The row uses the reply's app uid and the login type parsed from the
        // request's type and auth_type. Storage errors are logged and do not fail the login.
        if (!SDKConfig.INSTANCE.isForeign()) {
            return;
        }
        if (bundle == null) {
            return;
        }
        try {
            if (bundle.containsKey("third_party_open_id")
                && bundle.containsKey("third_party_access_token")) {
                ThirdPartyInfo thirdPartyInfo = new ThirdPartyInfo(
                    json.getAppUid(),
                    LoginType.parseValue(spType, authType),
                    bundle.getString("third_party_open_id"),
                    bundle.getString("third_party_access_token")
                );
                final Context context = SDKConfig.INSTANCE.getContext();
                AccountSQLiteHelper.getInstance(context).insertThirdPartyInfo(thirdPartyInfo, true);
            }
        } catch (Exception e) {
            LLog.e(TAG, "persistAbroadThirdPartyInfo error ", e);
        }
    }

    private void abroadLoginSuccess(User user) {
        if (!SDKConfig.INSTANCE.isForeign()) {
            return;
        }
        // 登录完成后拉取google play games service authCode
        linkPGSAfterLogin(user);
    }

    private void linkPGSAfterLogin(User user) {
        if (user == null) {
            return;
        }
        // Linking starts only when the Play Games manager exists, the user has no Play Games
        // binding yet, and that login type is enabled. On success, a missing auth code or player
        // id becomes an empty string and the map goes to BindHandler with source "auto". Failures
        // are only logged.
        boolean isBound = user.userInfo.getBoundLoginTypes().contains(LoginType.TYPE_GOOGLE_PLAY_GAMES_SERVICES_LOGIN);
        BaseManager playGamesManager = ManagerCenter.getInstance().getComponent(ManagerCenter.GOOGLE_PLAY_GAMES_MANAGER);
        if (playGamesManager != null && !isBound
            && LoginPluginManager.Companion.getInstance().isLoginValid(LoginType.TYPE_GOOGLE_PLAY_GAMES_SERVICES_LOGIN)) {
            Callback pgsAuthCodeCallBack = (success, errCode, dataBundle) -> {
                LLog.d(TAG, "success = " + success + ", errCode = " + errCode);
                if (success) {
                    Map<String, String> pgsMap = new HashMap<>();
                    String authCode = dataBundle.getString("auth_code");
                    String playerId = dataBundle.getString("player_id");
                    pgsMap.put("auth_code", (authCode == null) ? "" : authCode);
                    pgsMap.put("player_id", (playerId == null) ? "" : playerId);
                    HandlerFactory.get(BindHandler.class).linkGPSMap(pgsMap, null, "auto");
                }
            };
            playGamesManager.invoke("getPGSAuthCode", pgsAuthCodeCallBack);
        }
    }

    private void notifyRegion(String region) {
        // An empty region or a missing context sends nothing. setPackage limits the broadcast to
        // this app's own package.
        if (TextUtils.isEmpty(region)) {
            return;
        }
        Context context = SDKConfig.INSTANCE.getContext();
        if (context == null) {
            return;
        }
        String action = Constants.BroadcastConstants.getRequiredAction(context);
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        intent.putExtra("type", Constants.BroadcastConstants.TYPE_REGION_NOTIFY);
        intent.putExtra("region", region);
        context.sendBroadcast(intent);
    }

    private void saveLastLoginType(LoginType type) {
        Context ctx = SDKConfig.INSTANCE.getContext();
        if(null == ctx ) {
            return;
        }
        // The type is stored as the decimal string of its numeric value, written with apply. A
        // null type or a missing context leaves the previous value in place.
        SharedPreferences sp = ctx.getSharedPreferences(Constants.SPConstants.SP_NAME_LAST_LOGINTYPE, Context.MODE_PRIVATE);
        if(null != type) {
            sp.edit().putString("last_login_type", type.getLoginType() + "").apply();
        }
    }
}
