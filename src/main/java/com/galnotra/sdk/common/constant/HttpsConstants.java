/*
 * Maps each command id to the path of its SDK server call; the map is built once in the static
 * block, then frozen.
 */
package com.galnotra.sdk.common.constant;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Paths of the SDK server's calls, by command id. A path under "/v2/api/" or "/api/park/sdk/"
 * answers in the result/data form, any other in the plain form (see JsonResponse.parseData).
 */
public final class HttpsConstants {

    private HttpsConstants() {
    }

    /**
     * Keyed by the numeric command id that handlers send, and an id with no entry gives null from
     * get. Of these paths only 610's lies under "/v2/api/" and none under "/api/park/sdk/", so by
     * the class rule it alone answers in the result/data form.
     */
    public static final Map<Integer, String> CMD_FILE_MAP;

    static {
        Map<Integer, String> map = new HashMap<>();
        map.put(1, "/api/account/login");
        map.put(2, "/api/account/send_code");
        map.put(3, "/api/account/check");
        map.put(4, "/api/account/cancel");
        map.put(5, "/api/account/activate");
        map.put(6, "/api/account/password/reset");
        map.put(7, "/api/account/bind");
        map.put(8, "/api/account/login_bind");
        map.put(31, "/api/captcha/verify");
        map.put(40, "/api/pay/sign");
        map.put(47, "/api/device/mobile_score");
        map.put(52, "/api/game/custom_data/save");
        map.put(53, "/api/game/custom_data/load");
        map.put(54, "/api/game/custom_data/delete");
        map.put(55, "/api/lab/params");
        map.put(320, "/api/account/pgs/link");
        map.put(321, "/api/account/pgs/unlink");
        map.put(326, "/api/pay/google/order");
        map.put(327, "/api/pay/google/confirm");
        map.put(328, "/api/pay/google/query");
        map.put(330, "/api/account/twitter/request_token");
        map.put(331, "/api/account/twitter/access_token");
        map.put(340, "/api/pay/contract/query");
        map.put(341, "/api/pay/contract/sign");
        map.put(342, "/api/pay/contract/unsign");
        map.put(343, "/api/pay/order/status");
        map.put(344, "/api/pay/scan/create");
        map.put(610, "/v2/api/sdk/user_agreement");
        // The read-only wrapper keeps callers from adding or changing a path at run time; a put on
        // it throws UnsupportedOperationException.
        CMD_FILE_MAP = Collections.unmodifiableMap(map);
    }
}
