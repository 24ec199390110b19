/*
 * Runs the captcha in two native round trips: an activation request with user id and challenge,
 * whose answer names the captcha app, then a dialog shown from the UI thread, then a submit
 * request that adds the dialog's ticket and random string. Each request registers its callback
 * first and is sent with the sequence number that registration returns. Every failure on the way,
 * including having no host activity, posts a failed status; only the submit's answer can post
 * success.
 */
package sh.lilith.lilithchat.module.verify;

import android.app.Activity;

import com.facebook.react.bridge.WritableMap;
import com.tencent.captchasdk.CaptchaDialog;
import com.tencent.captchasdk.CaptchaVerifyListener;
import com.tencent.captchasdk.param.TencentCaptchaParams;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

import sh.lilith.lilithchat.base.task.BackgroundTaskRunner;
import sh.lilith.lilithchat.core.event.ChatEvent;
import sh.lilith.lilithchat.core.event.EventBus;
import sh.lilith.lilithchat.jni.CallbackRegistry;
import sh.lilith.lilithchat.jni.LilithChatInternal;
import sh.lilith.lilithchat.jni.ResultCallback;
import sh.lilith.lilithchat.react.util.RNBridgeUtils;
import sh.lilith.lilithchat.service.host.ActivityHolder;

/**
 * The captcha the IM server asks of the user: the challenge comes with a message the server refused for it;
 * startVerifyService activates it on the IM core (sendActivedCaptchaMessage, answered with the captcha app
 * to show), shows the captcha, and submits its result (sendSubmitCaptchaMessage). The server's verdict
 * reaches the UI as RECEIVED_CAPTCHA_STATUS ({"success"}); a passed captcha clears the challenge.
 */
public class VerifyManager {
    private static final VerifyManager INSTANCE = new VerifyManager();
    /**
     * Written by setCaptchaChallenge and cleared by a passed submit; volatile makes each write
     * visible to later reads on any thread.
     */
    private volatile String challenge;

    public static VerifyManager getInstance() {
        return INSTANCE;
    }

    /** The pending challenge, null when the server asks for no captcha. */
    public Object getCaptchaChallenge() {
        return challenge;
    }

    public void setCaptchaChallenge(String challenge) {
        this.challenge = challenge;
    }

    public void startVerifyService(final int userId) {
        // Captured once, so the submit and the clearing check both use this value even if a new
        // challenge is set meanwhile.
        final String pending = challenge;
        if (pending == null) {
            return;
        }
        send(false, request(userId, pending), new ResultCallback() {
            @Override
            public void run(byte[] content) {
                final JSONObject answer = parse(content);
                // parse yields an empty object for unreadable content, so a missing result reads
                // as -1 and reports failure.
                if (answer.optInt("result", -1) != 0) {
                    report(false);
                    return;
                }
                // The dialog is built and shown from the UI thread through postToUi.
                BackgroundTaskRunner.postToUi(new Runnable() {
                    @Override
                    public void run() {
                        showCaptcha(userId, pending, answer.optString("app_id"));
                    }
                });
            }
        });
    }

    private void showCaptcha(final int userId, final String pending, String appId) {
        Activity activity = ActivityHolder.getActivity();
        if (activity == null) {
            report(false);
            return;
        }
        new CaptchaDialog(activity, new TencentCaptchaParams(appId, ""), new CaptchaVerifyListener() {
            @Override
            public void onVerifyCallback(JSONObject result) {
                // Any ret other than 0, or none at all, reports failure without sending a submit.
                if (result.optInt("ret", -1) != 0) {
                    report(false);
                    return;
                }
                // The submit repeats uid and challenge and adds ticket and randstr, which are
                // empty strings when the result lacks them.
                JSONObject submit = request(userId, pending);
                try {
                    submit.put("ticket", result.optString("ticket"));
                    submit.put("randstr", result.optString("randstr"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                send(true, submit, new ResultCallback() {
                    @Override
                    public void run(byte[] content) {
                        boolean passed = parse(content).optInt("result", -1) == 0;
                        // Cleared only while the same challenge is pending: with A pending, B set
                        // during the captcha and A then passing, the challenge stays B.
                        if (passed && pending.equals(challenge)) {
                            challenge = null;
                        }
                        report(passed);
                    }
                });
            }
        }).show();
    }

    private static JSONObject request(int userId, String challenge) {
        JSONObject json = new JSONObject();
        try {
            json.put("uid", userId);
            json.put("challenge", challenge);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * The boolean picks the submit message over the activation one; registration comes first to
     * get the sequence number sent along.
     */
    private static void send(boolean submit, JSONObject request, ResultCallback callback) {
        int seq = CallbackRegistry.getInstance().register(callback);
        byte[] data = request.toString().getBytes(StandardCharsets.UTF_8);
        if (submit) {
            LilithChatInternal.sendSubmitCaptchaMessage(seq, data);
        } else {
            LilithChatInternal.sendActivedCaptchaMessage(seq, data);
        }
    }

    /**
     * Any failure, null content included, yields an empty object, so callers read default values
     * instead of handling an exception.
     */
    private static JSONObject parse(byte[] content) {
        try {
            return new JSONObject(new String(content, StandardCharsets.UTF_8));
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    /**
     * The verdict reaches the UI as a bridge map on the event bus.
     */
    private static void report(boolean success) {
        WritableMap status = RNBridgeUtils.createMap();
        status.putBoolean("success", success);
        EventBus.getInstance().post(ChatEvent.EventType.RECEIVED_CAPTCHA_STATUS, status);
    }
}
