/*
 * Mutable holder for one order request: product id and name, quantity, an ext string and a
 * notify_area string, set by the constructor and replaceable through setters.
 */
package com.galnotra.payment.common.h5mall;

public class H5MallOrderRequest {
    private String productId;
    private String productName;
    /**
     * Neither the constructor nor setQuantity checks this, so zero or negative counts are kept as
     * given.
     */
    private int quantity;
    private String ext;
    private String notify_area;

    /**
     * Arguments are stored as passed, with no null or empty checks.
     */
    public H5MallOrderRequest(String productId, String productName, int quantity, String ext, String notify_area) {
        this.productId = productId;
        this.productName = productName;
        this.quantity = quantity;
        this.ext = ext;
        this.notify_area = notify_area;
    }

    @Override
    public String toString() {
        // Fields print in the order productId, ext, quantity, notify_area, productName; quantity
        // is unquoted, and a null string field prints as 'null'.
        return "H5Order{" +
                "productId='" + productId + '\'' +
                ", ext='" + ext + "', quantity=" + quantity +
                ", notify_area='" + notify_area + '\'' +
                ", productName='" + productName + '\'' +
                '}';
    }
    public String getExt() {
        return ext;
    }

    public String getNotify_area() {
        return notify_area;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public void setNotify_area(String notify_area) {
        this.notify_area = notify_area;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }
}
