package com.galnotra.sdk.base.strategy.pay.google.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.galnotra.sdk.base.strategy.pay.google.model.DisposableGoods;
import com.galnotra.sdk.base.strategy.pay.google.model.GoogleOrder;
import com.galnotra.sdk.base.strategy.pay.google.model.SubscriptionCombineItem;
import com.galnotra.sdk.base.strategy.pay.google.model.SubscriptionGoods;
import com.galnotra.sdk.common.constant.BroadcastConstants;
import com.galnotra.sdk.common.constant.PayType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Helpers of the Google Play pay flow: order lists, purchases, product details and the broadcasts
 * for purchases finished outside a purchase flow.
 */
public final class GooglePayUtils {

    /** Confirm request (327) after a purchase flow. */
    public static final int TYPE_BUY_CONFIRM = 1;
    /** Confirm request (327) for a gift card or points product bought outside the game. */
    public static final int TYPE_BUY_OOAP = 2;
    /** Confirm request (327) for a purchase found unfinished in the store. */
    public static final int TYPE_RECONFIRM = 3;

    private GooglePayUtils() {
    }

    public static boolean isNotEmpty(List<GoogleOrder> orders) {
        return orders != null && !orders.isEmpty();
    }

    public static boolean isPurchaseNotEmpty(List<Purchase> purchases) {
        return purchases != null && !purchases.isEmpty();
    }

    /**
     * The token of the subscription offer with the lowest total price over its pricing phases, or
     * "" when there is no offer.
     */
    public static String getLeastPricedOfferToken(List<ProductDetails.SubscriptionOfferDetails> offers) {
        String token = "";
        long lowest = Long.MAX_VALUE;
        if (offers == null) {
            return token;
        }
        for (ProductDetails.SubscriptionOfferDetails offer : offers) {
            long total = 0;
            for (ProductDetails.PricingPhase phase : offer.getPricingPhases().getPricingPhaseList()) {
                total += phase.getPriceAmountMicros();
            }
            if (total < lowest) {
                lowest = total;
                token = offer.getOfferToken();
            }
        }
        return token;
    }

    /**
     * Copies the store purchase of [order] into it: the purchase whose profile id is the order's
     * lilith order id, or else the first purchase of the order's product. Returns false when no
     * purchase belongs to the order.
     */
    public static boolean updatePayGoogleOrder(List<Purchase> purchases, GoogleOrder order) {
        if (!isPurchaseNotEmpty(purchases) || order == null) {
            return false;
        }
        Purchase match = null;
        for (Purchase purchase : purchases) {
            AccountIdentifiers ids = purchase.getAccountIdentifiers();
            String profileId = ids == null ? null : ids.getObfuscatedProfileId();
            if (!TextUtils.isEmpty(profileId) && profileId.equals(order.getLilithOrderId())) {
                match = purchase;
                break;
            }
            if (match == null && purchase.getProducts().contains(order.getProductId())) {
                match = purchase;
            }
        }
        if (match == null) {
            return false;
        }
        fillFromPurchase(order, match);
        return true;
    }

    /**
     * Turns unfinished store purchases of one type (1 inapp, 2 subs) into orders. A purchase that
     * carries its lilith order id goes to [ordersWithId], to be confirmed again; the others go to
     * [productInfos] by product id, with the purchase in [purchasesToQuery], to be priced first.
     */
    public static void convertAllFinishedOrReconfirmPurchases(List<Purchase> purchases,
                                                              List<GoogleOrder> ordersWithId,
                                                              Map<String, GoogleOrder> productInfos,
                                                              ArrayList<Purchase> purchasesToQuery,
                                                              int type) {
        if (purchases == null) {
            return;
        }
        for (Purchase purchase : purchases) {
            List<String> products = purchase.getProducts();
            String productId = products.isEmpty() ? "" : products.get(0);
            GoogleOrder order = new GoogleOrder();
            order.setProductId(productId);
            order.setProductType(type == 2 ? "subs" : "inapp");
            order.setProductTypeValue(type);
            fillFromPurchase(order, purchase);
            AccountIdentifiers ids = purchase.getAccountIdentifiers();
            String lilithOrderId = ids == null ? null : ids.getObfuscatedProfileId();
            if (!TextUtils.isEmpty(lilithOrderId)) {
                order.setLilithOrderId(lilithOrderId);
                ordersWithId.add(order);
            } else {
                productInfos.put(productId, order);
                purchasesToQuery.add(purchase);
            }
        }
    }

    /**
     * Fills [order] with the store details of its product and adds it to [orders]: the price of a
     * one-time product, or each offer and pricing phase of a subscription.
     */
    public static void updateGoogleDetailList(String skuType, int from, String productId, String productType,
                                              GoogleOrder order, ProductDetails details, ArrayList<GoogleOrder> orders) {
        order.setProductId(productId);
        order.setTitle(details.getTitle());
        order.setName(details.getName());
        order.setDescription(details.getDescription());
        if (TextUtils.isEmpty(order.getProductType())) {
            order.setProductType(productType);
        }
        ProductDetails.OneTimePurchaseOfferDetails oneTime = details.getOneTimePurchaseOfferDetails();
        if (oneTime != null) {
            DisposableGoods goods = new DisposableGoods();
            goods.setProductId(productId);
            goods.setProductType(productType);
            goods.setTitle(details.getTitle());
            goods.setName(details.getName());
            goods.setDescription(details.getDescription());
            goods.setFormattedPrice(oneTime.getFormattedPrice());
            goods.setPriceAmountMicros(oneTime.getPriceAmountMicros());
            goods.setPriceCurrencyCode(oneTime.getPriceCurrencyCode());
            goods.setSdkConvertCurrencyCodeWithSymbol();
            order.setDisposableGoods(goods);
        }
        List<ProductDetails.SubscriptionOfferDetails> offers = details.getSubscriptionOfferDetails();
        if (offers != null) {
            List<SubscriptionGoods> subscriptionGoods = new ArrayList<>();
            for (ProductDetails.SubscriptionOfferDetails offer : offers) {
                SubscriptionGoods goods = new SubscriptionGoods();
                goods.setOfferToken(offer.getOfferToken());
                goods.setOfferTags(offer.getOfferTags());
                for (ProductDetails.PricingPhase phase : offer.getPricingPhases().getPricingPhaseList()) {
                    SubscriptionCombineItem item = new SubscriptionCombineItem();
                    item.setProductId(productId);
                    item.setProductType(productType);
                    item.setBillingItemName(details.getName());
                    item.setFormattedPrice(phase.getFormattedPrice());
                    item.setPriceAmountMicros(phase.getPriceAmountMicros());
                    item.setPriceCurrencyCode(phase.getPriceCurrencyCode());
                    item.setBillingCycleCount(phase.getBillingCycleCount());
                    item.setRecurrenceMode(phase.getRecurrenceMode());
                    item.setSdkConvertCurrencyCodeWithSymbol();
                    goods.addSubscriptionCombineItem(item);
                }
                subscriptionGoods.add(goods);
            }
            order.setSubscriptionGoods(subscriptionGoods);
        }
        orders.add(order);
    }

    /**
     * Tells the game which gift card and points products wait to be consumed (consumeGoods).
     */
    public static void sendOOAPBroadcast(Context context, List<String> giftProductIds, List<String> rewProductIds) {
        if (context == null) {
            return;
        }
        if (giftProductIds != null && !giftProductIds.isEmpty()) {
            Intent intent = newIntent(context, BroadcastConstants.TYPE_GOOGLEPAY_GIFTCARD_UNCONSUME_GOODS);
            intent.putExtra(BroadcastConstants.ATTR_GOODS_SKUS, giftProductIds.toArray(new String[0]));
            context.sendBroadcast(intent);
        }
        if (rewProductIds != null && !rewProductIds.isEmpty()) {
            Intent intent = newIntent(context, BroadcastConstants.TYPE_GOOGLEPAY_POINTS_UNCONSUME_GOODS);
            intent.putExtra(BroadcastConstants.ATTR_GOODS_SKUS, rewProductIds.toArray(new String[0]));
            context.sendBroadcast(intent);
        }
    }

    /**
     * The pay result of a purchase delivered after the purchase flow: success.
     */
    public static void sendResumePurchaseSucceedBroadcast(Context context, GoogleOrder order) {
        sendPayBroadcast(context, order, true, 0);
    }

    /**
     * The pay result of a purchase delivered after the purchase flow: failure, with [errCode] or
     * the order's server status.
     */
    public static void sendResumePurchaseFailedBroadcast(Context context, GoogleOrder order, Integer errCode) {
        sendPayBroadcast(context, order, false, errCode != null ? errCode : order == null ? -1 : order.getLilithOrderStatus());
    }

    private static void sendPayBroadcast(Context context, GoogleOrder order, boolean success, int code) {
        if (context == null || order == null) {
            return;
        }
        Intent intent = newIntent(context, BroadcastConstants.TYPE_PAY);
        intent.putExtra(BroadcastConstants.ATTR_SUCCESS, success);
        intent.putExtra(BroadcastConstants.ATTR_ITEM_ID, order.getProductId());
        // The order holds no server amount for a delivered purchase.
        intent.putExtra(BroadcastConstants.ATTR_PRICE, 0);
        intent.putExtra(BroadcastConstants.ATTR_ERR_CODE, code);
        intent.putExtra(BroadcastConstants.ATTR_PAY_TYPE, PayType.TYPE_GOOGLE);
        context.sendBroadcast(intent);
    }

    private static Intent newIntent(Context context, int type) {
        Intent intent = new Intent(BroadcastConstants.getRequiredAction(context));
        intent.setPackage(context.getPackageName());
        intent.putExtra(BroadcastConstants.ATTR_TYPE, type);
        return intent;
    }

    private static void fillFromPurchase(GoogleOrder order, Purchase purchase) {
        order.setGoogleOrderId(purchase.getOrderId());
        order.setPurchaseToken(purchase.getPurchaseToken());
        order.setPurchaseTime(purchase.getPurchaseTime());
        order.setPackageName(purchase.getPackageName());
        order.setSign(purchase.getSignature());
        order.setSignData(purchase.getOriginalJson());
        order.setState(purchase.getPurchaseState());
        AccountIdentifiers ids = purchase.getAccountIdentifiers();
        if (ids != null && !TextUtils.isEmpty(ids.getObfuscatedAccountId())) {
            order.setAccountId(ids.getObfuscatedAccountId());
        }
    }
}
