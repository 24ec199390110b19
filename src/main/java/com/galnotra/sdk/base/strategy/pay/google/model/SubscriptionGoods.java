/*
 * Groups one subscription offer: its token, its tags and its list of SubscriptionCombineItem
 * phases. Phases can be appended one at a time through addSubscriptionCombineItem, or a whole list
 * can be set at once.
 */
package com.galnotra.sdk.base.strategy.pay.google.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/***
 * 订阅商品的优惠方案及其组合项
 */
public class SubscriptionGoods implements Serializable
{
    private String offerToken;
    private List<SubscriptionCombineItem> combineItems;
    private List<String> offerTags;


    /**
     * Creates the list on first use, so getCombineItems stays null until an item is added or a
     * list is set. Nulls and duplicates are accepted. After setCombineItems, items are appended to
     * the caller's own list object, which must then support add.
     */
    public void addSubscriptionCombineItem(SubscriptionCombineItem subscriptionCombineItem)
    {
        if (combineItems == null)
        {
            combineItems = new ArrayList<>();
        }
        combineItems.add(subscriptionCombineItem);
    }


    @Override
    public String toString() {
        return "SubscriptionGoods{" +
                "offerToken='" + offerToken + '\'' +
                ", combineItems=" + combineItems +
                ", offerTags=" + offerTags +
                '}';
    }

    public List<SubscriptionCombineItem> getCombineItems() {
        return combineItems;
    }

    public List<String> getOfferTags() {
        return offerTags;
    }

    public String getOfferToken() {
        return offerToken;
    }

    public void setCombineItems(List<SubscriptionCombineItem> combineItems) {
        this.combineItems = combineItems;
    }

    public void setOfferTags(List<String> offerTags) {
        this.offerTags = offerTags;
    }

    public void setOfferToken(String offerToken) {
        this.offerToken = offerToken;
    }
}
