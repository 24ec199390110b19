/*
 * Queries Google Play product details for the product IDs in a map and routes the result to a
 * billing listener, acting as a background task. The constructor captures the product map, the
 * query origin (mFrom) and any purchases; run() builds one query entry per map key, with the
 * product type taken from the map value, and submits it asynchronously. On success the callback
 * pairs each returned ProductDetails with its map entry and calls the listener method chosen by
 * mFrom. On failure it derives a sub-code and either reschedules this same instance once for
 * network or service errors, or reports the failure.
 */
package com.galnotra.sdk.base.strategy.pay.google.billing.task;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.UnfetchedProduct;
import com.galnotra.sdk.base.strategy.pay.google.billing.BaseBillingUpdateListener;
import com.galnotra.sdk.base.strategy.pay.google.model.GoogleOrder;
import com.galnotra.sdk.base.strategy.pay.google.util.GooglePayUtils;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.context.SDKContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class QuerySkuDetailTask extends BaseTask{

    public static final String TAG = "QuerySkuDetailTask";
    private final SDKContext mSDKContext;
    private final String mSkuType;
    /**
     * Query origin that picks the success callback: 1 is "purchase", 2 is "item" and 3 is "again",
     * as named by fromName(); any other value gets no success callback, though failures are still
     * reported.
     */
    private int mFrom;
    /**
     * Counts retries made by this instance. It persists across re-executions because the same
     * object is resubmitted, so with maxTries = 1 at most one retry happens.
     */
    private int tries;
    /**
     * Keyed by product ID; each value supplies the product type for the query and is later the
     * order passed to GooglePayUtils.updateGoogleDetailList.
     */
    private final Map<String, GoogleOrder> mSkuItemMap;
    /**
     * Only forwarded to the listener when mFrom is 3.
     */
    private final List<Purchase> mPurchasesList;
    private int maxTries = 1;

    public QuerySkuDetailTask(SDKContext sdkContext, BillingClient billingClient, String type, int from, Map<String,GoogleOrder> skuItemMap, List<Purchase> purchaseList, BaseBillingUpdateListener listener) {
        super(billingClient,listener);
        LLog.d(TAG,"init");
        mSDKContext = sdkContext;
        tries = 0 ;
        mSkuType = type;
        mFrom = from;
        mSkuItemMap = skuItemMap;
        mPurchasesList = purchaseList;
    }

    @Override
    public void run() {
        try {
            List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
            // A null or empty map leaves productList empty, and the query is still built from it.
            if(mSkuItemMap!=null && !mSkuItemMap.isEmpty()){
                for(Map.Entry<String, GoogleOrder> entry : mSkuItemMap.entrySet()) {
                    String mapKey = entry.getKey();
                    GoogleOrder mapValue = entry.getValue();
                    QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(mapKey)
                            .setProductType(mapValue.getProductType())
                            .build();
                    productList.add(product);
                }
            }
            // Checked after the list is built but before any query, so without a listener nothing
            // is sent to the billing client.
            if(mListener == null){
                LLog.re(TAG,"QuerySkuDetailTask mListener is null");
                return;
            }

            QueryProductDetailsParams queryProductDetailsParams =
                    QueryProductDetailsParams.newBuilder()
                            .setProductList(productList)
                            .build();
            // With a null billing client no query is made and the listener receives no callback at
            // all.
            if(mBillingClient!=null){
                mBillingClient.queryProductDetailsAsync(
                        queryProductDetailsParams,
                        new ProductDetailsResponseListener() {
                            public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult queryProductDetailsResult) {
                                List<ProductDetails> productDetailsList = queryProductDetailsResult.getProductDetailsList();
                                // Success needs both an OK code and at least one returned product;
                                // an OK response with an empty list takes the failure branch,
                                // where resolveStoreErrorCode supplies the per-product code.
                                if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && !productDetailsList.isEmpty()){

                                    logStore("STORE_CB src=google.query." + fromName()
                                            + " code=" + billingResult.getResponseCode()
                                            + " sub= state= order= product=" + productIdsOf(productDetailsList)
                                            + " msg=" + billingResult.getDebugMessage());

                                    ArrayList<GoogleOrder> googleGoodsList = new ArrayList<>();
                                    for(ProductDetails productDetails : productDetailsList){
                                        String resultProductId = productDetails.getProductId();
                                        String resultProductType = productDetails.getProductType();
                                        // Products returned by Play that are missing from the map,
                                        // or mapped to null, are logged and skipped, so
                                        // googleGoodsList can be shorter than productDetailsList.
                                        if (mSkuItemMap != null && mSkuItemMap.containsKey(resultProductId)) {
                                            GoogleOrder googleOrder = mSkuItemMap.get(resultProductId);
                                            if(googleOrder!=null){
                                                GooglePayUtils.updateGoogleDetailList(mSkuType, mFrom, resultProductId, resultProductType, googleOrder, productDetails,googleGoodsList);
                                            }else{
                                                LLog.re(TAG, "mSkuItemMap productId(" + resultProductId + ")value is null");
                                            }
                                        } else {
                                            LLog.re(TAG, "mSkuItemMap not contains this productId(" + resultProductId + ")or mSkuItemMap is null = " + (mSkuItemMap == null ? "True" : "False"));
                                        }
                                    }

                                    // The purchase path gets only the first converted order, or
                                    // null when none converted, together with the full details
                                    // list.
                                    if(mFrom == 1){
                                        if(!googleGoodsList.isEmpty()){
                                            mListener.onPurchaseQueryProductDetailSuccess(googleGoodsList.get(0),productDetailsList);
                                        }else{
                                            mListener.onPurchaseQueryProductDetailSuccess(null,productDetailsList);
                                        }
                                    }

                                    if(mFrom == 2){
                                        mListener.onQueryProductsDetailSuccess(mFrom,googleGoodsList,productDetailsList);
                                    }
                                    //补发
                                    if(mFrom == 3){
                                        mListener.onQueryAgainProductSuccess(mSkuType,googleGoodsList,mPurchasesList);
                                    }
                                }else{
                                    // Handle failure to query product details
                                    List<UnfetchedProduct> unfetchedProductList = queryProductDetailsResult.getUnfetchedProductList();
                                    int subCode = resolveStoreErrorCode(billingResult.getResponseCode(), unfetchedProductList);
                                    logStore("STORE_CB src=google.query." + fromName()
                                            + " code=" + billingResult.getResponseCode()
                                            + " sub=" + subCode
                                            + " state= order= product=" + describeUnfetched(unfetchedProductList)
                                            + " msg=" + billingResult.getDebugMessage());
                                    // Only these two codes are retried; every other failure code
                                    // goes straight to onQueryProductDetailFailure.
                                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.NETWORK_ERROR
                                            || billingResult.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE) {
                                        // Trace with maxTries = 1: first NETWORK_ERROR sees tries
                                        // 0 < 1, resubmits this instance and sets tries to 1; a
                                        // second failure sees 1 < 1 false and reports the failure.
                                        // A null SDK context skips the retry and reports at once.
                                        if (tries < maxTries && mSDKContext != null) {
                                            LLog.d(TAG,"retry");
                                            mSDKContext.getThreadManager().getShortTaskExecutor().execute(QuerySkuDetailTask.this);
                                            tries++;
                                        } else {
                                            mListener.onQueryProductDetailFailure(billingResult.getResponseCode(), billingResult.getDebugMessage(),subCode);
                                        }
                                    } else {
                                        mListener.onQueryProductDetailFailure(billingResult.getResponseCode(), billingResult.getDebugMessage(),subCode);
                                    }

                                }
                            }
                        }
                );
            }
        }catch (Exception e){
            // Covers only building and submitting the query; the response listener runs later when
            // the billing client invokes it, outside this try block.
            LLog.e(TAG,"QuerySkuDetailTask run error ",e);
        }
    }

    /** Logs a store callback line; logging failures are ignored. */
    private static void logStore(String message) {
        // Catches Throwable, so a logging error can never interrupt the billing callback that
        // called this.
        try { LLog.i(TAG, message); } catch (Throwable ignored) { }
    }

    /** Effective Play code: endpoint success still carries the per-product code on failure. */
    public static int resolveStoreErrorCode(int responseCode, List<UnfetchedProduct> unfetchedProductList) {
        // A non-OK code is returned as is. For OK, the first unfetched product's status code is
        // used, or 0 when the list is null, empty or starts with null; e.g. OK with unfetched
        // [p1:5, p2:7] gives 5.
        if (responseCode != BillingClient.BillingResponseCode.OK) {
            return responseCode;
        }
        return (unfetchedProductList != null
                && !unfetchedProductList.isEmpty()
                && unfetchedProductList.get(0) != null)
                ? unfetchedProductList.get(0).getStatusCode() : 0;
    }

    private String fromName() {
        switch (mFrom) {
            case 1: return "purchase";
            case 2: return "item";
            case 3: return "again";
            default: return String.valueOf(mFrom);
        }
    }

    /**
     * Produces "[" then each product ID followed by a space, then "]", e.g. ids a and b give "[a b
     * ]".
     */
    private static String productIdsOf(List<ProductDetails> list) {
        StringBuilder sb = new StringBuilder("[");
        for (ProductDetails details : list) sb.append(details.getProductId()).append(' ');
        return sb.append(']').toString();
    }

    /**
     * Formats entries as "id:statusCode " inside brackets, skipping null entries; a null or empty
     * list gives "[]".
     */
    private static String describeUnfetched(List<UnfetchedProduct> list) {
        if (list == null || list.isEmpty()) return "[]";
        StringBuilder sb = new StringBuilder("[");
        for (UnfetchedProduct product : list) {
            if (product == null) continue;
            sb.append(product.getProductId()).append(':').append(product.getStatusCode()).append(' ');
        }
        return sb.append(']').toString();
    }

}
