/*
 * Builds the string maps sent to the SDK server and writes the server's replies back into
 * GoogleOrder objects in place. Every builder starts from commonParams and adds either one order's
 * fields (326) or an "orders" value holding a JSON array string (328, 327). Null fields become
 * empty strings, so the values put are never null. The update methods match each server
 * PurchaseOrder to an order through find, first by store order id and then by lilith order id, and
 * change that order; they return nothing. The class holds no state.
 */
package com.galnotra.sdk.base.strategy.pay.google.util;

import android.text.TextUtils;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.Purchase;
import com.galnotra.sdk.account.AccountService;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.spi.ServiceManager;
import com.galnotra.sdk.base.strategy.pay.google.model.GoogleOrder;
import com.galnotra.sdk.base.strategy.pay.google.model.SubPurchasedGoods;
import com.galnotra.sdk.base.strategy.pay.google.vo.PurchaseVo;
import com.galnotra.sdk.common.constant.PayConstants;
import com.galnotra.sdk.payment.PaymentConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Parameters of the Google Play pay requests to the SDK server (326 apply an order id, 328 ask the
 * types of store purchases, 327 confirm delivered purchases) and the reading of its order lists
 * back into the orders.
 */
public final class GoogleRequestUtils {
    /**
     * These keys are shared by the entries built from orders (ordersJson) and from store purchases
     * (getSendPayPurchaseParams), so both forms of 327 carry the same field names.
     */
    private static final String KEY_ORDERS = "orders";
    private static final String KEY_ORDER_ID = "order_id";
    private static final String KEY_PLAT_SERIAL = "plat_serial";
    private static final String KEY_PURCHASE_TOKEN = "purchase_token";
    private static final String KEY_SIGN_DATA = "sign_data";
    private static final String KEY_SIGN = "sign";
    private static final String KEY_BUILD_TYPE = "build_type";

    private GoogleRequestUtils() {
    }

    /**
     * Request 326: the product the player is buying, with the game's context and the player.
     */
    public static Map<String, String> getGetLilithOrderIdCommonParams(GoogleOrder order, String buildType) {
        // pay_type and build_type come first; none of the later keys overwrite them.
        Map<String, String> params = commonParams(buildType);
        params.put(PayConstants.ATTR_PAY_ITEM_ID, nonNull(order.getProductId()));
        params.put(PayConstants.ATTR_PAY_ITEM_TYPE, nonNull(order.getProductType()));
        params.put("context", nonNull(order.getExt()));
        params.put(PayConstants.ATTR_PAY_NOTIFY_AREA, nonNull(order.getNotifyArea()));
        params.put(PayConstants.ATTR_PAY_PAYMENT_TRACE_ID, nonNull(order.getPaymentTraceId()));
        params.put("app_id", nonNull(order.getAppId()));
        // An order of a purchase found in the store (a gift card or points product) is the current player's.
        params.put("app_uid", TextUtils.isEmpty(order.getAppUid()) ? currentAppUid() : order.getAppUid());
        params.put("open_id", nonNull(order.getOpenId()));
        // The product's own notify URL (setGoogleGoodInfo), else the game's (setPayNotifyUrl).
        putIfNotEmpty(params, "notify_url", TextUtils.isEmpty(order.getNotifyUrl())
                ? PaymentConfig.INSTANCE.getNotifyUrl() : order.getNotifyUrl());
        // Bonus fields go only when set.
        putIfNotEmpty(params, "bonus_name", order.getBonusName());
        putIfNotEmpty(params, "bonus_quantity", order.getBonusQuantity());
        return params;
    }

    /**
     * Request 328: the store purchases whose product types the server knows.
     */
    public static Map<String, String> getGetLilithPurchaseTypeCommonParams(List<GoogleOrder> orders, String buildType) {
        Map<String, String> params = commonParams(buildType);
        // The whole list travels as one string value; a null list gives "[]" and null entries are
        // skipped.
        params.put(KEY_ORDERS, ordersJson(orders).toString());
        return params;
    }

    /**
     * Request 327 for orders already known to the server.
     */
    public static Map<String, String> getSendPurchaseConfirmParams(List<GoogleOrder> orders, String buildType) {
        // The body is built the same way as for 328; GooglePayHandler sends it under 327.
        Map<String, String> params = commonParams(buildType);
        params.put(KEY_ORDERS, ordersJson(orders).toString());
        return params;
    }

    /**
     * Request 327 after a purchase flow: the store purchases of [order], under its order id.
     */
    public static Map<String, String> getSendPayPurchaseParams(List<Purchase> purchases, GoogleOrder order, String buildType) {
        Map<String, String> params = commonParams(buildType);
        JSONArray array = new JSONArray();
        if (purchases != null) {
            for (Purchase purchase : purchases) {
                try {
                    JSONObject item = new JSONObject();
                    AccountIdentifiers ids = purchase.getAccountIdentifiers();
                    // The order's id wins; for example, an order with no id and a purchase with
                    // profile id "A1" gives order_id "A1", and with neither the id is "".
                    String orderId = order != null ? order.getLilithOrderId() : null;
                    if (TextUtils.isEmpty(orderId) && ids != null) {
                        orderId = ids.getObfuscatedProfileId();
                    }
                    item.put(KEY_ORDER_ID, nonNull(orderId));
                    // Only the first product of a purchase is sent.
                    item.put("product_id", purchase.getProducts().isEmpty() ? "" : purchase.getProducts().get(0));
                    item.put("product_type", order == null ? "" : nonNull(order.getProductType()));
                    item.put(KEY_PLAT_SERIAL, nonNull(purchase.getOrderId()));
                    // These three are put without nonNull; org.json's put drops the key when the
                    // value is null.
                    item.put(KEY_PURCHASE_TOKEN, purchase.getPurchaseToken());
                    item.put(KEY_SIGN_DATA, purchase.getOriginalJson());
                    item.put(KEY_SIGN, purchase.getSignature());
                    array.put(item);
                } catch (JSONException ignore) {
                }
            }
        }
        params.put(KEY_ORDERS, array.toString());
        // With a null order, only pay_type, build_type and orders are sent.
        if (order != null) {
            params.put("context", nonNull(order.getExt()));
            params.put(PayConstants.ATTR_PAY_NOTIFY_AREA, nonNull(order.getNotifyArea()));
            // The product's notify URL that setGoogleGoodInfo gave the purchase flow.
            putIfNotEmpty(params, "notify_url", order.getNotifyUrl());
        }
        return params;
    }

    /**
     * The server's answer for the order just bought: its status, the quantity delivered, the amount
     * paid (total_fee, in the currency's smallest unit) and its currency, which the game is told
     * (a subscription's in its purchased goods), and, if missing, its ids.
     */
    public static void updateBuyOrdersStatus(PurchaseVo.PurchaseOrder serverOrder, GoogleOrder order) {
        if (serverOrder == null || order == null) {
            return;
        }
        // The status is always overwritten, even when the other server fields are empty.
        order.setLilithOrderStatus(serverOrder.getStoreStatus());
        // The quantity changes only for a positive server value; 0 keeps the current one.
        if (order.getDisposableGoods() != null && serverOrder.getQuantity() > 0) {
            order.getDisposableGoods().setQuantity(serverOrder.getQuantity());
        }
        // A type value of 1 is the inapp type; an inapp order without DisposableGoods gets no
        // price at all.
        if (order.getProductTypeValue() == 1 && order.getDisposableGoods() != null) {
            order.getDisposableGoods().setPrice(nonNull(serverOrder.getMicroPrice()));
            order.getDisposableGoods().setPriceCurrencyCode(nonNull(serverOrder.getCurrencyCode()));
        } else if (order.getProductTypeValue() != 1) {
            SubPurchasedGoods goods = new SubPurchasedGoods();
            goods.setProductId(order.getProductId());
            goods.setPrice(nonNull(serverOrder.getMicroPrice()));
            goods.setPriceCurrencyCode(nonNull(serverOrder.getCurrencyCode()));
            // The quantity is at least 1: a server value of 0 or below gives 1.
            goods.setQuantity(Math.max(serverOrder.getQuantity(), 1));
            order.setSubPurchaseGoods(goods);
        }
        if (TextUtils.isEmpty(order.getLilithOrderId()) && !TextUtils.isEmpty(serverOrder.getOrderId())) {
            order.setLilithOrderId(serverOrder.getOrderId());
        }
        if (TextUtils.isEmpty(order.getGoogleOrderId()) && !TextUtils.isEmpty(serverOrder.getGoogleId())) {
            order.setGoogleOrderId(serverOrder.getGoogleId());
        }
    }

    /**
     * The server's order list for [orders]: order id and status, and on request 328 the product
     * type (inapp, subs, gift, rew).
     */
    public static void updateGoogleOrders(List<PurchaseVo.PurchaseOrder> serverOrders, List<GoogleOrder> orders, int cmd) {
        if (serverOrders == null || orders == null) {
            return;
        }
        for (PurchaseVo.PurchaseOrder serverOrder : serverOrders) {
            // Server entries that match no order are ignored, and orders with no entry keep their
            // values.
            GoogleOrder order = find(orders, serverOrder);
            if (order == null) {
                continue;
            }
            // An empty server order id keeps the order's current id.
            if (!TextUtils.isEmpty(serverOrder.getOrderId())) {
                order.setLilithOrderId(serverOrder.getOrderId());
            }
            // The type is replaced only on 328 and only with a non-empty value.
            if (cmd == 328 && !TextUtils.isEmpty(serverOrder.getProductType())) {
                order.setProductType(serverOrder.getProductType());
                order.setProductTypeValue(order.getProductTypeValue());
            }
            // Every matched order gets the server status, even when the server sent no order id.
            order.setLilithOrderStatus(serverOrder.getStoreStatus());
        }
    }

    /**
     * Only the status of each order from the server's list.
     */
    public static void updateGoogleOrdersStatus(List<PurchaseVo.PurchaseOrder> serverOrders, List<GoogleOrder> orders) {
        if (serverOrders == null || orders == null) {
            return;
        }
        for (PurchaseVo.PurchaseOrder serverOrder : serverOrders) {
            GoogleOrder order = find(orders, serverOrder);
            // Unlike updateGoogleOrders, no ids or types are copied.
            if (order != null) {
                order.setLilithOrderStatus(serverOrder.getStoreStatus());
            }
        }
    }

    /**
     * The order with the server entry's store order id, or else its lilith order id.
     */
    private static GoogleOrder find(List<GoogleOrder> orders, PurchaseVo.PurchaseOrder serverOrder) {
        // A store id match anywhere in the list beats an earlier lilith id match. For example,
        // with orders [X with lilith id L1, Y with store id G1] and an entry {google G1, order
        // L1}, the result is Y.
        for (GoogleOrder order : orders) {
            if (order != null && !TextUtils.isEmpty(serverOrder.getGoogleId())
                    && serverOrder.getGoogleId().equals(order.getGoogleOrderId())) {
                return order;
            }
        }
        // This pass runs only when the store id is empty or matches no order.
        for (GoogleOrder order : orders) {
            if (order != null && !TextUtils.isEmpty(serverOrder.getOrderId())
                    && serverOrder.getOrderId().equals(order.getLilithOrderId())) {
                return order;
            }
        }
        // null when the entry has neither id or neither one matches.
        return null;
    }

    private static JSONArray ordersJson(List<GoogleOrder> orders) {
        JSONArray array = new JSONArray();
        // A null list yields an empty array, sent as "[]".
        if (orders == null) {
            return array;
        }
        for (GoogleOrder order : orders) {
            if (order == null) {
                continue;
            }
            try {
                JSONObject item = new JSONObject();
                // Each entry always has all eight keys, with "" for any missing value; "context"
                // carries the order's ext.
                item.put(KEY_ORDER_ID, nonNull(order.getLilithOrderId()));
                item.put("product_id", nonNull(order.getProductId()));
                item.put("product_type", nonNull(order.getProductType()));
                item.put(KEY_PLAT_SERIAL, nonNull(order.getGoogleOrderId()));
                item.put(KEY_PURCHASE_TOKEN, nonNull(order.getPurchaseToken()));
                item.put(KEY_SIGN_DATA, nonNull(order.getSignData()));
                item.put(KEY_SIGN, nonNull(order.getSign()));
                item.put("context", nonNull(order.getExt()));
                array.put(item);
            } catch (JSONException ignore) {
            }
        }
        return array;
    }

    private static String currentAppUid() {
        // "" when no AccountService is registered or no user is logged in; otherwise the app uid
        // as a decimal string.
        AccountService accountService = ServiceManager.getInstance().get(AccountService.class);
        User user = accountService == null ? null : accountService.getCurrentUser();
        return user == null ? "" : String.valueOf(user.getAppUid());
    }

    private static Map<String, String> commonParams(String buildType) {
        Map<String, String> params = new HashMap<>();
        // Every request is marked as a Google pay request.
        params.put("pay_type", String.valueOf(PayConstants.TYPE_VALUE_GOOGLE));
        params.put(KEY_BUILD_TYPE, nonNull(buildType));
        return params;
    }

    private static void putIfNotEmpty(Map<String, String> params, String key, String value) {
        // TextUtils.isEmpty is true for both null and "", so neither is put.
        if (!TextUtils.isEmpty(value)) {
            params.put(key, value);
        }
    }

    private static String nonNull(String value) {
        // Keeps null out of the maps and JSON so each key is still sent, holding "".
        return value == null ? "" : value;
    }
}
