// Stand-in for the Tencent captcha SDK (com.tencent.captchasdk), which is not served. The real
// dialog runs the captcha page and reports its JSON result; this one shows the page address and a
// cancel button, and the result of a solved captcha is handed in through deliverResult (a test
// acts as the captcha page). Cancel reports {"ret":-1001,"errorCode":-1001}.
package com.tencent.captchasdk;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.captchasdk.param.CaptchaParams;

import org.json.JSONException;
import org.json.JSONObject;

public class CaptchaDialog extends Dialog {
    private final CaptchaVerifyListener listener;
    private boolean delivered;

    public CaptchaDialog(Context context, CaptchaParams params, CaptchaVerifyListener listener) {
        super(context);
        this.listener = listener;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView page = new TextView(context);
        page.setText(params == null ? "" : params.getPageUrl());
        Button cancel = new Button(context);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(v -> {
            JSONObject json = new JSONObject();
            try {
                json.put("ret", -1001);
                json.put("errorCode", -1001);
            } catch (JSONException ignored) {
            }
            deliverResult(json);
        });
        root.addView(page);
        root.addView(cancel);
        setContentView(root);
    }

    /** Reports the captcha page's result once and closes the dialog. */
    public void deliverResult(JSONObject result) {
        if (delivered) {
            return;
        }
        delivered = true;
        dismiss();
        if (listener != null) {
            listener.onVerifyCallback(result);
        }
    }
}
