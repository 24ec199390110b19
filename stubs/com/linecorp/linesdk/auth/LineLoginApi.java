// Stand-in for the LINE SDK (com.linecorp.linesdk.auth), which is not served. Sign-in is not
// rebuilt: the login intent names LINE's login screen, which nothing here answers, and every
// result read back is a cancel.
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;

import com.linecorp.linesdk.LineApiResponseCode;

public final class LineLoginApi {
    private LineLoginApi() {
    }

    public static Intent getLoginIntent(Context context, String channelId, LineAuthenticationParams params) {
        return new Intent("com.linecorp.linesdk.auth.LOGIN")
                .putExtra("channel_id", channelId);
    }

    public static LineLoginResult getLoginResultFromIntent(Intent intent) {
        return new LineLoginResult(LineApiResponseCode.CANCEL, "LINE login is not available");
    }
}
