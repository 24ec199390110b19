// Stand-in for the Tencent captcha SDK (com.tencent.captchasdk), which is not served: the listener
// that CaptchaDialog calls with the verification result.
package com.tencent.captchasdk;

import org.json.JSONObject;

public interface CaptchaVerifyListener {
    void onVerifyCallback(JSONObject jsonObject);
}
