/*
 * Lists network connection kinds, each with a fixed label plus an optional extra text and operator
 * that callers can set later.
 */
package sh.lilith.lilithpsp.common.info;

public enum NetworkState {
    WIFI("wifi"),
    MOBILE("mobile"),
    NET_2G("2gnet"),
    WAP_2G("2gwap"),
    NET_3G("3gnet"),
    WAP_3G("3gwap"),
    UNAVAILABLE("unavailable");

    /**
     * Each enum constant is a single shared instance, so values set here are seen by every user of
     * that constant.
     */
    private String extra;
    private String operator;
    private String name;

    NetworkState(String name) {
        this.name = name;
    }

    /**
     * Falls back to the fixed label until setExtra stores a non-null value.
     */
    public String getExtra() {
        return extra == null ? name : extra;
    }

    public String getName() {
        return name;
    }

    public String getOperator() {
        return operator;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }
}
