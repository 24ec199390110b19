/*
 * Formats one-line trace messages for points in the Google Play purchase flow and hands each to
 * LLog.reportTraceLog. The class keeps no state and cannot be instantiated, so its methods may be
 * called in any order. Every message starts with the caller's point label or request text,
 * followed by the fields of that call.
 */
package com.galnotra.sdk.base.strategy.pay.google.util;

import com.galnotra.sdk.base.strategy.pay.google.model.GoogleOrder;
import com.galnotra.sdk.common.util.LLog;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Trace points of the Google Play pay flow, written to the reported trace log.
 */
public final class ReportPointHelper {
    private static final String TAG = "GooglePayPoint";

    private ReportPointHelper() {
    }

    /**
     * Appends one bracketed group for each non-null order, with no separator between groups. For
     * example, two orders give "point [product=a order=1 google=x status=2][product=b ...]". A
     * null or empty list leaves only the point and a trailing space.
     */
    public static void reportPurchasePoint(String point, List<GoogleOrder> orders) {
        StringBuilder builder = new StringBuilder();
        if (orders != null) {
            for (GoogleOrder order : orders) {
                if (order == null) {
                    continue;
                }
                builder.append("[product=").append(order.getProductId())
                        .append(" order=").append(order.getLilithOrderId())
                        .append(" google=").append(order.getGoogleOrderId())
                        .append(" status=").append(order.getLilithOrderStatus())
                        .append("]");
            }
        }
        LLog.reportTraceLog(TAG, point + " " + builder);
    }

    public static void reportPurchaseFailedPoint(String point, int code, String msg) {
        LLog.reportTraceLog(TAG, point + " code=" + code + " msg=" + msg);
    }

    /**
     * Unlike the other methods, this logs under the caller's tag instead of TAG. Detail is
     * appended after a space exactly as given, and a null detail prints as "null".
     */
    public static void reportPayRequest(String tag, String productType, boolean success, int cmd, int from, int payType, String detail) {
        LLog.reportTraceLog(tag, "pay request cmd=" + cmd + " success=" + success + " type=" + productType
                + " from=" + from + " payType=" + payType + " " + detail);
    }

    public static void reportQueryItems(String point, String productType, String[] productIds) {
        // Arrays.toString prints "[a, b]", or "null" for a null array.
        LLog.reportTraceLog(TAG, point + " type=" + productType + " products=" + Arrays.toString(productIds));
    }

    public static void reportOOAPCache(String point, Map<String, GoogleOrder> cachedOrders) {
        // Only the cache's keys are logged, not the orders. A null map prints "[]", the same as an
        // empty one.
        LLog.reportTraceLog(TAG, point + " cached=" + (cachedOrders == null ? "[]" : cachedOrders.keySet().toString()));
    }
}
