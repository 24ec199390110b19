/*
 * An immutable product value: every field is final and set once in the constructor, and it has
 * only getters. As Serializable it can travel whole through Java serialization, for example as an
 * Intent extra.
 */
package com.galnotra.sdk.base.model;

import java.io.Serializable;

/**
 * A store product as the game receives it from a product query.
 */
public class SkuItem implements Serializable {
    private final String sku;
    private final String type;
    private final String title;
    private final String description;
    private final String price;
    private final long priceAmountMicros;
    private final String currency;
    private final String sdkConvertSymbol;

    /**
     * Each argument is stored as given, with no null, format or range check, so price,
     * priceAmountMicros and currency must be passed consistently by the caller.
     */
    public SkuItem(String sku, String type, String title, String description, String price,
                   long priceAmountMicros, String currency, String sdkConvertSymbol) {
        this.sku = sku;
        this.type = type;
        this.title = title;
        this.description = description;
        this.price = price;
        this.priceAmountMicros = priceAmountMicros;
        this.currency = currency;
        this.sdkConvertSymbol = sdkConvertSymbol;
    }

    public String getSku() {
        return sku;
    }

    /** "inapp" or "subs". */
    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    /** The store-formatted price. */
    public String getPrice() {
        return price;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getCurrency() {
        return currency;
    }

    public String getSdkConvertSymbol() {
        return sdkConvertSymbol;
    }
}
