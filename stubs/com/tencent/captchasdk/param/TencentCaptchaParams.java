// Stand-in for the Tencent captcha SDK (com.tencent.captchasdk), which is not served: parameters
// of a Tencent captcha (the captcha app id and the URL-encoded user cookie).
package com.tencent.captchasdk.param;

public class TencentCaptchaParams extends CaptchaParams {
    private final String appId;
    private final String userCookie;

    public TencentCaptchaParams(String appId, String userCookie) {
        this.appId = appId;
        this.userCookie = userCookie;
    }

    @Override
    public String getPageUrl() {
        return "captcha://tencent?appid=" + appId + "&cookie=" + userCookie;
    }
}
