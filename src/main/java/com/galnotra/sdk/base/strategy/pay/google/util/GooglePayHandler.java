package com.galnotra.sdk.base.strategy.pay.google.util;

import android.os.Bundle;

import com.galnotra.sdk.base.handler.BaseProtoHandler;
import com.galnotra.sdk.base.network.HttpsEngine;
import com.galnotra.sdk.base.strategy.pay.google.PayRequestListener;
import com.galnotra.sdk.common.constant.HttpsConstants;

import org.json.JSONObject;

import java.util.Map;

/**
 * The Google Play pay requests to the SDK server: 326 applies an order id for a product, 328 asks
 * the product types of store purchases, 327 confirms delivered purchases. Each reply goes to the
 * given PayRequestListener, which reads it by its command.
 */
public class GooglePayHandler extends BaseProtoHandler {
    public static final int CMD_ORDER_ID = 326;
    public static final int CMD_CONFIRM = 327;
    public static final int CMD_PRODUCT_TYPE = 328;

    public void getProductOrderId(Map<String, String> params, PayRequestListener listener) {
        send(CMD_ORDER_ID, params, listener);
    }

    public void getProductType(Map<String, String> params, PayRequestListener listener) {
        send(CMD_PRODUCT_TYPE, params, listener);
    }

    public void confirmOrder(Map<String, String> params, PayRequestListener listener) {
        send(CMD_CONFIRM, params, listener);
    }

    private void send(int cmd, Map<String, String> params, PayRequestListener listener) {
        listener.setmCmd(cmd);
        HttpsEngine.getInstance().postHttpsRequestAsyncPurchase(HttpsConstants.CMD_FILE_MAP.get(cmd), params, listener);
    }

    /**
     * Replies are read by the PayRequestListener of each request, not here.
     */
    @Override
    protected void onReceive(int cmd, Map<String, String> requestAttrs, Bundle extra, boolean success, int errCode, JSONObject data) {
    }
}
