/*
 * Holds one subscription product's store listing, its price as formatted text and in micros, and
 * its billing terms, as a Serializable bean filled through setters. Two getters derive display
 * values instead of just returning fields. getSdkConvertCurrencyCodeWithSymbol prefers the tag
 * that PaymentUtils.getPriceTag takes from formattedPrice, and when that tag is empty it joins the
 * currency code with the symbol that getSdkConvertSymbol looks up in
 * SymbolMapping.currencyToSymbol. Both getters cache their result in a field, so set
 * formattedPrice and priceCurrencyCode before reading them, and note that toString shows
 * sdkConvertSymbol only as it was last computed.
 */
package com.galnotra.sdk.base.strategy.pay.google.model;

import android.text.TextUtils;

import com.galnotra.sdk.common.constant.SymbolMapping;
import com.galnotra.sdk.common.util.PaymentUtils;

import java.io.Serializable;

public class SubPurchasedGoods implements Serializable
{
    private String title = "";
    private String name = "";
    private String description = "";
    private String productId = "";
    private String productType = "subs";//google商品类型:inapp:一次性,subs:订阅

    /**
     * Has no setter and is never reassigned here, so it is 2 for every instance; toString leaves
     * it out.
     */
    private int productTypeValue = 2;//sdk内部商品类型

    //格式化后的价格(以用户所使用的货币符号和价格构成的带有货币tag的字符串)
    private String formattedPrice = "";
    //价格如果是2.50法郎，priceAmountMicros就是2,500,000
    private long priceAmountMicros;
    //(一般情况下是3 英文字母代码) GBP，JPY，CNY，TWD等
    private String priceCurrencyCode = "";

    //订阅周期
    private String billingName = "";
    //订阅自动 续费次数
    private int billingCycleCount;
    //计费方式 1:Indefinitely 2:Fixed Times
    private int recurrenceMode;

    /**
     * Written only by getSdkConvertSymbol; toString prints it, so it stays empty in that output
     * until that getter has run at least once.
     */
    private String sdkConvertSymbol = "";
    /**
     * Written only by getSdkConvertCurrencyCodeWithSymbol and not included in toString.
     */
    private String sdkConvertCurrencyCodeWithSymbol = "";
    //商品原始价格
    private String price ="";

    //商品购买数量
    private int quantity;
    /**
     * No meaning is assigned to this value here; it is only stored, returned and printed.
     */
    private int state;


    public String getSdkConvertSymbol() {
        // A null or empty code skips the lookup and returns whatever the field last held, which
        // starts as empty. The code is trimmed for the lookup only, so a code padded with spaces
        // still matches a key without them.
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


    public String getSdkConvertCurrencyCodeWithSymbol() {
        if (!TextUtils.isEmpty(formattedPrice)) {
            // Reached only with a non-empty formattedPrice; a non-empty tag from it wins over the
            // code-plus-symbol fallback.
            String pricetag = PaymentUtils.getPriceTag(formattedPrice);
            if(!TextUtils.isEmpty(pricetag)) {
                sdkConvertCurrencyCodeWithSymbol=pricetag;
            }else if (!TextUtils.isEmpty(priceCurrencyCode)) {
                String symbal = getSdkConvertSymbol();
                sdkConvertCurrencyCodeWithSymbol =  priceCurrencyCode + symbal ;
            }
        }

        // If formattedPrice is empty, or both the tag and the code are empty, the field is left
        // unchanged and its previous value is returned.
        return sdkConvertCurrencyCodeWithSymbol;

    }
    @Override
    public String toString()
    {
        return "DisposableGoods{" +
                "title='" + title + '\'' +
                ", name='" + name + '\'' +
                ", description='" + description + '\'' +
                ", productId='" + productId + '\'' +
                ", productType='" + productType + '\'' +
                ", formattedPrice='" + formattedPrice + '\'' +
                ", priceAmountMicros=" + priceAmountMicros +
                ", priceCurrencyCode='" + priceCurrencyCode + '\'' +
                ", billingName='" + billingName + '\'' +
                ", billingCycleCount=" + billingCycleCount +
                ", recurrenceMode=" + recurrenceMode +
                ", sdkConvertSymbol='" + sdkConvertSymbol + '\'' +
                ", quantity=" + quantity +
                ", state=" + state +
                '}';
    }


    public int getBillingCycleCount()
    {
        return billingCycleCount;
    }

    public String getBillingName()
    {
        return billingName;
    }

    public String getDescription()
    {
        return description;
    }

    public String getFormattedPrice()
    {
        return formattedPrice;
    }

    public String getName()
    {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public long getPriceAmountMicros()
    {
        return priceAmountMicros;
    }

    public String getPriceCurrencyCode()
    {
        return priceCurrencyCode;
    }

    public String getProductId()
    {
        return productId;
    }

    public String getProductType()
    {
        return productType;
    }

    public int getProductTypeValue()
    {
        return productTypeValue;
    }

    public int getQuantity()
    {
        return quantity;
    }

    public int getRecurrenceMode()
    {
        return recurrenceMode;
    }

    public int getState()
    {
        return state;
    }

    public String getTitle()
    {
        return title;
    }


    public void setBillingCycleCount(int billingCycleCount)
    {
        this.billingCycleCount = billingCycleCount;
    }

    public void setBillingName(String billingName)
    {
        this.billingName = billingName;
    }


    public void setDescription(String description)
    {
        this.description = description;
    }

    public void setFormattedPrice(String formattedPrice)
    {
        this.formattedPrice = formattedPrice;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setPriceAmountMicros(long priceAmountMicros)
    {
        this.priceAmountMicros = priceAmountMicros;
    }

    public void setPriceCurrencyCode(String priceCurrencyCode)
    {
        this.priceCurrencyCode = priceCurrencyCode;
    }

    public void setProductId(String productId)
    {
        this.productId = productId;
    }

    public void setProductType(String productType)
    {
        this.productType = productType;
    }


    public void setQuantity(int quantity)
    {
        this.quantity = quantity;
    }

    public void setRecurrenceMode(int recurrenceMode)
    {
        this.recurrenceMode = recurrenceMode;
    }

    public void setState(int state)
    {
        this.state = state;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

}
