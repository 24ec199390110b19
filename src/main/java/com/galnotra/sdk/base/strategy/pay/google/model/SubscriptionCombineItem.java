/*
 * Describes one billing phase of a subscription offer as a Serializable bean: its price as
 * formatted text and in micros, its currency, its cycle count and its recurrence mode.
 * setSdkConvertSymbol and setSdkConvertCurrencyCodeWithSymbol compute display values and store
 * them in fields. The plain getters for those fields only return what was stored, so the computing
 * methods must run first, or a value must be stored through the ordinary setters. The combined
 * value prefers the tag that PaymentUtils.getPriceTag extracts from formattedPrice, and otherwise
 * joins the currency code with the symbol found in SymbolMapping.currencyToSymbol.
 */
package com.galnotra.sdk.base.strategy.pay.google.model;

import android.text.TextUtils;

import com.galnotra.sdk.common.constant.SymbolMapping;
import com.galnotra.sdk.common.util.PaymentUtils;

import java.io.Serializable;

/**
 * 订阅组合商品项
 */
public class SubscriptionCombineItem implements Serializable {

    private String productId = "";
    private String productType = "";
    //sdk内部商品类型
    private int productTypeValue = 2;
    private String billingItemName = "";

    //格式化后的价格(以用户所使用的货币符号和价格构成的带有货币tag的字符串)
    private String formattedPrice = "";
    //价格如果是2.50法郎，priceAmountMicros就是2,500,000
    private long priceAmountMicros;
    //(一般情况下是3 英文字母代码) GBP，JPY，CNY，TWD等
    private String priceCurrencyCode = "";
    //订阅自动 续费次数
    private int billingCycleCount;
    //计费方式 1:Indefinitely 2:Fixed Times
    private int recurrenceMode;


    /**
     * Unlike the other fields, these two start as null, so their getters and toString yield null
     * until a value is computed or set.
     */
    private String sdkConvertSymbol;
    private String sdkConvertCurrencyCodeWithSymbol;

    /**
     * Takes no argument and returns the value it stores. That value is the lookup result for the
     * trimmed code, an empty string when the code has no entry, or the unchanged field (null at
     * first) when the code is empty.
     */
    public String setSdkConvertSymbol() {
        if (!TextUtils.isEmpty(priceCurrencyCode)) {
            //如果码表中有该货币代码则转换成对应的货币符号，如果没有则为空
            if (SymbolMapping.currencyToSymbol.containsKey(priceCurrencyCode.trim())) {
                sdkConvertSymbol =SymbolMapping.currencyToSymbol.get(priceCurrencyCode.trim());
            } else {
                sdkConvertSymbol ="";//如果没有找到对应的货币符号，直接展示货币代码
            }
        }
        return sdkConvertSymbol;
    }

    /**
     * With formattedPrice empty, nothing is computed and the current field is returned. Otherwise
     * a non-empty tag is used as it is. Failing that, a non-empty code gives code plus symbol: for
     * example, "USD" with no map entry yields "USD". An empty code leaves the field unchanged.
     */
    public String setSdkConvertCurrencyCodeWithSymbol() {
        if (!TextUtils.isEmpty(formattedPrice)) {
            String pricetag = PaymentUtils.getPriceTag(formattedPrice);
            if(!TextUtils.isEmpty(pricetag)) {
                sdkConvertCurrencyCodeWithSymbol=pricetag;
            }else if (!TextUtils.isEmpty(priceCurrencyCode)) {
                // This call also refreshes sdkConvertSymbol as a side effect.
                String symbal = setSdkConvertSymbol();
                sdkConvertCurrencyCodeWithSymbol =  priceCurrencyCode + symbal ;
            }
        }
        return sdkConvertCurrencyCodeWithSymbol;
    }


    @Override
    public String toString() {
        return "SubscriptionCombineItem{" +
                "formattedPrice='" + formattedPrice + '\'' +
                ", priceAmountMicros=" + priceAmountMicros +
                ", priceCurrencyCode='" + priceCurrencyCode + '\'' +
                ", billingItemName='" + billingItemName + '\'' +
                ", billingCycleCount=" + billingCycleCount +
                ", recurrenceMode=" + recurrenceMode +
                ", sdkConvertSymbol='" + sdkConvertSymbol + '\'' +
                ", sdkConvertCurrencyCodeWithSymbol='" + sdkConvertCurrencyCodeWithSymbol + '\'' +
                '}';
    }

    public int getBillingCycleCount() {
        return billingCycleCount;
    }

    public String getBillingItemName() {
        return billingItemName;
    }

    public String getFormattedPrice() {
        return formattedPrice;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }

    public int getProductTypeValue() {
        return productTypeValue;
    }

    public int getRecurrenceMode() {
        return recurrenceMode;
    }

    public String getSdkConvertCurrencyCodeWithSymbol() {
        return sdkConvertCurrencyCodeWithSymbol;
    }

    public String getSdkConvertSymbol() {
        return sdkConvertSymbol;
    }

    public void setBillingCycleCount(int billingCycleCount) {
        this.billingCycleCount = billingCycleCount;
    }

    public void setBillingItemName(String billingItemName) {
        this.billingItemName = billingItemName;
    }

    public void setFormattedPrice(String formattedPrice) {
        this.formattedPrice = formattedPrice;
    }

    public void setPriceAmountMicros(long priceAmountMicros) {
        this.priceAmountMicros = priceAmountMicros;
    }

    public void setPriceCurrencyCode(String priceCurrencyCode) {
        this.priceCurrencyCode = priceCurrencyCode;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public void setRecurrenceMode(int recurrenceMode) {
        this.recurrenceMode = recurrenceMode;
    }

    public void setSdkConvertCurrencyCodeWithSymbol(String sdkConvertCurrencyCodeWithSymbol) {
        this.sdkConvertCurrencyCodeWithSymbol = sdkConvertCurrencyCodeWithSymbol;
    }

    public void setSdkConvertSymbol(String sdkConvertSymbol) {
        this.sdkConvertSymbol = sdkConvertSymbol;
    }


}
