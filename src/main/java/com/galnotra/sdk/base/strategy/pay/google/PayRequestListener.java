/*
 * Turns the outcome of a payment HTTPS request into one onReceive callback that subclasses
 * implement. A listener is built per request with its command number and attribute map. Before the
 * response arrives, the caller sets the order, order list, pay type, product type and origin
 * through setters. onSuccess parses the response, then dispatches on the command number and, for
 * command 327, on the pay type. It updates the shared order or order list through
 * GoogleRequestUtils before reporting. Transport failures, null responses and unsuccessful
 * responses are also sent to the report-point helper.
 */
package com.galnotra.sdk.base.strategy.pay.google;

import android.os.Bundle;
import android.text.TextUtils;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.google.gson.Gson;
import com.galnotra.sdk.base.handler.BaseProtoHandler;
import com.galnotra.sdk.base.network.HttpsEngine;
import com.galnotra.sdk.base.network.JsonResponse;
import com.galnotra.sdk.base.strategy.pay.google.billing.BaseBillingUpdateListener;
import com.galnotra.sdk.base.strategy.pay.google.model.GoogleOrder;
import com.galnotra.sdk.base.strategy.pay.google.util.GooglePayUtils;
import com.galnotra.sdk.base.strategy.pay.google.util.GoogleRequestUtils;
import com.galnotra.sdk.base.strategy.pay.google.util.ReportPointHelper;
import com.galnotra.sdk.base.strategy.pay.google.vo.PurchaseVo;
import com.galnotra.sdk.common.constant.HttpsConstants;
import com.galnotra.sdk.common.util.LLog;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public abstract class PayRequestListener implements HttpsEngine.HttpRequestListener{

    private static final String TAG = "PayRequestListener";
    private Map<String, String> mAttrs;
    private GoogleOrder order;

    /**
     * The caller's order list; commands 327 and 328 update it in place through GoogleRequestUtils
     * and pass it on to onReceive.
     */
    private List<GoogleOrder> orderList;
    private List<ProductDetails> productDetailsList;
    private List<Purchase> purchaseList;
    /**
     * productType, from and payType go into the failure reports, and payType also selects the
     * branch for command 327.
     */
    private String productType;
    private int payType;
    private BaseBillingUpdateListener listener;

    private int from;
    private int mCmd;

    public GoogleOrder getOrder() {
        return order;
    }

    public void setOrder(GoogleOrder order) {
        this.order = order;
    }
    public int getmCmd() {
        return mCmd;
    }

    public void setmCmd(int mCmd) {
        this.mCmd = mCmd;
    }
    public PayRequestListener(Map<String, String> attrs, int cmd) {
        mAttrs = attrs;
        mCmd = cmd;
    }

    /**
     * For requests tied to one order; payType, from and orderList still come only from their
     * setters.
     */
    public PayRequestListener(GoogleOrder orders, Map<String, String> attrs, int cmd, String productType) {
        this.order = orders;
        this.mAttrs = attrs;
        this.mCmd = cmd;
        this.productType = productType;
    }
    protected abstract void onReceive(int cmd, boolean success, int errorCode, String msg, GoogleOrder sdkOrder, List<GoogleOrder> orderList, Map<String, String> attrs, Bundle data);

    @Override
    public final void onSuccess(int requestCode, String rawResponse, Bundle extras) {
        LLog.reportTraceLog(TAG, "cmd = " + mCmd + "  response data = " + rawResponse);
        // The parser is chosen by the command, and proto result listeners are notified before any
        // check, so they also receive a null response.
        JsonResponse response = JsonResponse.parseData(HttpsConstants.CMD_FILE_MAP.get(mCmd), rawResponse);
        BaseProtoHandler.callProtoResultListeners(response);
        if (response == null) {
            onReceive(mCmd, false, -1, "ERR_UNKNOWN", order, orderList, mAttrs, extras);
            ReportPointHelper.reportPayRequest(TAG, productType, false, mCmd, from, payType,
                    "[ JsonResponse is null ]");
            return;
        }

        if (!response.isSuccess()) {
            onReceive(mCmd, false, response.getErrCode(), response.getErrMsg(), order, orderList, mAttrs, extras);
            ReportPointHelper.reportPayRequest(TAG, productType, false, mCmd, from, payType,
                    "[ NOT SUCCESS ]");
            return;
        }
        JSONObject data = response.getData();
        LLog.d(TAG, "解析后的data====" + data.toString());
        try {
            // response carrying the newly created order id
            if (mCmd == 326) {
                // getString throws when order_id is absent, which ends in the catch below as
                // 10036125 is skipped and 10036126 reported; an empty id or a missing order gives
                // 10036125.
                String orderId = data.getString("order_id");
                if (order == null || TextUtils.isEmpty(orderId)) {
                    onReceive(mCmd, false, 10036125, "get orderId failed", order, orderList, mAttrs, extras);
                } else {
                    order.setLilithOrderId(orderId);
                    onReceive(mCmd, true, 0, null, order, orderList, mAttrs, extras);
                }
            } else {
                Gson gson = new Gson();
                // The data object is serialised back to a string and read by Gson, and its order
                // list drives the remaining branches.
                PurchaseVo purchaseVo = gson.fromJson(data.toString(), PurchaseVo.class);
                if (purchaseVo == null) {
                    LLog.re("purchaseVo", "purchaseVo is null");
                    onReceive(mCmd, false, 10036126, "purchase failed", order, orderList, mAttrs, extras);
                    return;
                }
                LLog.d("purchaseVo >>", purchaseVo.toString());
                // This local list holds the server's orders and shadows the field; this.orderList
                // is the caller's list that gets updated.
                List<PurchaseVo.PurchaseOrder> orderList = purchaseVo.getOrderList();
                if (orderList == null || orderList.isEmpty()) {
                    // A missing or empty server list ends as error 10036149 with no message.
                    onReceive(mCmd, false, 10036149, null, order, this.orderList, mAttrs, extras);
                    return;
                }
                // The server orders are merged into the caller's list, and success is reported
                // unless the merge throws.
                if (mCmd == 328) {
                    GoogleRequestUtils.updateGoogleOrders(orderList, this.orderList, mCmd);
                    onReceive(mCmd, true, 0, null, order, this.orderList, mAttrs, extras);
                }
                // The branch follows the pay type set by setPayType; if it matches none of the
                // three constants, or the command is not 326, 327 or 328, no onReceive call is
                // made for this response.
                if (mCmd == 327) {
                    if (payType == GooglePayUtils.TYPE_BUY_CONFIRM) {
                        // Only the first server order is used; after its status is copied onto
                        // order, any store status other than 0 is reported as 10036126.
                        PurchaseVo.PurchaseOrder purchaseOrdersBean = orderList.get(0);
                        GoogleRequestUtils.updateBuyOrdersStatus(purchaseOrdersBean, order);
                        if (purchaseOrdersBean.getStoreStatus() != 0) {
                            onReceive(mCmd, false, 10036126, "purchase failed", order, this.orderList, mAttrs, extras);
                        } else {
                            onReceive(mCmd, true, 0, null, order, this.orderList, mAttrs, extras);
                        }
                    }

                    if (payType == GooglePayUtils.TYPE_BUY_OOAP) {
                        GoogleRequestUtils.updateGoogleOrders(orderList, this.orderList, mCmd);
                        onReceive(mCmd, true, 0, null, order, this.orderList, mAttrs, extras);
                    }

                    if (payType == GooglePayUtils.TYPE_RECONFIRM) {
                        GoogleRequestUtils.updateGoogleOrdersStatus(orderList, this.orderList);
                        onReceive(mCmd, true, 0, null, order, this.orderList, mAttrs, extras);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception while parsing or updating ends as 10036126 and, unlike the earlier
            // failures, is not sent to the report-point helper.
            LLog.re(TAG, e.toString());
            onReceive(mCmd, false, 10036126, "purchase failed", order, orderList, mAttrs, extras);
        }
    }

    @Override
    public final void onFail(int requestCode, Exception e, Bundle extras) {
        // The request code is passed on as the error code, with the fixed message ERR_UNKNOWN.
        onReceive(mCmd, false, requestCode, "ERR_UNKNOWN", order, orderList, mAttrs, extras);
        ReportPointHelper.reportPayRequest(TAG, productType, false, mCmd, from, payType,
                "[ " + requestCode + "--ERR_UNKNOWN ]");
    }

    public List<ProductDetails> getProductDetailsList() {
        return productDetailsList;
    }

    public Map<String, String> getmAttrs() {
        return mAttrs;
    }

    public void setProductDetailsList(List<ProductDetails> productDetailsList) {
        this.productDetailsList = productDetailsList;
    }

    public List<Purchase> getPurchaseList() {
        return purchaseList;
    }

    public void setPurchaseList(List<Purchase> purchaseList) {
        this.purchaseList = purchaseList;
    }

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public int getPayType() {
        return payType;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public BaseBillingUpdateListener getListener() {
        return listener;
    }

    public void setListener(BaseBillingUpdateListener listener) {
        this.listener = listener;
    }

    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public void setmAttrs(Map<String, String> mAttrs) {
        this.mAttrs = mAttrs;
    }

    public List<GoogleOrder> getOrderList() {
        return orderList;
    }

    public void setOrderList(List<GoogleOrder> orderList) {
        this.orderList = orderList;
    }

}
