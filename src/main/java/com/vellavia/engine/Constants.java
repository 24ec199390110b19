/*
 * Shared constant values: an attribute name, a permission request code, a preference key and two
 * user-agreement codes.
 */
package com.vellavia.engine;

public interface Constants {
    public static final String ATTR_TYPE = "type";
    public static final int REQUEST_CODE_PERMISSION = 3864;
    public static final String SP_KEY_PRIVACY_SHOWED = "IS_SHOWED_PRIVACY";
    public static final int TYPE_PROTOCOL_USER_AGREE = 2;
    public static final int TYPE_PROTOCOL_USER_NO_AGREE = 1;
}
