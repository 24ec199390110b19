// Stand-in for Google Play Billing (com.android.billingclient), which needs the Play Store: the store itself.
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * STAND-IN for the Play Store behind the billing library (one store per JVM, as a device has one).
 * No payment can be made here:
 * - Products: every id of the store's form ([a-z0-9][a-z0-9._]*) is listed with the type asked for,
 *   named by its id, at its price (priceMicros, in USD): a one-time product, or a subscription with
 *   one monthly offer (its offer token names product and plan). Other ids come back unfetched
 *   (status 2, invalid id format); an empty list is refused (DEVELOPER_ERROR).
 * - Prices: a product whose id ends in a number of 100 or more costs that many cents less one
 *   (gem_500: 4.99); any other one-time product 0.99, a subscription 4.99 a month.
 * - The store's country (getBillingConfigAsync) is the account's: the device's country when the
 *   store starts, kept whatever the default locale becomes later (a page that sets its language).
 * - The purchase flow: the sheet of the first product ends with a purchase whose payment is
 *   pending (JSON purchaseState 4, no order id) unless a test's own call, payNextPurchase, lets the
 *   next flow end paid (purchaseState 0, a GPA order id). A one-time product bought and not yet
 *   consumed is ITEM_ALREADY_OWNED; a subscription offer without its token is DEVELOPER_ERROR.
 * - Each purchase carries the obfuscated account and profile ids of the flow and is signed
 *   (SHA256withRSA, base64) with the store's key, whose public half (publicKey) an app's server
 *   checks it with. The server consumes a delivered one-time purchase or acknowledges a
 *   subscription (consume, acknowledge), as it would through the Play Developer API.
 * - queryPurchases gives the purchases of a type (a subscription's JSON has autoRenewing) that are not
 *   consumed.
 */
public final class PlayStoreStandIn {
    private static final Pattern PRODUCT_ID = Pattern.compile("[a-z0-9][a-z0-9._]*");
    private static final KeyPair KEYS = keys();
    /** Purchases not consumed, by purchase token. */
    private static final Map<String, Purchase> PURCHASES = Collections.synchronizedMap(new LinkedHashMap<>());
    private static volatile boolean payNext;
    private static final Pattern PRICED = Pattern.compile("(\\d{3,6})$");
    private static final String COUNTRY = java.util.Locale.getDefault().getCountry();

    private PlayStoreStandIn() {
    }

    /** A test's call: the next purchase flow ends paid. */
    public static void payNextPurchase() {
        payNext = true;
    }

    /** The account's country (see the class comment). */
    static String country() {
        return COUNTRY;
    }

    /** The store's price of the product, in micros (see the class comment); the app's server bills the same. */
    public static long priceMicros(String productId, boolean subscription) {
        java.util.regex.Matcher number = PRICED.matcher(productId == null ? "" : productId);
        long cents = number.find() ? Long.parseLong(number.group(1)) - 1 : -1;
        return cents >= 99 ? cents * 10_000 : subscription ? 4_990_000 : 990_000;
    }

    public static PublicKey publicKey() {
        return KEYS.getPublic();
    }

    /** The app's server uses up a delivered one-time purchase; false when the store has no such purchase. */
    public static boolean consume(String purchaseToken) {
        return PURCHASES.remove(purchaseToken) != null;
    }

    /** The app's server acknowledges a delivered purchase. */
    public static boolean acknowledge(String purchaseToken) {
        Purchase purchase = PURCHASES.get(purchaseToken);
        if (purchase == null) {
            return false;
        }
        try {
            PURCHASES.put(purchaseToken, sign(new JSONObject(purchase.getOriginalJson()).put("acknowledged", true)));
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    static QueryProductDetailsResult details(List<QueryProductDetailsParams.Product> products) {
        List<ProductDetails> details = new ArrayList<>();
        List<UnfetchedProduct> unfetched = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : products == null
                ? Collections.<QueryProductDetailsParams.Product>emptyList() : products) {
            if (product.productId == null || !PRODUCT_ID.matcher(product.productId).matches()) {
                unfetched.add(new UnfetchedProduct(product.productId, 2));
            } else if (BillingClient.ProductType.SUBS.equals(product.productType)) {
                List<ProductDetails.PricingPhase> monthly = Collections.singletonList(
                    new ProductDetails.PricingPhase(priceMicros(product.productId, true), "USD", 1));
                details.add(new ProductDetails(product.productId, product.productType, product.productId, null,
                    Collections.singletonList(new ProductDetails.SubscriptionOfferDetails(
                        Base64.getEncoder().encodeToString((product.productId + "/monthly").getBytes()),
                        Collections.<String>emptyList(), new ProductDetails.PricingPhases(monthly)))));
            } else {
                details.add(new ProductDetails(product.productId, product.productType, product.productId,
                    new ProductDetails.OneTimePurchaseOfferDetails(new ProductDetails.PricingPhase(
                        priceMicros(product.productId, false), "USD", 3)), null));
            }
        }
        return new QueryProductDetailsResult(details, unfetched);
    }

    /** The result of a purchase sheet: its response code and purchases. */
    static final class Outcome {
        final int code;
        final String message;
        final List<Purchase> purchases;

        Outcome(int code, String message, List<Purchase> purchases) {
            this.code = code;
            this.message = message;
            this.purchases = purchases;
        }
    }

    static Outcome purchase(String packageName, BillingFlowParams params) {
        if (params == null || params.productDetailsParamsList == null || params.productDetailsParamsList.isEmpty()) {
            return new Outcome(BillingClient.BillingResponseCode.DEVELOPER_ERROR, "no product", null);
        }
        BillingFlowParams.ProductDetailsParams item = params.productDetailsParamsList.get(0);
        ProductDetails product = item.productDetails;
        boolean subscription = product.getSubscriptionOfferDetails() != null;
        if (subscription && item.offerToken == null) {
            return new Outcome(BillingClient.BillingResponseCode.DEVELOPER_ERROR, "offer token missing", null);
        }
        boolean paid = payNext;
        payNext = false;
        try {
            synchronized (PURCHASES) {
                for (Purchase owned : PURCHASES.values()) {
                    if (!subscription && owned.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                            && owned.getProducts().contains(product.getProductId())) {
                        return new Outcome(BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED, "already owned", null);
                    }
                }
                JSONObject json = new JSONObject()
                    .put("packageName", packageName)
                    .put("productId", product.getProductId())
                    .put("productIds", new JSONArray().put(product.getProductId()))
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", paid ? 0 : 4)
                    .put("purchaseToken", UUID.randomUUID().toString())
                    .put("quantity", 1)
                    .put("acknowledged", false)
                    .put("autoRenewing", subscription);
                if (paid) {
                    long n = new SecureRandom().nextLong() & Long.MAX_VALUE;
                    json.put("orderId", String.format("GPA.%04d-%04d-%04d-%05d", n % 10000, n / 10000 % 10000,
                        n / 100000000 % 10000, n / 1000000000000L % 100000));
                }
                json.putOpt("obfuscatedAccountId", params.obfuscatedAccountId);
                json.putOpt("obfuscatedProfileId", params.obfuscatedProfileId);
                Purchase purchase = sign(json);
                PURCHASES.put(purchase.getPurchaseToken(), purchase);
                return new Outcome(BillingClient.BillingResponseCode.OK, "", Collections.singletonList(purchase));
            }
        } catch (JSONException e) {
            return new Outcome(BillingClient.BillingResponseCode.DEVELOPER_ERROR, e.toString(), null);
        }
    }

    static List<Purchase> purchases(String productType) {
        List<Purchase> list = new ArrayList<>();
        synchronized (PURCHASES) {
            for (Purchase purchase : PURCHASES.values()) {
                if (subscription(purchase) == BillingClient.ProductType.SUBS.equals(productType)) {
                    list.add(purchase);
                }
            }
        }
        return list;
    }

    private static boolean subscription(Purchase purchase) {
        try {
            return new JSONObject(purchase.getOriginalJson()).optBoolean("autoRenewing");
        } catch (JSONException e) {
            return false;
        }
    }

    private static Purchase sign(JSONObject json) throws JSONException {
        try {
            Signature signer = Signature.getInstance("SHA256withRSA");
            signer.initSign(KEYS.getPrivate());
            String text = json.toString();
            signer.update(text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            return new Purchase(text, Base64.getEncoder().encodeToString(signer.sign()));
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static KeyPair keys() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            return generator.generateKeyPair();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
