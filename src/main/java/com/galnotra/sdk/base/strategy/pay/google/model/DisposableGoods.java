/*
 * Serializable holder for one one-time product's display and pricing data, filled through setters.
 * Two derived-value methods compute and cache currency display strings from priceCurrencyCode and
 * formattedPrice, and setTypeValue keeps a numeric product type and its string form in step.
 */
package com.galnotra.sdk.base.strategy.pay.google.model;

import android.text.TextUtils;

import com.galnotra.sdk.common.constant.SymbolMapping;
import com.galnotra.sdk.common.util.PaymentUtils;

import java.io.Serializable;

public class DisposableGoods implements Serializable {

    /**
     * String fields start as "" rather than null, so toString and the TextUtils checks see empty
     * text until a setter assigns something else.
     */
    private String title = "";
    private String name = "";
    private String description = "";
    private String productId = "";
    private String productType = "";
    /**
     * Written only by setTypeValue; this class has no getter for it, and toString prints it in
     * quotes.
     */
    private int productTypeValue;
    private String formattedPrice = "";
    private long priceAmountMicros;
    private String priceCurrencyCode = "";
    private String billingName = "";
    private int billingCycleCount;
    private int recurrenceMode;
    private String sdkConvertSymbol = "";
    private String sdkConvertCurrencyCodeWithSymbol = "";
    private int quantity;
    private String price = "";
    private int state;

    /**
     * Looks up the trimmed currency code in SymbolMapping.currencyToSymbol and caches the result
     * in sdkConvertSymbol, using "" when the code is unmapped. When priceCurrencyCode is empty the
     * field is left unchanged, so an earlier value is returned.
     */
    public String setSdkConvertSymbol() {
        if(!TextUtils.isEmpty(priceCurrencyCode)){
            if(SymbolMapping.currencyToSymbol.containsKey(priceCurrencyCode.trim())){
                sdkConvertSymbol = SymbolMapping.currencyToSymbol.get(priceCurrencyCode.trim());
            }else{
                sdkConvertSymbol = "";
            }
        }
        return sdkConvertSymbol;
    }

    /**
     * Prefers a non-empty tag from PaymentUtils.getPriceTag(formattedPrice). Otherwise it
     * concatenates the currency code with the mapped symbol, which also refreshes
     * sdkConvertSymbol; if the mapping held "$" for "USD" the result would be "USD$", and an
     * unmapped code yields just the code. An empty formattedPrice, or an empty tag with an empty
     * code, leaves the cached value unchanged.
     */
    public String setSdkConvertCurrencyCodeWithSymbol(){
        if(!TextUtils.isEmpty(formattedPrice)){
            String symbol = PaymentUtils.getPriceTag(formattedPrice);
            if(!TextUtils.isEmpty(symbol)){
                sdkConvertCurrencyCodeWithSymbol = symbol;
            }else{
                if(!TextUtils.isEmpty(priceCurrencyCode)){
                    String s = setSdkConvertSymbol();
                    sdkConvertCurrencyCodeWithSymbol = priceCurrencyCode + s;
                }
            }
        }
        return sdkConvertCurrencyCodeWithSymbol;
    }

    @Override
    public String toString() {
        // Lists every field except price.
        return "DisposableGoods{" +
                "title='" + title + '\'' +
                ", name='" + name + '\'' +
                ", description='" + description + '\'' +
                ", productId='" + productId + '\'' +
                ", productType='" + productType + '\'' +
                ", productTypeValue='" + productTypeValue + '\'' +
                ", formattedPrice='" + formattedPrice + '\'' +
                ", priceAmountMicros=" + priceAmountMicros +
                ", priceCurrencyCode='" + priceCurrencyCode + '\'' +
                ", billingName='" + billingName + '\'' +
                ", billingCycleCount=" + billingCycleCount +
                ", recurrenceMode=" + recurrenceMode +
                ", sdkConvertSymbol='" + sdkConvertSymbol + '\'' +
                ", sdkConvertCurrencyCodeWithSymbol='" + sdkConvertCurrencyCodeWithSymbol + '\'' +
                ", quantity=" + quantity +
                ", state=" + state +
                '}';
    }

    public int getBillingCycleCount() {
        return billingCycleCount;
    }

    public String getBillingName() {
        return billingName;
    }

    public String getDescription() {
        return description;
    }

    public String getFormattedPrice() {
        return formattedPrice;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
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

    public int getQuantity() {
        return quantity;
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

    public int getState() {
        return state;
    }

    public String getTitle() {
        return title;
    }

    public void setBillingCycleCount(int billingCycleCount) {
        this.billingCycleCount = billingCycleCount;
    }

    public void setBillingName(String billingName) {
        this.billingName = billingName;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFormattedPrice(String formattedPrice) {
        this.formattedPrice = formattedPrice;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPrice(String price) {
        this.price = price;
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

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setRecurrenceMode(int recurrenceMode) {
        this.recurrenceMode = recurrenceMode;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Stores the number and sets productType to "inapp", "subs", "gift" or "rew" for 1 to 4, the
     * inverse of GoogleOrder.getProductTypeValue. Any other number is still stored but leaves
     * productType unchanged.
     */
    public void setTypeValue(int type) {
        this.productTypeValue = type;
        switch (type) {
            case 1:
                this.productType = "inapp";
                break;
            case 2:
                this.productType = "subs";
                break;
            case 3:
                this.productType = "gift";
                break;
            case 4:
                this.productType = "rew";
                break;
            default:
                break;
        }
    }
}
