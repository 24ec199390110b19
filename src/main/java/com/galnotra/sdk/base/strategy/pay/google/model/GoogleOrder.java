/*
 * Serializable record of one order across its life: account and app identifiers, product data,
 * order IDs from Google and from the platform, signing data, purchase token and time, and two
 * status fields. It also holds the one-time product details (DisposableGoods), a list of
 * subscription entries and a purchased-subscription object. Apart from getProductTypeValue, which
 * derives a number from the productType string, it is plain getters and setters.
 */
package com.galnotra.sdk.base.strategy.pay.google.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

public class GoogleOrder implements Serializable {

    /**
     * Most string fields default to "", so they read as empty rather than null until a setter
     * stores null.
     */
    private String openId = "";
    private String appUid = "";
    private String appId = "";
    private String productId = "";
    private String title = "";
    private String name = "";
    private String description = "";
    private String accountId = "";
    private String packageName = "";
    /**
     * inapp、subs、gift、rew
     */
    private String productType = "";

    /**
     * Stored by setProductTypeValue but never read in this class; getProductTypeValue always works
     * from productType instead.
     */
    private int productTypeValue;

    private String googleOrderId = "";
    /**
     * 平台id
     */
    private String lilithOrderId = "";
    private String ext = "";
    private boolean isOfferPersonalized = false;
    private String notifyUrl = "";
    private String signData = "";
    private String purchaseToken = "";
    private String sign = "";

    /**
     * Starts at -1 and keeps that value until setLilithOrderStatus is called.
     */
    private int lilithOrderStatus = -1;
    private long purchaseTime;
    /**
     * These nested objects are non-transient, so Java serialization of a GoogleOrder also writes
     * them, and their classes must be serializable for that to succeed.
     */
    private DisposableGoods disposableGoods;
    private List<SubscriptionGoods> subscriptionGoods;
    /**
     * Exposed through getState and setState rather than accessors named after the field.
     */
    private int googleOrderState;
    private SubPurchasedGoods subPurchasedGoods;

    private String paymentTraceId = "";

    /**
     * Unlike the other strings these three have no initializer, so they are null until set.
     */
    private String notifyArea;
    private String bonusName;
    private String bonusQuantity;

    /**
     * Maps the productType string to 1 to 4 with a case-sensitive contentEquals check, e.g. "subs"
     * gives 2. An empty, null or unrecognised type, including "SUBS", falls back to 1, the same as
     * "inapp".
     */
    public int getProductTypeValue() {
        if (!TextUtils.isEmpty(productType)) {
            if (productType.contentEquals("inapp")) {
                return 1;
            } else if (productType.contentEquals("subs")) {
                return 2;
            } else if (productType.contentEquals("gift")) {
                return 3;
            } else if (productType.contentEquals("rew")) {
                return 4;
            }
        }
        return 1;
    }

    @Override
    public String toString() {
        // Prints with a "GoogleGoods" prefix and omits accountId, packageName, purchaseToken,
        // sign, paymentTraceId, notifyArea and the bonus fields. The type value shown is the one
        // derived from productType, not the stored field.
        return "GoogleGoods{" +
                "productId='" + productId + '\'' +
                ", title='" + title + '\'' +
                ", name='" + name + '\'' +
                ", description='" + description + '\'' +
                ", productType='" + productType + '\'' +
                ", productTypeValue=" + getProductTypeValue() +
                ", googleOrderId='" + googleOrderId + '\'' +
                ", lilithOrderId='" + lilithOrderId + '\'' +
                ", ext='" + ext + '\'' +
                ", isOfferPersonalized=" + isOfferPersonalized +
                ", notify_url='" + notifyUrl + '\'' +
                ", openId='" + openId + '\'' +
                ", appUid='" + appUid + '\'' +
                ", appId='" + appId + '\'' +
                ", signData='" + signData + '\'' +
                ", disposableGoods=" + disposableGoods +
                ", subscriptionGoods=" + subscriptionGoods +
                ", googleOrderState=" + googleOrderState +
                ", lilithOrderStatus=" + lilithOrderStatus +
                ", purchaseTime=" + purchaseTime +
                ", subPurchaseGoods=" + subPurchasedGoods +
                '}';
    }

    public String getAccountId() {
        return accountId;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppUid() {
        return appUid;
    }

    public String getBonusName() {
        return bonusName;
    }

    public String getBonusQuantity() {
        return bonusQuantity;
    }

    public String getDescription() {
        return description;
    }

    public DisposableGoods getDisposableGoods() {
        return disposableGoods;
    }

    public String getExt() {
        return ext;
    }

    public String getGoogleOrderId() {
        return googleOrderId;
    }

    public String getLilithOrderId() {
        return lilithOrderId;
    }

    public int getLilithOrderStatus() {
        return lilithOrderStatus;
    }

    public String getName() {
        return name;
    }

    public String getNotifyArea() {
        return notifyArea;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public String getOpenId() {
        return openId;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPaymentTraceId() {
        return paymentTraceId;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getSign() {
        return sign;
    }

    public String getSignData() {
        return signData;
    }

    public int getState() {
        return googleOrderState;
    }

    /**
     * Accessor names use "SubPurchase" while the field is subPurchasedGoods; both refer to the
     * same object.
     */
    public SubPurchasedGoods getSubPurchaseGoods() {
        return subPurchasedGoods;
    }

    public List<SubscriptionGoods> getSubscriptionGoods() {
        return subscriptionGoods;
    }

    public String getTitle() {
        return title;
    }

    public boolean isOfferPersonalized() {
        return isOfferPersonalized;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppUid(String appUid) {
        this.appUid = appUid;
    }

    public void setBonusName(String bonusName) {
        this.bonusName = bonusName;
    }

    public void setBonusQuantity(String bonusQuantity) {
        this.bonusQuantity = bonusQuantity;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDisposableGoods(DisposableGoods disposableGoods) {
        this.disposableGoods = disposableGoods;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public void setGoogleOrderId(String googleOrderId) {
        this.googleOrderId = googleOrderId;
    }

    public void setLilithOrderId(String lilithOrderId) {
        this.lilithOrderId = lilithOrderId;
    }

    public void setLilithOrderStatus(int lilithOrderStatus) {
        this.lilithOrderStatus = lilithOrderStatus;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNotifyArea(String notifyArea) {
        this.notifyArea = notifyArea;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    public void setOfferPersonalized(boolean offerPersonalized) {
        isOfferPersonalized = offerPersonalized;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setPaymentTraceId(String paymentTraceId) {
        this.paymentTraceId = paymentTraceId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    /**
     * Only updates the stored number; productType and getProductTypeValue are unaffected, so the
     * two can disagree.
     */
    public void setProductTypeValue(int productTypeValue) {
        this.productTypeValue = productTypeValue;
    }

    public void setPurchaseTime(long purchaseTime) {
        this.purchaseTime = purchaseTime;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setSignData(String signData) {
        this.signData = signData;
    }

    /**
     * Writes googleOrderState, the value getState returns; lilithOrderStatus has its own setter.
     */
    public void setState(int state) {
        this.googleOrderState = state;
    }

    public void setSubPurchaseGoods(SubPurchasedGoods subPurchaseGoods) {
        this.subPurchasedGoods = subPurchaseGoods;
    }

    public void setSubscriptionGoods(List<SubscriptionGoods> subscriptionGoods) {
        this.subscriptionGoods = subscriptionGoods;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
