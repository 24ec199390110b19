// Stand-in for the Tencent captcha SDK (com.tencent.captchasdk), which is not served: parameters
// of a Heimdallr captcha, the URL of its verification page.
package com.tencent.captchasdk.param;

public class HeimdallrCaptchaParams extends CaptchaParams {
    private final String url;

    public HeimdallrCaptchaParams(String url) {
        this.url = url;
    }

    @Override
    public String getPageUrl() {
        return url;
    }
}
