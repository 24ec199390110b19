// Stand-in for the Tencent captcha SDK (com.tencent.captchasdk), which is not served: the common
// supertype of the parameters that CaptchaDialog accepts.
package com.tencent.captchasdk.param;

public abstract class CaptchaParams {
    /** The page the captcha is shown from. */
    public abstract String getPageUrl();
}
