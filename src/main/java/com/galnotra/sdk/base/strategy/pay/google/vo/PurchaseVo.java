/*
 * Maps a JSON response with Gson: the top-level order_list array becomes a list of PurchaseOrder
 * objects. Each order carries a product id, the plat_serial value, an order id, two status codes,
 * a fee, a currency, a product type and a quantity. The @SerializedName values, not the Java field
 * names, set the JSON keys, so fields can be renamed freely, but changing an annotation breaks the
 * mapping.
 */
package com.galnotra.sdk.base.strategy.pay.google.vo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PurchaseVo
{
    /**
     * Stays null when the JSON has no order_list key, so callers get null rather than an empty
     * list.
     */
    @SerializedName("order_list")
    private List<PurchaseOrder> orderList;


    @Override
    public String toString()
    {
        return "PurchaseVo{" +
                "orderList=" + orderList +
                '}';
    }

    public List<PurchaseOrder> getOrderList()
    {
        return orderList;
    }

    public void setOrderList(List<PurchaseOrder> orderList)
    {
        this.orderList = orderList;
    }


    /**
     * Static so that Gson can build it without an enclosing PurchaseVo instance; absent keys leave
     * string fields null and int fields 0.
     */
    public static   class PurchaseOrder
    {
        @SerializedName("product_id")
        private String productId;
        /**
         * Filled from the plat_serial key, whatever the field name suggests.
         */
        @SerializedName("plat_serial")
        private String googleId;
        @SerializedName("order_id")
        private String orderId;
        /**
         * Both status codes are kept as raw ints with no meaning assigned to them here.
         */
        @SerializedName("store_status")
        private int storeStatus;
        @SerializedName("confirm_status")
        private int confirmStatus;
        /**
         * Held as a string read from total_fee, so any arithmetic on it needs parsing by the
         * caller first.
         */
        @SerializedName("total_fee")
        private String microPrice;
        @SerializedName("currency")
        private String currencyCode;
        @SerializedName("product_type")
        private String productType;
        @SerializedName("quantity")
        private int quantity;

        /**
         * Prints every mapped field under its Java name, for example googleId, rather than under
         * its JSON key.
         */
        @Override
        public String toString() {
            return "PurchaseOrder{" +
                    "productId='" + productId + '\'' +
                    ", googleId='" + googleId + '\'' +
                    ", orderId='" + orderId + '\'' +
                    ", storeStatus=" + storeStatus +
                    ", confirmStatus=" + confirmStatus +
                    ", microPrice='" + microPrice + '\'' +
                    ", currencyCode='" + currencyCode + '\'' +
                    ", productType='" + productType + '\'' +
                    ", quantity=" + quantity +
                    '}';
        }

        public int getConfirmStatus() {
            return confirmStatus;
        }

        public String getCurrencyCode() {
            return currencyCode;
        }

        public String getGoogleId() {
            return googleId;
        }

        public String getMicroPrice() {
            return microPrice;
        }

        public String getOrderId() {
            return orderId;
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

        public int getStoreStatus() {
            return storeStatus;
        }

        public void setConfirmStatus(int confirmStatus) {
            this.confirmStatus = confirmStatus;
        }

        public void setCurrencyCode(String currencyCode) {
            this.currencyCode = currencyCode;
        }

        public void setGoogleId(String googleId) {
            this.googleId = googleId;
        }

        public void setMicroPrice(String microPrice) {
            this.microPrice = microPrice;
        }

        public void setOrderId(String orderId) {
            this.orderId = orderId;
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

        public void setStoreStatus(int storeStatus) {
            this.storeStatus = storeStatus;
        }
    }
}
